/*
 * Robolectric tests for the qibla compass screen. They register shadow accelerometer and
 * magnetometer sensors, build the screen, send sensor readings and a location fix, and check the
 * bearing text, dial rotation, dialogs, theme and stored flags. Only the accelerometer is added in
 * setUp. Tests that need the magnetometer add it before building the screen, and the one test that
 * leaves it out checks the missing-sensor notice.
 */
package com.prilevia.prayerminder.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static com.prilevia.prayerminder.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QiblaActivityTest {

    SharedPreferenceSingleTon prefs;
    ShadowSensorManager sensors;
    /**
     * Sensors made by ShadowSensor. They reach the screen only once added to the shadow sensor
     * manager.
     */
    Sensor accelerometer, magnetometer;

    @Before
    public void setUp() {
        grantLocation();
        prefs = SharedPreferenceSingleTon.getmInstance();
        prefs.initialize(app());
        sensors = shadowOf(app().getSystemService(SensorManager.class));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
    }

    /**
     * Sends one three-axis reading from the given sensor to the listeners registered with the
     * shadow manager.
     */
    void feel(Sensor sensor, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build());
    }

    /**
     * Waits until the compass holds a bitmap, then returns its centre pixel. The theme test uses
     * this pixel as a fingerprint of the dial image.
     */
    static int dialColour(ImageView compass) throws InterruptedException {
        waitFor(() -> compass.getDrawable() instanceof BitmapDrawable);
        Bitmap dial = ((BitmapDrawable) compass.getDrawable()).getBitmap();
        return dial.getPixel(dial.getWidth() / 2, dial.getHeight() / 2);
    }

    @Test
    public void theDialPointsToTheQiblaFromTheFixAndTheHeading() {
        sensors.addSensor(magnetometer);
        ActivityController<QiblaActivity> screen = Robolectric.buildActivity(QiblaActivity.class).setup();
        QiblaActivity a = screen.get();
        fix(40.7128, -74.006);
        // New York: 58.5 degrees east of north.
        assertEquals("58.5\u00b0 from North", text(a, R.id.qibladegree));

        // Flat, top to the north, in the Earth's field.
        feel(accelerometer, 0, 0, 9.81f);
        // Gravity along z and a field pointing north and down along y give a heading of 0, so the
        // dial rotation equals the 58.5-degree bearing.
        feel(magnetometer, 0, 22, -42);
        assertEquals(58.5, a.compass.getRotation(), 0.5);
        // Top to the east: the dial turns back by 90 degrees.
        feel(magnetometer, -22, 0, -42);
        // A field along negative x means the top faces east, a heading of 90. The rotation is
        // therefore 58.5 - 90 = -31.5.
        assertEquals(-31.5, a.compass.getRotation(), 0.5);
        // Readings of normal strength raise no alert.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        screen.pause();
        // Pausing removes the activity as a sensor listener.
        assertFalse(sensors.hasListener(a));
    }

    @Test
    public void anAppliedThemeShowsAtOnceAndOnTheNextVisit() throws InterruptedException {
        sensors.addSensor(magnetometer);
        QiblaActivity a = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        int before = dialColour(a.compass);
        Drawable shown = a.compass.getDrawable();
        a.findViewById(R.id.themes).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.themesRecycler);
        list.measure(0, 0);
        // The dialog's list is measured and laid out by hand, so a view holder exists for position
        // 2.
        list.layout(0, 0, 2000, 400);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.apply).performClick();
        // Apply stores theme index 2 at once.
        assertEquals(2, prefs.getTheme());
        // The test polls until the compass drawable changes before sampling it, so the colour read
        // is the new dial's.
        waitFor(() -> a.compass.getDrawable() != shown);
        int applied = dialColour(a.compass);
        assertNotEquals(before, applied);
        picker.findViewById(R.id.ok).performClick();

        QiblaActivity next = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        // A new screen built afterwards shows the same dial colour, taken from the stored theme.
        assertEquals(applied, dialColour(next.compass));
    }

    @Test
    public void withoutAMagneticSensorTheNoticeClosesTheScreen() {
        // No magnetometer is added here. The notice appears and its flag reads 1 while it is open;
        // ok clears the flag and closes the screen.
        QiblaActivity a = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(1, prefs.getWindowinDialogueSensor());
        notice.findViewById(R.id.ok).performClick();
        assertEquals(0, prefs.getWindowinDialogueSensor());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aStrongFieldRaisesTheAlertOnceUntilItIsNormalAgain() {
        sensors.addSensor(magnetometer);
        Robolectric.buildActivity(QiblaActivity.class).setup().get();
        // Two readings with field strengths of about 224 and 233, far above the normal reading
        // below of about 47. The alert is shown once rather than once per reading, and intensity
        // is stored as 1.
        feel(magnetometer, 0, 200, -100);
        feel(magnetometer, 0, 210, -100);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(1, prefs.getIntensity());
        // While the field is still strong, ok leaves the alert open.
        alert.findViewById(R.id.ok).performClick();
        assertTrue(alert.isShowing());

        // A normal reading resets intensity. ok then closes the alert and clears its open flag.
        feel(magnetometer, 0, 22, -42);
        assertEquals(0, prefs.getIntensity());
        alert.findViewById(R.id.ok).performClick();
        assertFalse(alert.isShowing());
        assertEquals(0, prefs.getWindowinDialogue());
    }

    @Test
    public void withLocationOffThePromptOpensTheSettingsOrClosesTheScreen() {
        sensors.addSensor(magnetometer);
        shadowOf(locationManager()).setLocationEnabled(false);
        QiblaActivity a = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        // ok on the location prompt opens the location source settings without closing the first
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        QiblaActivity b = Robolectric.buildActivity(QiblaActivity.class).setup().get();
        // Cancel on the second screen's prompt finishes only that screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(b.isFinishing());
        assertFalse(a.isFinishing());
    }
}
