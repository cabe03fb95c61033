// Stand-in for the Google Mobile Ads SDK, which cannot be had here: nothing is contacted and no ad is shown.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
