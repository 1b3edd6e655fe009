package helpers;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Watches the soft keyboard of a screen through the visible frame of its content.
 */
public final class ViewHelper {

    /**
     * Told true when the keyboard opens and false when it closes.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private ViewHelper() {
    }

    /**
     * The keyboard counts as open while the visible frame is more than 15 % shorter than the
     * window's root view. The listener hears only changes.
     */
    public static void setVisibilityListener(Activity activity, VisibilityListener listener) {
        View content = activity.findViewById(android.R.id.content);
        boolean[] open = {false};
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            content.getWindowVisibleDisplayFrame(frame);
            int rootHeight = content.getRootView().getHeight();
            boolean keyboardOpen = rootHeight - frame.height() > rootHeight * 0.15;
            if (keyboardOpen != open[0]) {
                open[0] = keyboardOpen;
                listener.onVisibilityChanged(keyboardOpen);
            }
        });
    }
}
