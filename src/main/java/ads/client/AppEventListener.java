package ads.client;

import android.os.IInterface;

/**
 * Binder-capable listener for app events: a name and its data.
 */
public interface AppEventListener extends IInterface {
    void onAppEvent(String name, String data);
}
