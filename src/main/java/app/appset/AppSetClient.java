/*
 * Supplies app set info through the AppSet.API client. getDaySource first asks
 * ServicesAvailability to check the context. When that check returns 0, it runs an AppSetApiCall
 * as a task call. Any other code skips the remote call and returns an already failed result
 * carrying status 17, which AppSetIdProvider treats as a reason to use its fallback.
 */
package app.appset;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import app.api.BaseApiClient;
import app.api.ClientApi;
import app.api.StatusException;
import app.availability.ServicesAvailability;
import app.calls.TaskCall;
import app.dto.AppSetFeatures;
import app.dto.AppSetInfo;
import app.dto.DaySource;
import app.tasks.AsyncResult;
import app.tasks.AsyncResults;

/* {@link DaySource} backed by the AppSet.API client. */
public final class AppSetClient extends BaseApiClient<ClientApi.Options.Empty> implements DaySource {

    /**
     * The key, the factory and the API descriptor are shared by every instance. The factory builds
     * the AppSetServiceClient that AppSetApiCall later casts its service client to.
     */
    private static final ClientApi.ClientKey<AppSetServiceClient> clientKey = new ClientApi.ClientKey<>();
    private static final ClientApi.ClientBuilder<AppSetServiceClient, ClientApi.Options.Empty> clientFactory = new ClientFactory();
    private static final ClientApi<ClientApi.Options.Empty> api = new ClientApi<>("AppSet.API", clientFactory, clientKey);
    private final Context context;
    private final ServicesAvailability availability;

    AppSetClient(Context context, ServicesAvailability availability) {
        super(context, api, ClientApi.Options.NONE, BaseApiClient.Settings.DEFAULT);
        this.context = context;
        this.availability = availability;
    }

    @Override
    public final AsyncResult<AppSetInfo> getDaySource() {
        // Any nonzero code is not reported itself; the caller only ever sees status 17.
        int errorCode = availability.checkAvailability(context, 212800000);
        if (errorCode == 0) {

            // A new call object holding this client is built for each request, so no per-request
            // state is shared between calls.
            return execute(TaskCall.builder().setFeatures(AppSetFeatures.ALL)
                    .setCall(new AppSetApiCall(this))
                    .setAutoResolve(false).setMethodKey(27601).build());
        }
        return AsyncResults.failed(new StatusException(new Status(17)));
    }

}
