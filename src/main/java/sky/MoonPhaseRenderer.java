package sky;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Draws the moon's disc as seen from the observer: lit by the fraction |phase|, on the right while
 * waxing and on the left while waning, mirrored for observers south of the equator.
 */
public final class MoonPhaseRenderer {
    static final int LIT = 0xFFF2F0E6;
    static final int DARK = 0xFF3A3A3A;

    private MoonPhaseRenderer() {
    }

    /**
     * @param phase    illuminated fraction 0..1, negative while waning
     * @param latitude observer latitude in degrees
     * @param sizePx   width and height of the bitmap
     */
    public static Bitmap render(Context context, double phase, double latitude, int sizePx) {
        double radius = sizePx / 2.0;
        // The terminator is a half ellipse: a point is lit when it lies beyond k times the disc's
        // half width on the lit side, which leaves the fraction (1 - k) / 2 of the disc lit.
        double k = 1 - 2 * Math.min(1, Math.abs(phase));
        boolean litRight = (phase >= 0) == (latitude >= 0);
        int[] pixels = new int[sizePx * sizePx];
        for (int y = 0; y < sizePx; y++) {
            double dy = y + 0.5 - radius;
            double halfWidth = Math.sqrt(Math.max(0, radius * radius - dy * dy));
            for (int x = 0; x < sizePx; x++) {
                double dx = x + 0.5 - radius;
                if (Math.abs(dx) > halfWidth) {
                    continue;
                }
                pixels[y * sizePx + x] = (litRight ? dx : -dx) > k * halfWidth ? LIT : DARK;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, sizePx, 0, 0, sizePx, sizePx);
        return bitmap;
    }
}
