/*
 * Resolves theme attributes to colors and does alpha and blending arithmetic on ARGB ints. An
 * attribute that points at a resource is read through ContextCompat, and a raw value is used as
 * is. The resolvers differ on a missing attribute: some throw, one returns null and others fall
 * back to a default.
 */
package ui.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

public abstract class ThemeColors {


    public static int withAlpha(int color, int alpha) {
        // Scales the existing alpha rather than replacing it. Example: color alpha 128 and alpha
        // 128 give 16384/255 = 64 after integer division.
        int scaledAlpha = Color.alpha(color) * alpha / 255;
        return ColorUtils.setAlphaComponent(color, scaledAlpha);
    }

    public static int resolveColor(Context context, int attr, int defaultColor) {
        // Null here means only that the attribute did not resolve.
        Integer resolved = resolveColorOrNull(context, attr);
        if (resolved != null) {
            return resolved;
        }
        return defaultColor;
    }

    public static int resolveColorByType(Context context, int attr, String methodName) {
        // Throws through resolveOrThrow when the attribute is missing; methodName is passed along
        // for its error message.
        return resolveTypedValueColor(context, MaterialAttributes.resolveOrThrow(context, attr, methodName));
    }

    public static int resolveViewColor(View view, int attr) {
        return resolveTypedValueColor(view.getContext(), MaterialAttributes.resolveOrThrow(view, attr));
    }

    public static int resolveViewColorOrDefault(View view, int attr, int defaultColor) {
        return resolveColor(view.getContext(), attr, defaultColor);
    }

    public static Integer resolveColorOrNull(Context context, int attr) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        if (value == null) {
            return null;
        }
        return resolveTypedValueColor(context, value);
    }

    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedValue value = MaterialAttributes.resolve(context, attr);
        if (value == null) {
            return null;
        }
        // A resource id is preferred, so selector resources keep their states. Otherwise the raw
        // value becomes a one-color list. A raw value of 0 (fully transparent black) returns null.
        if (value.resourceId != 0) {
            return ContextCompat.getColorStateList(context, value.resourceId);
        }
        if (value.data != 0) {
            return ColorStateList.valueOf(value.data);
        }
        return null;
    }

    public static boolean isLightColor(int color) {
        // Fully transparent counts as not light even though it sits below 0.5; any other color
        // with luminance above 0.5 is light.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int compositeOver(int background, int foreground) {
        // The arguments are reversed relative to compositeColors, so the foreground is drawn over
        // the background.
        return ColorUtils.compositeColors(foreground, background);
    }

    public static int overlayWithAlpha(int baseColor, int overlayColor, float alpha) {
        // Only the overlay's alpha is scaled. Example: overlay alpha 200 and alpha 0.5 give
        // round(100.0) = 100.
        int fadedOverlay = ColorUtils.setAlphaComponent(overlayColor, Math.round(Color.alpha(overlayColor) * alpha));
        return compositeOver(baseColor, fadedOverlay);
    }

    public static int blendViewColors(View view, int baseAttributeResId, int overlayAttributeResId, float alpha) {
        // Both attributes must resolve, or resolveViewColor throws.
        return overlayWithAlpha(resolveViewColor(view, baseAttributeResId), resolveViewColor(view, overlayAttributeResId), alpha);
    }

    private static int resolveTypedValueColor(Context context, TypedValue value) {
        // A non-zero resourceId means the attribute is a reference that must be looked up;
        // otherwise data holds the color literal.
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }
}
