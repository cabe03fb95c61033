package destination;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * One spinner item: an installed app that can receive or supply a file, or a fixed entry with an
 * id and a label and no app.
 */
public class Destination {

    private final ResolveInfo resolveInfo;
    private final String id;
    private final CharSequence label;

    /**
     * An app item. Its id is the flattened component name, so it stays the same across runs.
     */
    public Destination(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
        ActivityInfo activity = resolveInfo.activityInfo;
        this.id = new ComponentName(activity.packageName, activity.name).flattenToString();
        this.label = null;
    }

    /**
     * A fixed item without an app.
     */
    protected Destination(String id, CharSequence label) {
        this.resolveInfo = null;
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    /**
     * Null for a fixed item.
     */
    public ActivityInfo getActivityInfo() {
        return resolveInfo == null ? null : resolveInfo.activityInfo;
    }

    public CharSequence getLabel(PackageManager packageManager) {
        if (resolveInfo != null) {
            return resolveInfo.loadLabel(packageManager);
        }
        return label;
    }

    /**
     * Position of the item with the given id; -1 when absent or when the id is null.
     */
    public static int indexOf(List<? extends Destination> destinations, String id) {
        if (destinations == null || id == null) {
            return -1;
        }
        for (int i = 0; i < destinations.size(); i++) {
            if (id.equals(destinations.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }
}
