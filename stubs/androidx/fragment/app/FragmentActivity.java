// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX Fragment): a platform Activity
// whose back presses go through an OnBackPressedDispatcher (finishing when no callback takes
// them) and whose "support" fragment manager is the platform FragmentManager.
package androidx.fragment.app;

import android.app.Activity;
import android.app.FragmentManager;

import androidx.activity.OnBackPressedDispatcher;

public class FragmentActivity extends Activity {
    private final OnBackPressedDispatcher onBackPressedDispatcher =
            new OnBackPressedDispatcher(this::finish);

    public final OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }

    @Override
    public void onBackPressed() {
        onBackPressedDispatcher.onBackPressed();
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
