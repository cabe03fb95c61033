/*
 * Describes, for the g_2 base, how to reach the client telemetry service: the start action and
 * interface descriptor strings, an extra bundle taken from its options, and how to turn a raw
 * IBinder into a ClientTelemetryService. TelemetryClientFactory creates one instance per
 * connection, and TelemetryConfigCallback later reads the bound interface back through D().
 */
package telemetry.client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import n1.k_2;

import app.support.g_2;
import app.support.t_2;

public final class TelemetryService
        extends g_2 {
    private final t_2 config;

    public TelemetryService(Context context, Looper looper, o1.d_2 clientSettings, t_2 config, n1.d_2 connectionCallbacks, k_2 connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
        this.config = config;
    }

    @Override
    protected final String F() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final boolean I() {
        return true;
    }

    @Override
    public final int k() {
        return 203400000;
    }

    @Override
    protected final Bundle A() {
        // The bundle comes from the t_2 options given at construction, and the config field is
        // final, so the same options object serves the whole life of this instance.
        return this.config.d();

    }

    @Override
    public final l1.d_2[] v() {
        return x1.d_2.b;
    }

    @Override
    protected final IInterface s(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // The descriptor must match the one returned by E. Android's queryLocalInterface gives a
        // local object only when the binder lives in this process; otherwise the binder is wrapped
        // in a new ClientTelemetryService.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        if (localInterface instanceof ClientTelemetryService) {
            return (ClientTelemetryService) localInterface;
        }
        return new ClientTelemetryService(binder);
    }
}
