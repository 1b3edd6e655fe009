/*
 * Takes a single screenshot through a media projection: onStartCommand enters the foreground and
 * turns the passed capture result into a projection, startCapture mirrors the screen into an
 * ImageReader, and the first frame is cropped, saved as a PNG and, if saved, opened in
 * Previewactivity. The projection, display and reader live in fields, and stopCapture releases
 * whichever exist and stops the service after a capture, when the projection stops, or when none
 * is granted.
 */
package com.zenlelin.sunmoonpositioncalender.Extra;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.zenlelin.sunmoonpositioncalender.Activities.Previewactivity;
import com.zenlelin.sunmoonpositioncalender.R;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Foreground service that takes one screenshot. The live sun and moon screens start it with the
 * screen capture result ("resultcode", "data") and their own name ("activityname"); the PNG goes
 * to the media store and Previewactivity opens on it, told which screen to return to.
 */
public class Mediaprojectionservice extends Service {

    private static final String CHANNEL_ID = "screencapture";
    /**
     * Distinct from the daily reminder's id 1, so the capture notice does not replace a reminder.
     */
    private static final int NOTIFICATION_ID = 2;

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    private String activityName;
    /**
     * Set once the first image is taken, so later frames from the mirrored display are ignored.
     */
    private boolean captured;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A media projection may only be obtained while the service is in the foreground.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                "Screenshot", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_sun)
                .setContentTitle("Taking screenshot")
                .build();
        startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

        activityName = intent.getStringExtra("activityname");
        // A missing result code defaults to 0, RESULT_CANCELED, for which getMediaProjection
        // returns null and the service stops below.
        int resultCode = intent.getIntExtra("resultcode", 0);
        Intent data = intent.getParcelableExtra("data");
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            // With nothing created yet, this only leaves the foreground and stops the service.
            stopCapture();
            return START_NOT_STICKY;
        }
        startCapture();
        return START_NOT_STICKY;
    }

    private void startCapture() {
        // The projection callback, the image listener and the display all run on the main thread,
        // the same thread as onStartCommand, so the fields are read and changed on one thread
        // only.
        Handler handler = new Handler(Looper.getMainLooper());
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // A callback must be registered before the virtual display is created.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopCapture();
            }
        }, handler);
        // Two buffers let a new frame arrive while one is held; acquireLatestImage discards older
        // ones.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(reader -> onImageAvailable(reader, width, height), handler);
        // The display mirrors the screen at full size and density into the reader's surface, and
        // each frame triggers onImageAvailable.
        virtualDisplay = mediaProjection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
    }

    private void onImageAvailable(ImageReader reader, int width, int height) {
        if (captured) {
            return;
        }
        // The image closes when the block ends; a null image returns before stopCapture, leaving
        // the capture running until a frame arrives.
        try (Image image = reader.acquireLatestImage()) {
            if (image == null) {
                return;
            }
            captured = true;
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int pixelStride = plane.getPixelStride();
            // Rows may be padded past the screen width; the padding is cropped off below.
            int rowPadding = plane.getRowStride() - pixelStride * width;
            Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            // Keeps only the left width by height pixels, dropping the padding columns.
            Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
            Uri uri = saveImage(bitmap);
            if (uri != null) {
                openPreview(uri);
            }
        }
        // Reached whether or not the image was saved, so a failed save still ends the service.
        stopCapture();
    }

    /**
     * Saves the bitmap as a PNG in the media store's pictures. Returns null when it cannot be
     * written.
     */
    private Uri saveImage(Bitmap bitmap) {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "screenshot_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return uri;
        } catch (IOException e) {
            Log.e("Mediaprojectionservice", "saveImage", e);
            // Removes the entry inserted above so no empty image is left in the gallery.
            resolver.delete(uri, null, null);
            return null;
        }
    }

    private void openPreview(Uri uri) {
        Intent preview = new Intent(this, Previewactivity.class);
        // A service has no task of its own, so the activity must start in a new one.
        preview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        preview.putExtra("uri", uri);
        preview.putExtra("activity", activityName);
        startActivity(preview);
    }

    private void stopCapture() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaProjection != null) {
            MediaProjection projection = mediaProjection;
            // Cleared before stop() because stopping fires the onStop callback, which calls
            // stopCapture again; that call then finds nothing left to release.
            mediaProjection = null;
            projection.stop();
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }
}
