/*
 * Starts the Google Mobile Ads SDK with the given context and passes an empty completion listener.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import logging.Logger;

public class AdsInitializer {

    @SuppressWarnings("unused")
    private static final Logger log = Logger.forClass(AdsInitializer.class);


    public static void initialize(Context ctx) {

        // The listener does nothing, so no code here waits for the SDK to finish or reacts when it
        // does.
        MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
