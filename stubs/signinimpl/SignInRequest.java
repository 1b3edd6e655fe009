// Stand-in for a request to the sign-in service, as app.signin.SignInClient sends it.
package signinimpl;

public final class SignInRequest {
}
