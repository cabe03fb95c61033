/*
 * Carries one telemetry configuration into a connected TelemetryService. accept casts the client's
 * D() result to ClientTelemetryService, hands it the stored config, then calls completer.c(null).
 */
package telemetry.client;

import C1.j_2;

import n1.l_2;

import app.support.q_2;

/**
 * Remote call that hands a telemetry configuration to the telemetry service.
 */
public final class TelemetryConfigCallback implements l_2<TelemetryService, j_2<Void>> {
    public final q_2 config;

    public TelemetryConfigCallback(q_2 config) {
        this.config = config;
    }

    @Override
    public final void accept(TelemetryService client, j_2<Void> completer) {
        q_2 config = this.config;
        final ClientTelemetryService service = (ClientTelemetryService) client.D();
        int noFlags = TelemetryClient.NO_FLAGS;
        service.setConfig(config);
        // Reached only after setConfig returns, so an exception from setConfig skips this call.
        completer.c(null);
    }
}
