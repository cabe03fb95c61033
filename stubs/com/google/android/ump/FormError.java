// Stand-in for the Google User Messaging Platform (UMP) SDK, which cannot be had here: nothing is contacted and consent is not required.
package com.google.android.ump;

public final class FormError {

    FormError() {
    }
}
