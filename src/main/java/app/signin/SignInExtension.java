package app.signin;

/**
 * Extra sign-in settings a SignInOptions may be given; SignInOptions keeps none of them.
 */
public interface SignInExtension
{
}
