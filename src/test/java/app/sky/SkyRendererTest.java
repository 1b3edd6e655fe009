package app.sky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Display;

import com.zenlelin.sunmoonpositioncalender.Activities.Moonpositionactivity;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;

import astronomy.HorizontalCoordinate;

@RunWith(AppTestRunner.class)
public class SkyRendererTest {

    static String arrows(ArrowOverlay o) {
        return (o.leftArrowVisible ? "L" : "") + (o.rightArrowVisible ? "R" : "") + (o.upArrowVisible ? "U" : "") + (o.downArrowVisible ? "D" : "");
    }

    @Test
    public void bodyPositionOnDomeAndEdgeArrows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Display display = activity.getWindowManager().getDefaultDisplay();
        ArrowOverlay overlay = new ArrowOverlay(activity, display);
        SkyRenderer renderer = new SkyRenderer(activity, 60, 45, overlay);

        // The dome: x north, y west, z up, radius 10.
        assertArrayEquals(new float[]{10, 0, 0}, renderer.toScaledVector(0, 0), 1e-4f);
        assertArrayEquals(new float[]{0, -10, 0}, renderer.toScaledVector(90, 0), 1e-4f);
        assertArrayEquals(new float[]{0, 0, 10}, renderer.toScaledVector(123, 90), 1e-4f);

        // Berlin, June solstice, solar noon: the sun stands due south, 90 - 52.52 + 23.44 = 60.9 up.
        GregorianCalendar noon = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        noon.clear();
        noon.set(2024, 5, 21, 11, 8);
        HorizontalCoordinate sun = renderer.sunOrMoonPosition(noon, 52.52, 13.405);
        assertEquals(179.9, sun.getAzimuth(), 0.2);
        assertEquals(60.9, sun.getAltitude(), 0.1);
        renderer.update(noon, 52.52, 13.405);
        assertEquals("RU", arrows(overlay));
        renderer.setViewAzimuth(175);
        renderer.setViewAltitude(55);
        renderer.update(noon, 52.52, 13.405);
        assertEquals("", arrows(overlay));
        renderer.setViewAltitude(80);
        renderer.update(noon, 52.52, 13.405);
        assertEquals("D", arrows(overlay));

        // Tromsø, midnight sun: the sun 3 degrees up due north; the arrows turn across 0/360.
        GregorianCalendar midnight = (GregorianCalendar) noon.clone();
        midnight.set(2024, 5, 21, 22, 46);
        renderer.setViewAltitude(0);
        renderer.setViewAzimuth(350);
        renderer.update(midnight, 69.65, 18.96);
        assertEquals(3.1, renderer.sunOrMoonPosition(midnight, 69.65, 18.96).getAltitude(), 0.1);
        assertEquals("", arrows(overlay));
        renderer.setViewAzimuth(330);
        renderer.update(midnight, 69.65, 18.96);
        assertEquals("R", arrows(overlay));
        renderer.setViewAzimuth(20);
        renderer.update(midnight, 69.65, 18.96);
        assertEquals("L", arrows(overlay));

        // Switched to the moon, the same place and time give the moon's coordinates.
        renderer.setBody(Moonpositionactivity.SkyObject.Moon);
        HorizontalCoordinate moon = renderer.sunOrMoonPosition(midnight, 69.65, 18.96);
        assertEquals(astronomy.LunarCalculator.calculateMoonPosition(midnight, 69.65, 18.96, 100).azimuth, moon.getAzimuth(), 1e-9);
    }

    /** Where the overlay puts the label with this text, on the horizon row or off it. */
    static String label(ArrowOverlay overlay, String text, boolean onHorizon) {
        for (Object label : overlay.labels) {
            int x = ReflectionHelpers.getField(label, "x"), y = ReflectionHelpers.getField(label, "y");
            if (text.equals(ReflectionHelpers.getField(label, "text")) && (y == 500) == onHorizon) return x + "," + y;
        }
        return null;
    }

    @Test
    public void labelsSitWhereTheCameraShowsTheirDirection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrowOverlay overlay = new ArrowOverlay(activity, activity.getWindowManager().getDefaultDisplay());
        SkyRenderer renderer = new SkyRenderer(activity, 60, 45, overlay);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1000, 1000);
        renderer.onDrawFrame(null);
        // Portrait, looking north: the 45 degree field spans the width, the 60 degree one the height.
        // A camera shows a direction a degrees off centre at tan(a) / tan(field / 2) of half the view:
        // 20 degrees east at x = 500 + 439 (less the label's 10 px), 10 degrees up at y = 500 - 153,
        // and 30 degrees up at the top edge.
        assertEquals("929,500", label(overlay, "20°", true));
        assertEquals("500,347", label(overlay, "10°", false));
        assertEquals("500,0", label(overlay, "30°", false));
    }
}
