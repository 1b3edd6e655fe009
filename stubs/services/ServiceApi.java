// Stand-in for the Play services API descriptor: a named API with the builder that makes its
// client and the key the client is kept under.
package services;

import android.content.Context;
import android.os.Looper;

import common.ClientConfig;

public final class ServiceApi {
    private final String name;
    private final ClientKey clientKey;

    public ServiceApi(String name, ClientBuilder clientBuilder, ClientKey clientKey) {
        this.name = name;
        this.clientKey = clientKey;
    }

    /** A client an API's builder makes. */
    public interface Client {
    }

    /** Settings a caller hands to an API's builder. */
    public interface Options {
    }

    /** Identifies one API's client; each instance is a distinct key. */
    public static final class ClientKey {
    }

    public abstract static class ClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ServiceClient.ConnectionCallbacks callbacks, ServiceClient.ConnectionFailedListener failedListener);
    }
}
