/*
 * Builds the client for the internal sign-in API, passing context, looper, config, options and
 * connection callbacks to SignInServiceClient in its default mode.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import common.ClientConfig;
import services.ServiceApi;
import services.ServiceClient;
import signinimpl.SignInServiceClient;
import java.util.Objects;

final class SignInClientFactory extends ServiceApi.ClientBuilder
{

    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ServiceClient.ConnectionCallbacks callbacks, ServiceClient.ConnectionFailedListener failedListener)
    {
        // Options are required; a null value throws NullPointerException here before any client is
        // built.
        Objects.requireNonNull(options);
        return new SignInServiceClient(context, looper, SignInServiceClient.DEFAULT_MODE, config, options, callbacks, failedListener);
    }
}
