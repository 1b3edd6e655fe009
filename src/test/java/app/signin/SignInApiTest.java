/*
 * Checks that both sign-in client builders produce a SignInClient, that the internal builder
 * rejects null options, and that the default options never equal a string.
 */
package app.signin;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import common.ClientConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import services.ServiceApi;
import services.ServiceClient;

@RunWith(AppTestRunner.class)
public class SignInApiTest {

    /**
     * Every client is built against the test application and the main looper with a fresh
     * ClientConfig. Null fills the argument just before the failure listener.
     */
    private ServiceApi.Client build(ServiceApi.ClientBuilder builder, Object options, ServiceClient.ConnectionFailedListener failed) {
        return builder.buildClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), new ClientConfig(), options, null, failed);
    }

    @Test
    public void bothApisBuildASignInClient() {
        List<Integer> failures = new ArrayList<>();
        // The public builder accepts null options and still returns a SignInClient.
        ServiceApi.Client client = build(SignInConstants.CLIENT_BUILDER, null, failures::add);
        ServiceApi.Client internal = build(SignInConstants.INTERNAL_CLIENT_BUILDER, SignInOptions.DEFAULT_OPTIONS, failures::add);
        assertTrue(client instanceof SignInClient && internal instanceof SignInClient);
        // The internal API requires options.
        assertThrows(NullPointerException.class, () -> build(SignInConstants.INTERNAL_CLIENT_BUILDER, null, null));
    }

    @Test
    public void optionsAreNotEqualToOtherTypes() {
        // equals given an object of another type returns false rather than throwing a
        // ClassCastException.
        assertNotEquals(SignInOptions.DEFAULT_OPTIONS, "options");
    }
}
