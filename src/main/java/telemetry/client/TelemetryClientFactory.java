/*
 * Builds a new TelemetryService on each call to b and passes every argument through unchanged;
 * apiOptions becomes the service's config, whose d() bundle TelemetryService.A returns.
 */
package telemetry.client;

import android.content.Context;
import android.os.Looper;

import n1.k_2;

import app.support.t_2;

/**
 * A {@link m1.a_2.a_3} for the {@link TelemetryClient} API.
 */
final class TelemetryClientFactory extends m1.a_2.a_3<TelemetryService, t_2> {
    @Override
    public final TelemetryService b(Context context, Looper looper, o1.d_2 clientSettings, t_2 apiOptions, n1.d_2 connectionCallbacks, k_2 connectionFailedListener) {
        t_2 config = apiOptions;
        return new TelemetryService(context, looper, clientSettings, config, connectionCallbacks, connectionFailedListener);
    }
}
