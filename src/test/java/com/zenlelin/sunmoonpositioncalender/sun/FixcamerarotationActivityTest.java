/*
 * A Robolectric test for the camera rotation screen, which has one back camera registered with
 * ShadowCamera. Each rotation chosen in the dialog must be stored under "degree" in the
 * "rotationdegreeshrad" preferences. The old camera must then be released and a new preview built
 * at that orientation. shownOrientation fires a fake surface change so the preview starts, then
 * reads the orientation given to the camera. The loop walks four choices in a fixed order,
 * checking each time that the radio picked on the previous pass is the one shown checked.
 */
package com.zenlelin.sunmoonpositioncalender.sun;

import com.zenlelin.sunmoonpositioncalender.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.zenlelin.sunmoonpositioncalender.Activities.FixcamerarotationActivity;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import com.zenlelin.sunmoonpositioncalender.sunpathcamera.CameraPreview;

/** The chosen rotation is kept as "degree" and the preview is rebuilt turned by it. */
@RunWith(AppTestRunner.class)
public class FixcamerarotationActivityTest {

    /** The preview now shown, after its surface came up; returns the orientation its camera got. */
    private static int shownOrientation(FixcamerarotationActivity activity) {
        // Exactly one preview must be present; an old preview left beside the new one would fail
        // here.
        FrameLayout container = activity.findViewById(R.id.CameraPreviewmoonpath);
        assertEquals(1, container.getChildCount());
        CameraPreview preview = (CameraPreview) container.getChildAt(0);
        // The camera preview only starts once the surface reports a size, so a 1080×1920 change is
        // emitted before isPreviewing is checked.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(0, 1080, 1920);
        // The camera is read from the activity's private "camera" field.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        return shadowOf(camera).getDisplayOrientation();
    }

    @Test
    public void eachChoiceIsStoredAndRebuildsThePreview() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FixcamerarotationActivity activity = TestSupport.start(FixcamerarotationActivity.class);
        // With nothing stored yet, the preview opens at 90.
        assertEquals(90, shownOrientation(activity));

        // Pairs of radio id and the degree it must store and apply; the last pair returns to the
        // starting value 90.
        int[][] choices = {{R.id.nintydegreeradiobtn, 180}, {R.id.oneeightydegreeeradiobtn, 270},
                {R.id.twosentydegreeradiobtn, 0}, {R.id.zerodegreeradiobtn, 90}};
        // Before any choice, the dialog shows zerodegreeradiobtn checked, matching the default 90;
        // after that, the previous pass's radio.
        int stored = R.id.zerodegreeradiobtn;
        for (int[] choice : choices) {
            activity.findViewById(R.id.rotatecameralayout).performClick();
            Dialog dialog = TestSupport.dialog();
            assertTrue(((RadioButton) dialog.findViewById(stored)).isChecked());
            // The camera in use before the click must end up released and replaced by a different
            // instance.
            Camera before = ReflectionHelpers.getField(activity, "camera");
            dialog.findViewById(choice[0]).performClick();
            // -1 as the default means a missing key fails the check instead of matching a real
            // degree.
            assertEquals(choice[1], activity.getSharedPreferences("rotationdegreeshrad", Context.MODE_PRIVATE).getInt("degree", -1));
            assertTrue(shadowOf(before).isReleased());
            assertNotSame(before, ReflectionHelpers.getField(activity, "camera"));
            assertEquals(choice[1], shownOrientation(activity));
            // Picking a choice also closes the dialog.
            assertTrue(!dialog.isShowing());
            stored = choice[0];
        }
    }
}
