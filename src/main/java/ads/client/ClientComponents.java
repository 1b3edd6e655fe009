/*
 * Keeps one instance of each of three component objects in a process-wide singleton. The static
 * getters hand every caller the same three objects, which are built once when the class loads.
 */
package ads.client;

import com.google.android.gms.internal.ads.ev;
import com.google.android.gms.internal.ads.fv;
import com.google.android.gms.internal.ads.kv;

public final class ClientComponents {
    /**
     * Built during class initialisation, so the getters, which read it, always find it set.
     */
    private static final ClientComponents INSTANCE = new ClientComponents();
private final ev eventComponent;
private final fv frameComponent;
private final kv keyComponent;

    protected ClientComponents() {
        this.eventComponent = new ev();
        this.frameComponent = new fv();
        this.keyComponent = new kv();
    }

    public static ev getEventComponent() {
        return INSTANCE.eventComponent;
    }

    public static fv getFrameComponent() {
        return INSTANCE.frameComponent;
    }

    public static kv getKeyComponent() {
        return INSTANCE.keyComponent;
    }
}
