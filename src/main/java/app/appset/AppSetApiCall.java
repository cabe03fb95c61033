/*
 * Runs one app set ID request on a connected service client. It casts the two arguments, then
 * sends the request with an all-null StringPair and a callback that completes the given result
 * source.
 */
package app.appset;

import app.calls.ClientCall;
import app.dto.StringPair;
import app.support.ServiceClient;
import app.tasks.ResultSource;

public final class AppSetApiCall implements ClientCall {
    public final AppSetClient client;

    public AppSetApiCall(AppSetClient client) {
        this.client = client;
    }

    @Override
    public final void accept(Object serviceClient, Object resultSource) {
        AppSetClient client = this.client;
        ServiceClient api = (AppSetServiceClient) serviceClient;
        ResultSource completer = (ResultSource) resultSource;
        ((AppSetServiceProxy) api.getService()).requestAppSetId(new StringPair(null, null), new AppSetResultCallback(client, completer));
    }
}
