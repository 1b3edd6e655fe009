package app.signin;

import android.content.Context;
import android.os.Looper;

import common.ClientConfig;
import services.ServiceApi;
import services.ServiceClient;
import signinimpl.SignInServiceClient;

/**
 * Client builder behind the public sign-in API declared in SignInConstants; without options the
 * client gets SignInOptions.DEFAULT_OPTIONS.
 */
final class SignInClientBuilder extends ServiceApi.ClientBuilder
{

    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ServiceClient.ConnectionCallbacks callbacks, ServiceClient.ConnectionFailedListener failedListener)
    {
        return new SignInServiceClient(context, looper, SignInServiceClient.DEFAULT_MODE, config, options == null ? SignInOptions.DEFAULT_OPTIONS : options, callbacks, failedListener);
    }
}
