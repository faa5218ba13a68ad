/*
 * Robolectric tests for the launcher screen. launch() first checks that the package's launch
 * intent names Splash. It then builds the screen and runs the main looper 2000 ms ahead, so the
 * step that is delayed after the logo has happened before the tests look at what Splash asked for
 * or started. When both location permissions are granted, Splash starts PrayerTimes and finishes.
 * When they are denied, it shows a toast and finishes without PrayerTimes.
 */
package com.prilevia.prayerminder.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.prilevia.prayerminder.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    static Splash launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        // idleFor runs every task posted on the main looper up to 2000 ms ahead; the permission
        // request is only expected after that.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return splash;
    }

    @Test
    public void afterTheLogoItAsksForLocationAndOpensTheTimesWhenGranted() {
        Splash splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Both coarse and fine location are requested in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        grantLocation();
        // Robolectric shows no dialog, so the answer is handed to the callback with the request's
        // own code.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(PrayerTimes.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // With the permission already there, nothing is asked.
        Splash again = launch();
        // A second launch asks nothing, because the first test already granted location through
        // grantLocation().
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(PrayerTimes.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedLocationClosesTheApp() {
        Splash splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Need your location for this app", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Drains every activity intent that was started. An intent with no component counts as
        // null, so it can never match PrayerTimes.
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNotEquals(PrayerTimes.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }
}
