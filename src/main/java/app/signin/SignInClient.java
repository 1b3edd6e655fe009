/*
 * Client contract for a sign-in service connection: send a request, then disconnect.
 */
package app.signin;

import services.ServiceApi;
import signinimpl.SignInRequest;

public interface SignInClient extends ServiceApi.Client
{

    void sendRequest(SignInRequest request);

    void disconnect();
}
