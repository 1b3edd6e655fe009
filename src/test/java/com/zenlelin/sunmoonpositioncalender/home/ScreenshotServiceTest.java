/*
 * Starts Mediaprojectionservice with a projection result code and a data intent. A dynamic proxy
 * behind a Binder stands in as the IMediaProjection and records every call by method name. With
 * RESULT_OK the service is expected to post a foreground notification, call start on the
 * projection and keep running. With RESULT_CANCELED and no data it is expected to stop itself and
 * start no preview.
 */
package com.zenlelin.sunmoonpositioncalender.home;

import static com.zenlelin.sunmoonpositioncalender.TestSupport.app;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import com.zenlelin.sunmoonpositioncalender.Extra.Mediaprojectionservice;
import com.zenlelin.sunmoonpositioncalender.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.zenlelin.sunmoonpositioncalender.AppTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The screenshot service: Robolectric has no screen to mirror, so no frame reaches the
 * ImageReader; the test covers the service up to the capture it starts.
 */
@RunWith(AppTestRunner.class)
public class ScreenshotServiceTest {

    @Test
    public void serviceGoesForegroundAndStartsTheCapture() {
        List<String> projectionCalls = new ArrayList<>();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    Class<?> type = method.getReturnType();
                    // Returns true for boolean methods, 0 for int ones and null for the rest, so
                    // calls on the projection return without doing real work.
                    return type == boolean.class ? Boolean.TRUE : type == int.class ? 0 : null;
                });
        Binder token = new Binder();
        // attachInterface makes queryLocalInterface on this token return the proxy, so the
        // projection built from the token calls the proxy directly within the process.
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The token is stored under the platform's media-projection extra key inside the data
        // intent's extras.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);

        Mediaprojectionservice service = start(Activity.RESULT_OK, new Intent().putExtras(extras));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The recorded call names are the failure message, so a failing run shows what was
        // actually called.
        assertTrue(projectionCalls.toString(), projectionCalls.contains("start"));
        assertFalse(shadowOf(service).isStoppedBySelf()); // waiting for the frame

        // A refused capture gives no projection: the service stops without a preview.
        service = start(Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(TestSupport.nextStarted());
    }

    private static Mediaprojectionservice start(int resultCode, Intent data) {
        // Builds the start intent the service reads: the result code, the data intent (which may
        // be null) and the origin screen name. It then runs onCreate and onStartCommand with flags
        // 0 and start id 1.
        Intent intent = new Intent(app(), Mediaprojectionservice.class)
                .putExtra("resultcode", resultCode).putExtra("data", data).putExtra("activityname", "sunposition");
        return Robolectric.buildService(Mediaprojectionservice.class, intent).create().startCommand(0, 1).get();
    }
}
