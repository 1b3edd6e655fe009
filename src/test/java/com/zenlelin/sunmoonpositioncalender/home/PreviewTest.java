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
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.zenlelin.sunmoonpositioncalender.Activities.Moonpositionactivity;
import com.zenlelin.sunmoonpositioncalender.Activities.Previewactivity;
import com.zenlelin.sunmoonpositioncalender.Activities.Sunpositionactivity;
import com.zenlelin.sunmoonpositioncalender.R;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;

/** Job 7: the screenshot preview. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private Uri image;

    /** A PNG saved in the media store, as the screenshot service saves it. */
    @Before
    public void saveImage() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        image = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app().getContentResolver().openOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void showsSharesAndDeletesThenReturns() {
        Previewactivity preview = open("sunposition");
        assertNotNull(((ImageView) preview.findViewById(R.id.previewimg)).getDrawable());

        preview.findViewById(R.id.sharepreviewbtn).performClick();
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", share.getType());

        // "No" keeps the image; "Yes" deletes it and returns to the sun screen.
        preview.findViewById(R.id.deletepreviewbtn).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, rows());
        preview.findViewById(R.id.deletepreviewbtn).performClick();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0, rows());
        assertEquals(Sunpositionactivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(preview.isFinishing());
        assertEquals("Delete Successfully", TestSupport.toast());
    }

    @Test
    public void backReturnsToTheNamedScreen() {
        Previewactivity preview = open("moonposition");
        preview.findViewById(R.id.back_btnpreview).performClick();
        assertEquals(Moonpositionactivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(preview.isFinishing());

        // An unknown name leaves the preview open.
        preview = open("elsewhere");
        preview.findViewById(R.id.back_btnpreview).performClick();
        assertFalse(preview.isFinishing());
    }

    private int rows() {
        try (Cursor cursor = app().getContentResolver().query(image, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    private Previewactivity open(String from) {
        Intent intent = new Intent(app(), Previewactivity.class).putExtra("uri", image).putExtra("activity", from);
        return TestSupport.start(Previewactivity.class, intent);
    }
}
