/*
 * Holds the shared keys, builders, scopes and API descriptors for sign-in; the public API and the
 * internal API each pair their own builder with a distinct client key.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;

import services.ServiceApi;

public abstract class SignInConstants
{

    public static final ServiceApi.ClientKey CLIENT_KEY = new ServiceApi.ClientKey();
    public static final ServiceApi.ClientKey INTERNAL_CLIENT_KEY = new ServiceApi.ClientKey();

    public static final ServiceApi.ClientBuilder CLIENT_BUILDER = new SignInClientBuilder();

    /**
     * Package-private, so only code in app.signin can reach the builder behind the internal API.
     */
    static final ServiceApi.ClientBuilder INTERNAL_CLIENT_BUILDER = new SignInClientFactory();

    public static final Scope PROFILE_SCOPE = new Scope("profile");

    public static final Scope EMAIL_SCOPE = new Scope("email");

    public static final ServiceApi SIGN_IN_API = new ServiceApi("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);
    public static final ServiceApi INTERNAL_SIGN_IN_API  = new ServiceApi("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);

}
