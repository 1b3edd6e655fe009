/*
 * Checks ThemeColors against a context themed with Material Light. Each resolver must return the
 * colorAccent read straight from obtainStyledAttributes. For an attribute the theme lacks, some
 * resolvers return the fallback, some return null and some throw IllegalArgumentException. The
 * second test fixes how the colour helpers scale alpha, judge lightness and composite colours.
 */
package ui.colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ThemeColorsTest {
    /**
     * An attribute id the tests expect the theme not to define, used for every fallback, null and
     * exception case.
     */
    private static final int UNSET = 0x0101ffff;
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material_Light);

    @Test
    public void themeAttributesResolveOrFallBack() {
        int attr = android.R.attr.colorAccent;
        TypedArray array = context.obtainStyledAttributes(new int[] {attr});
        int accent = array.getColor(0, 0);
        array.recycle();
        View view = new View(context);
        assertEquals(accent, ThemeColors.resolveColor(context, attr, Color.RED));
        assertEquals(accent, ThemeColors.resolveViewColor(view, attr));
        assertEquals(accent, ThemeColors.resolveColorByType(context, attr, "Caller"));
        assertEquals(accent, ThemeColors.resolveColorStateList(context, attr).getDefaultColor());
        assertEquals(Color.RED, ThemeColors.resolveColor(context, UNSET, Color.RED));
        assertEquals(Color.RED, ThemeColors.resolveViewColorOrDefault(view, UNSET, Color.RED));
        assertNull(ThemeColors.resolveColorOrNull(context, UNSET));
        assertNull(ThemeColors.resolveColorStateList(context, UNSET));
        assertThrows(IllegalArgumentException.class, () -> ThemeColors.resolveViewColor(view, UNSET));
        assertThrows(IllegalArgumentException.class, () -> ThemeColors.resolveColorByType(context, UNSET, "Caller"));
    }

    @Test
    public void colourMathsFollowTheDocumentedRules() {
        // withAlpha scales the existing alpha instead of replacing it: 255 * 128 / 255 = 128
        // (0x80), and 128 * 128 / 255 is about 64 (0x40).
        assertEquals(0x80112233, ThemeColors.withAlpha(0xFF112233, 128));
        assertEquals(0x40112233, ThemeColors.withAlpha(0x80112233, 128));
        assertTrue(ThemeColors.isLightColor(Color.WHITE));
        // Alpha plays no part in lightness: near-transparent white is light, and TRANSPARENT has
        // black RGB, so it is not light.
        assertTrue(ThemeColors.isLightColor(0x01FFFFFF));
        assertFalse(ThemeColors.isLightColor(Color.BLACK));
        assertFalse(ThemeColors.isLightColor(Color.TRANSPARENT));
        // Half-black over white gives mid grey; the other order would give white.
        assertEquals(Color.rgb(127, 127, 127), ThemeColors.compositeOver(Color.WHITE, 0x80000000));
        // Overlaying 0xC8 alpha at factor 0.5 must equal compositing at 0x64, since 200 * 0.5 =
        // 100.
        assertEquals(ThemeColors.compositeOver(Color.WHITE, 0x64000000), ThemeColors.overlayWithAlpha(Color.WHITE, 0xC8000000, 0.5f));
    }
}
