// Stand-in for androidx.core.graphics.ColorUtils (AndroidX Core): ARGB colour maths (alpha
// replacement, source-over compositing, relative luminance).
package androidx.core.graphics;

import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /** The color with its alpha replaced by alpha (0..255). */
    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /** Draws foreground over background (Porter-Duff source-over) and returns the result. */
    public static int compositeColors(int foreground, int background) {
        float fa = Color.alpha(foreground) / 255f;
        float ba = Color.alpha(background) / 255f;
        float a = fa + ba * (1f - fa);
        if (a == 0f) {
            return Color.TRANSPARENT;
        }
        int r = composite(Color.red(foreground), fa, Color.red(background), ba, a);
        int g = composite(Color.green(foreground), fa, Color.green(background), ba, a);
        int b = composite(Color.blue(foreground), fa, Color.blue(background), ba, a);
        return Color.argb(Math.round(a * 255f), r, g, b);
    }

    private static int composite(int fc, float fa, int bc, float ba, float a) {
        return Math.round((fc * fa + bc * ba * (1f - fa)) / a);
    }

    /** Relative luminance (0 for black, 1 for white) of the color's sRGB channels; alpha is ignored. */
    public static double calculateLuminance(int color) {
        return 0.2126 * linear(Color.red(color)) + 0.7152 * linear(Color.green(color))
                + 0.0722 * linear(Color.blue(color));
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
