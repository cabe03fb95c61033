// Stand-in for the Google Mobile Ads SDK, which cannot be had here: nothing is contacted and no ad is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    private final int widthDp;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    /** A size holding the given width in dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp);
    }
}
