package app.signin;

import android.content.Context;
import android.os.Looper;

import common.ClientConfig;
import services.ServiceApi;
import services.ServiceClient;
import signinimpl.SignInServiceClient;
import util.Checks;

/**
 * Client builder behind the internal sign-in API declared in SignInConstants.
 */
final class SignInClientFactory extends ServiceApi.ClientBuilder
{

    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ServiceClient.ConnectionCallbacks callbacks, ServiceClient.ConnectionFailedListener failedListener)
    {
        Checks.check(options);
        int mode = SignInServiceClient.DEFAULT_MODE;
        throw null;
    }
}
