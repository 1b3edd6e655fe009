package helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Asks for runtime permissions and answers through one callback per request. Permissions already
 * granted answer at once; the others go to the system dialog, whose result the activity hands on
 * through {@link #onRequestPermissionsResult}.
 */
public final class PermissionHelper {

    /**
     * Told the outcome of a request: allGranted is true only when the denied list is empty.
     */
    public interface PermissionCallback {
        void onResult(boolean allGranted, int requestCode, ArrayList<String> granted, ArrayList<String> denied);
    }

    /** Request codes start well above the fixed codes the screens use themselves. */
    private static int nextRequestCode = 1000;

    private static final SparseArray<PendingRequest> pendingRequests = new SparseArray<>();

    private PermissionHelper() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        int requestCode = nextRequestCode++;
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onResult(true, requestCode, granted, new ArrayList<>());
            return;
        }
        pendingRequests.put(requestCode, new PendingRequest(callback, granted));
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * Splits the system's answer into granted and denied and calls the callback registered for
     * this request code. Codes this helper did not assign are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = pendingRequests.get(requestCode);
        if (request == null) {
            return;
        }
        pendingRequests.remove(requestCode);
        ArrayList<String> granted = new ArrayList<>(request.alreadyGranted);
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // An interrupted request comes back with fewer results: those permissions count as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        request.callback.onResult(denied.isEmpty(), requestCode, granted, denied);
    }

    private static final class PendingRequest {
        final PermissionCallback callback;
        final ArrayList<String> alreadyGranted;

        PendingRequest(PermissionCallback callback, ArrayList<String> alreadyGranted) {
            this.callback = callback;
            this.alreadyGranted = alreadyGranted;
        }
    }
}
