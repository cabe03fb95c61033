/*
 * Asks the PackageManager which activities can handle an intent and always returns a list: empty
 * when the manager or intent is null, or when the query gives null.
 */
package packages;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;

public final class PackageQuery {

    private PackageQuery() {
    }

    /** The activities that can handle the intent; never null. */
    public static List<ResolveInfo> queryActivities(PackageManager pm, Intent intent, int flags) {
        if (pm == null || intent == null) {
            return Collections.emptyList();
        }
        List<ResolveInfo> list = pm.queryIntentActivities(intent, flags);
        return list == null ? Collections.<ResolveInfo>emptyList() : list;
    }
}
