// Stand-in for the Google User Messaging Platform (UMP) SDK, which cannot be had here: nothing is contacted and consent is not required.
package com.google.android.ump;

import android.app.Activity;

public final class ConsentForm {

    ConsentForm() {
    }

    /** Shows nothing and reports the form dismissed without error. */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        if (listener != null) {
            listener.onConsentFormDismissed(null);
        }
    }

    public interface OnConsentFormDismissedListener {

        void onConsentFormDismissed(FormError error);
    }
}
