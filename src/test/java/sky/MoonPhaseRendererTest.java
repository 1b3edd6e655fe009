/*
 * Renders 100-pixel moon images with MoonPhaseRenderer and turns each into a short code for
 * comparison. The code gives the colour at the left and right ends of the middle row, then the lit
 * share of all non-transparent pixels as a percentage. The cases expect a positive phase to light
 * the right side in the north, a negative phase the left side, and a southern latitude to mirror
 * the sides.
 */
package sky;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MoonPhaseRendererTest {

    /** Left edge, right edge, lit share of the disc. */
    private static String look(double phase, double latitude) {
        Bitmap bmp = MoonPhaseRenderer.render(RuntimeEnvironment.getApplication(), phase, latitude, 100);
        int lit = 0, disc = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                int c = bmp.getPixel(x, y);
                // Any non-zero pixel counts as disc, so the background outside the disc must be
                // exactly 0.
                if (c != 0) disc++;
                if (c == MoonPhaseRenderer.LIT) lit++;
            }
        }
        // Columns 2 and 97 of row 50 lie near both edges; for example, 3000 lit out of 10000 disc
        // pixels rounds to 30, giving "dL30" when the left is dark and the right is lit.
        return side(bmp.getPixel(2, 50)) + side(bmp.getPixel(97, 50)) + Math.round(100.0 * lit / disc);
    }

    private static String side(int color) {
        return color == MoonPhaseRenderer.LIT ? "L" : color == MoonPhaseRenderer.DARK ? "d" : "-";
    }

    @Test
    public void litSideAndShare() {
        assertEquals("dL30", look(0.3, 52));     // waxing, north: lit on the right
        assertEquals("Ld30", look(-0.3, 52));    // waning, north: lit on the left
        assertEquals("Ld30", look(0.3, -33));    // waxing, south: mirrored
        // The corner pixel lies outside the disc and must be fully transparent (0) rather than a
        // lit or dark colour.
        assertEquals(0, MoonPhaseRenderer.render(RuntimeEnvironment.getApplication(), 0.5, 0, 100).getPixel(0, 0));
    }
}
