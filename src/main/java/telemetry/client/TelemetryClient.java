/*
 * Hands a q_2 telemetry configuration to a remote telemetry service. The static API value ties a
 * client key to TelemetryClientFactory, which builds a TelemetryService for each connection. b
 * wraps the config in a TelemetryConfigCallback, builds the call with n_2's builder, passes it to
 * the inherited d, and returns d's result.
 */
package telemetry.client;

import C1.i_2;

import android.content.Context;

import n1.n_2;

import app.support.q_2;
import app.support.s_2;
import app.support.t_2;

public final class TelemetryClient
        extends m1.e_2<t_2>
        implements s_2 {
    private static final m1.a_2.g_2<TelemetryService> CLIENT_KEY = new m1.a_2.g_2<>();
    private static final m1.a_2.a_3<TelemetryService, t_2> FACTORY = new TelemetryClientFactory();
    private static final m1.a_2<t_2> API = new m1.a_2<>("ClientTelemetry.API", FACTORY, CLIENT_KEY);
    public static final int NO_FLAGS = 0;

    public TelemetryClient(Context context, t_2 options) {
        super(context, API, options, m1.e_2.a_2.c);
    }

    /**
     * Sends a new telemetry configuration.
     *
     * @param config the new config
     * @return the task of the call
     */
    @Override
    public final i_2<Void> b(q_2 config) {
        n_2.a_2 builder = n_2.a();
        builder.d(x1.d_2.a);
        builder.c(false);
        // The callback only captures config here; the service receives it when accept runs against
        // a connected TelemetryService.
        builder.b(new TelemetryConfigCallback(config));
        return d(builder.a());
    }
}
