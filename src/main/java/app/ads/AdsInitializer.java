package app.ads;

import R0.c_2;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import app.logging.Logger;

public class AdsInitializer {

    @SuppressWarnings("unused")
    private static final Logger log = Logger.forClass(AdsInitializer.class);


    /**
     * The callback body is empty, so the reported initialization status is not acted on.
     */
    public static void initialize(Context ctx) {

        MobileAds.a(ctx, new c_2() {
            @Override
            public void a(R0.b_2 initializationStatus) {
            }
        });
    }
}
