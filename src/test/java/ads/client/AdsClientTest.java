/*
 * Checks the ad client glue classes. An app-event listener stub is driven by raw Binder
 * transactions, both in-process and through the proxy that asInterface builds for a foreign
 * binder. An adapter forwards full-screen callbacks, a lite stub answers requests by posting an
 * error code to the main looper, and response-info chains and wrapped ints are round-tripped
 * through parcels. Callbacks record into the shared events list; JUnit builds a fresh test
 * instance per method, so each test starts from an empty list.
 */
package ads.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.internal.ads.qf0;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class AdsClientTest {
    /**
     * The anonymous callbacks fill this list in call order, so each assertion checks both which
     * callbacks ran and their sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void appEventsReachTheListenerLocallyAndThroughAProxy() throws Exception {
        AppEventListenerStub stub = new AppEventListenerStub() {
            @Override
            public void onAppEvent(String name, String data) {
                events.add(name + "=" + data);
            }
        };
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The stub reads the token first, then the event name and its data, so the strings must
        // follow in this order to give "level=3".
        data.writeInterfaceToken("com.google.android.gms.ads.internal.client.IAppEventListener");
        data.writeString("level");
        data.writeString("3");
        // Flags 0 makes the call synchronous: true means the stub handled this code, and the event
        // is recorded before transact returns.
        assertTrue(stub.transact(1, data, reply, 0));
        // Given the stub itself, asInterface hands back the same object rather than wrapping it,
        // so local callers skip marshalling.
        assertSame(stub, AppEventListenerStub.asInterface(stub));

        // A plain Binder carries no local interface for this descriptor, so asInterface must wrap
        // it in a proxy. Forwarding onTransact into the stub makes the proxy's own marshalling
        // decode through the same path as the raw call above.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel in, Parcel out, int flags) throws android.os.RemoteException {
                return stub.transact(code, in, out, flags);
            }
        };
        AppEventListener proxy = AppEventListenerStub.asInterface(remote);
        assertTrue(proxy instanceof AppEventListenerProxy);
        proxy.onAppEvent("score", "7");
        // The local and the proxied event land in one list, in call order.
        assertEquals(List.of("level=3", "score=7"), events);
    }

    @Test
    public void listenerAdapterForwardsEachCallbackAndIgnoresNoListener() {
        ListenerAdapter adapter = new ListenerAdapter(new FullScreenContentCallback() {
            @Override public void onAdClicked() { events.add("clicked"); }
            @Override public void onAdImpression() { events.add("impression"); }
            @Override public void onAdDismissedFullScreenContent() { events.add("dismissed"); }
            @Override public void onAdShowedFullScreenContent() { events.add("showed"); }
            @Override public void onAdFailedToShowFullScreenContent(AdError error) { events.add("failed " + error.getCode()); }
        });
        // The parcel is converted before forwarding, so the callback sees an AdError with code 5.
        adapter.onAdFailedToShowFullScreenContent(new ResponseInfoParcel(5, "m", "d", null, null));
        adapter.onAdClicked();
        adapter.onAdImpression();
        adapter.onAdDismissedFullScreenContent();
        adapter.onAdShowedFullScreenContent();
        assertEquals(List.of("failed 5", "clicked", "impression", "dismissed", "showed"), events);

        // With a null callback every forwarded method does nothing. The test passes by reaching
        // the end without throwing, and that includes the null error parcel.
        ListenerAdapter none = new ListenerAdapter(null);
        none.onAdFailedToShowFullScreenContent(null);
        none.onAdClicked();
        none.onAdImpression();
        none.onAdDismissedFullScreenContent();
        none.onAdShowedFullScreenContent();
    }

    @Test
    public void liteVersionAnswersRequestsWithAPostedUpdateRequiredFailure() {
        List<Integer> codes = new ArrayList<>();
        qf0 callback = codes::add;
        LiteVersionStub lite = new LiteVersionStub();
        lite.G4(new RequestParcel(), callback);
        lite.M4(new RequestParcel(), callback);
        // Both requests post their answer instead of calling back at once, so the list stays empty
        // until the main looper runs. Idling then delivers one ERROR_CODE per request, in posting
        // order.
        assertTrue(codes.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(UpdateRequiredRunnable.ERROR_CODE, UpdateRequiredRunnable.ERROR_CODE), codes);
    }

    @Test
    public void parcelsComeBackFromTheirCreatorsAndConvertOneLevelOfTheChain() {
        Binder binder = new Binder();
        // Three nested levels, with a binder attached only to the outer one.
        ResponseInfoParcel chain = new ResponseInfoParcel(1, "first", "a", new ResponseInfoParcel(2, "second", "b", new ResponseInfoParcel(3, "third", "c", null, null), null), binder);
        Parcel parcel = Parcel.obtain();
        chain.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResponseInfoParcel copy = ResponseInfoParcel.CREATOR.createFromParcel(parcel);
        assertEquals("1 first a 2 second b 3 third c", copy.code + " " + copy.message + " " + copy.domain + " "
                + copy.nextResponse.code + " " + copy.nextResponse.message + " " + copy.nextResponse.domain + " "
                + copy.nextResponse.nextResponse.code + " " + copy.nextResponse.nextResponse.message + " " + copy.nextResponse.nextResponse.domain);
        // An in-process parcel hands back the same binder object. The inner level was written
        // without one and reads back null.
        assertSame(binder, copy.responseInfoBinder);
        assertNull(copy.nextResponse.responseInfoBinder);
        // Reading stops exactly at the end of the data, so the creator consumes every byte that
        // writeToParcel wrote.
        assertEquals(parcel.dataSize(), parcel.dataPosition());

        // Conversion goes one level deep: the outer error gets level 2 as its cause, and level 3
        // is dropped.
        AdError error = copy.toAdError();
        assertEquals("1 first a 2 second b", error.getCode() + " " + error.getMessage() + " " + error.getDomain() + " "
                + error.getCause().getCode() + " " + error.getCause().getMessage() + " " + error.getCause().getDomain());
        assertNull(error.getCause().getCause());
        LoadAdError loadError = copy.toLoadAdError();
        assertEquals(2, loadError.getCause().getCode());
        assertNull(loadError.getCause().getCause());
        // Response info is present for the outer level, which carries a binder, and null for the
        // inner one, which does not.
        assertNotNull(loadError.getResponseInfo());
        assertNull(copy.nextResponse.toLoadAdError().getResponseInfo());

        Parcel ints = Parcel.obtain();
        new ParcelableInt(42).writeToParcel(ints, 0);
        ints.setDataPosition(0);
        assertEquals(42, ParcelableInt.CREATOR.createFromParcel(ints).value);
    }
}
