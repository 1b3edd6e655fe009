// Stand-in for the sign-in service's client that both sign-in APIs build. No sign-in service runs
// here: each request is answered on the client's looper by a failed connection.
package signinimpl;

import android.content.Context;
import android.os.Looper;

import app.signin.SignInClient;
import common.ClientConfig;
import services.ServiceClient;

public class SignInServiceClient extends ServiceClient implements SignInClient {
    public static final int DEFAULT_MODE = 0;

    public SignInServiceClient(Context context, Looper looper, int mode, ClientConfig config, Object options, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        super(looper, failedListener);
    }

    @Override
    public void sendRequest(SignInRequest request) {
        reportServiceMissing();
    }

    /** Holds no connection, so there is nothing to close. */
    @Override
    public void disconnect() {
    }
}
