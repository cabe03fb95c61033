/*
 * Builds the AppSetServiceClient for the AppSet.API descriptor, passing through the context,
 * looper, settings and both connection listeners. Its options argument is cast to the empty
 * options type and not otherwise used.
 */
package app.appset;

import android.content.Context;
import android.os.Looper;

import app.api.ClientApi;
import app.calls.ConnectionFailureListener;
import app.calls.ConnectionListener;
import app.support.ConnectionSettings;

final class ClientFactory extends ClientApi.ClientBuilder {
    @Override
    public final ClientApi.Client buildClient(Context context, Looper looper, ConnectionSettings settings, Object client, ConnectionListener callbacks, ConnectionFailureListener listener) {
        ClientApi.Options.Empty client1 = (ClientApi.Options.Empty) client;
        return new AppSetServiceClient(context, looper, settings, callbacks, listener);
    }
}
