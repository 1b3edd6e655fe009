/*
 * Starts Previewactivity with a content URI and the name of the screen it came from, and serves a
 * small PNG for that URI through the shadow content resolver. One test checks that the image
 * loads, that the share chooser carries the URI as an image stream, and how the delete dialog's No
 * and Yes buttons behave. The other test checks that back returns to the screen named in the
 * intent, and that the preview stays open when the name is unknown.
 */
package com.zenlelin.sunmoonpositioncalender.home;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.app;
import static com.zenlelin.sunmoonpositioncalender.TestSupport.dialog;
import static com.zenlelin.sunmoonpositioncalender.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.zenlelin.sunmoonpositioncalender.Activities.Moonpositionactivity;
import com.zenlelin.sunmoonpositioncalender.Activities.Previewactivity;
import com.zenlelin.sunmoonpositioncalender.Activities.Sunpositionactivity;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The screenshot preview. */
@RunWith(AppTestRunner.class)
public class PreviewTest {
    // Robolectric's ImageDecoder cannot read a media store file, so the PNG is served as a stream.
    private final Uri image = Uri.parse("content://com.zenlelin.sunmoonpositioncalender.test/shot.png");

    @Before
    public void servePng() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 ARGB bitmap compressed to PNG at quality 100. The bytes stay in png and each open
        // gets a fresh stream over them, so the image can be read more than once.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    @Test
    public void showsSharesAndDeletesThenReturns() {
        Previewactivity preview = open("sunposition");
        assertNotNull(((ImageView) preview.findViewById(R.id.previewimg)).getDrawable());

        preview.findViewById(R.id.sharepreviewbtn).performClick();
        // The started intent is a chooser; its EXTRA_INTENT holds the send intent checked below.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", share.getType());

        // "No" keeps the image; "Yes" deletes it and returns to the sun screen.
        preview.findViewById(R.id.deletepreviewbtn).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        // After No, nothing has been deleted through the resolver.
        assertTrue(shadowOf(app().getContentResolver()).getDeletedUris().isEmpty());
        preview.findViewById(R.id.deletepreviewbtn).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Yes deletes exactly this URI and then starts the sun screen, because the preview was
        // opened from "sunposition".
        assertEquals(image, shadowOf(app().getContentResolver()).getDeletedUris().get(0));
        assertEquals(Sunpositionactivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(preview.isFinishing());
        assertEquals("Delete Successfully", TestSupport.toast());
    }

    @Test
    public void backReturnsToTheNamedScreen() {
        Previewactivity preview = open("moonposition");
        preview.findViewById(R.id.back_btnpreview).performClick();
        // Opened from "moonposition", back starts the moon screen and finishes the preview.
        assertEquals(Moonpositionactivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(preview.isFinishing());

        // An unknown name leaves the preview open.
        preview = open("elsewhere");
        preview.findViewById(R.id.back_btnpreview).performClick();
        assertFalse(preview.isFinishing());
    }

    private Previewactivity open(String from) {
        // The URI goes under "uri" and the origin screen name under "activity"; back and delete
        // choose their target from that name.
        Intent intent = new Intent(app(), Previewactivity.class).putExtra("uri", image).putExtra("activity", from);
        return TestSupport.start(Previewactivity.class, intent);
    }
}
