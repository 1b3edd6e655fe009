// Stand-in for Material Components' theme attribute look-up that ui.colors.ThemeColors calls:
// reads an attribute from a context's theme.
package com.google.android.material.resources;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class MaterialAttributes {
    private MaterialAttributes() {
    }

    /** The attribute's value in the context's theme, references resolved; null where it is unset. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
    }

    /** As resolve, but an unset attribute throws IllegalArgumentException naming the caller. */
    public static TypedValue resolveOrThrow(Context context, int attr, String caller) {
        TypedValue value = resolve(context, attr);
        if (value == null) {
            throw new IllegalArgumentException(caller + " needs theme attribute 0x" + Integer.toHexString(attr) + ", which the theme does not set");
        }
        return value;
    }

    /** As resolveOrThrow, for the view's context, naming the view's class. */
    public static TypedValue resolveOrThrow(View view, int attr) {
        return resolveOrThrow(view.getContext(), attr, view.getClass().getName());
    }
}
