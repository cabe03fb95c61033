/*
 * Gets app set info from the service-backed AppSetClient, and for some failure status codes from
 * DayIds instead. Success and cancellation pass through unchanged. Status codes 43001, 43002,
 * 43003 and 17 switch to the fallback source. Codes 43000 and 15 become plain exceptions with
 * user-facing messages, and any other failure is returned as is.
 */
package app.appset;

import android.content.Context;

import app.api.StatusException;
import app.availability.ServicesAvailability;
import app.dto.AppSetInfo;
import app.dto.DaySource;
import app.tasks.AsyncResult;
import app.tasks.AsyncResults;

public final class AppSetIdProvider implements DaySource {

    private final DaySource primary;
    private final DaySource fallback;

    /**
     * Both sources are built once per provider. AppSetClient keeps the context it is given, so it
     * should be an application context.
     */
    public AppSetIdProvider(Context applicationContext) {
        ServicesAvailability availability = ServicesAvailability.getInstance();
        primary = new AppSetClient(applicationContext, availability);
        fallback = DayIds.getInstance(applicationContext);
    }

    @Override
    public final AsyncResult<AppSetInfo> getDaySource() {
        return primary.getDaySource().continueWith(result -> {
            if (result.isSuccessful() || result.isCanceled()) {
                return result;
            }

            Exception exception = result.getException();
            // Only a StatusException carries a code. Every other exception falls through to the
            // final return unchanged.
            if (exception instanceof StatusException) {

                int code = ((StatusException) exception).getStatusCode();

                if (code == 43001 || code == 43002 || code == 43003 || code == 17) {
                    return fallback.getDaySource();

                } else if (code == 43000) {
                    return AsyncResults.failed(new Exception("Failed to get app set ID due to an internal error. Please try again later."));

                } else if (code == 15) {
                    return AsyncResults.failed(new Exception("The operation to get app set ID timed out. Please try again later."));
                }
            }
            return result;
        });
    }
}
