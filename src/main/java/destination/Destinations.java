package destination;

import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public final class Destinations {

    private Destinations() {
    }

    /**
     * One app item per ResolveInfo, in the given order. The list is mutable so callers can append
     * a fixed item.
     */
    public static List<Destination> fromResolveInfos(List<ResolveInfo> resolveInfos) {
        List<Destination> destinations = new ArrayList<Destination>();
        if (resolveInfos != null) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                destinations.add(new Destination(resolveInfo));
            }
        }
        return destinations;
    }
}
