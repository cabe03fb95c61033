/*
 * The callback the service invokes with a status and an optional LabeledCount result.
 */
package app.appset;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

import app.dto.LabeledCount;

public interface StatusCallback extends IInterface {
    void onResult(Status status, LabeledCount label);
}
