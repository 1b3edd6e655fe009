// Stand-in for the theme attribute look-up that ui.colors.ThemeColors calls as l4.b_2: reads an
// attribute from a context's theme.
package l4;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class b_2 {
    private b_2() {
    }

    /** The attribute's value in the context's theme, references resolved; null where it is unset. */
    public static TypedValue a(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    /** As a, but an unset attribute throws IllegalArgumentException naming the caller. */
    public static TypedValue e(Context context, int attr, String caller) {
        TypedValue value = a(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(caller + " needs theme attribute 0x" + Integer.toHexString(attr) + ", which the theme does not set");
        }
        return value;
    }

    /** As e, for the view's context, naming the view's class. */
    public static TypedValue f(View view, int attr) {
        return e(view.getContext(), attr, view.getClass().getName());
    }
}
