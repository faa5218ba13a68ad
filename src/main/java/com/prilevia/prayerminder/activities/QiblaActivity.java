/*
 * Combines one location fix with live accelerometer and magnetometer readings to point a dial at
 * the Qibla. onCreate loads the stored dial image, shows alerts when there is no magnetometer or
 * when location settings need changing, and requests a single fix. onLocationUpdated turns that
 * fix into qiblaBearing through getQiblaBearing. onResume and onPause register and drop the sensor
 * listener, and onSensorChanged turns the dial only once both sensor vectors and the bearing
 * exist. Alert state lives in flags on the shared preference singleton, which onCreate and
 * checkFieldStrength set and read.
 */
package com.prilevia.prayerminder.activities;

import android.content.Context;
import android.content.IntentSender;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.dialogues.HighSensitivityAlertDialogue;
import com.prilevia.prayerminder.dialogues.LocationSettingsDialogue;
import com.prilevia.prayerminder.dialogues.SensorDialogue;
import com.prilevia.prayerminder.dialogues.ThemesDialogue;
import com.prilevia.prayerminder.utils.AppUtil;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.ResolvableApiException;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.Locale;

/**
 * Compass toward the Kaaba. The dial is the stored DialTheme and turns with the device's heading,
 * so that its top points to the Qibla.
 */
public class QiblaActivity extends AppCompatActivity implements SensorEventListener, OnLocationUpdatedListener {

    /**
     * The Kaaba's coordinates in degrees, the target of every bearing that getQiblaBearing
     * computes.
     */
    private static final double KAABA_LAT = 21.4225, KAABA_LNG = 39.8262;
    /**
     * Request code under which the result of the location-settings prompt comes back.
     */
    private static final int REQUEST_CHECK_SETTINGS = 125;
    /**
     * The Earth's field is 25 to 65 microtesla; well above that, a magnet or metal is near.
     */
    private static final float HIGH_FIELD = 120f;

    ImageView compass, themes, back;
    TextView qiblaDegree;
    SharedPreferenceSingleTon preferenceSingleTon;
    SensorManager sensorManager;
    Sensor accelerometer, magnetometer;
    /**
     * Latest raw accelerometer and magnetometer vectors; each stays null until its sensor first
     * reports, and onSensorChanged waits for both.
     */
    float[] gravity, geomagnetic;
    /**
     * Degrees clockwise from north; stays NaN until the location fix arrives.
     */
    double qiblaBearing = Double.NaN;
    LocationSettingsDialogue locationSettingsDialogue = new LocationSettingsDialogue();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qibla);
        FlurryAgent.logEvent("Qibla Page");

        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        // Initialised with this activity before any of the flags below is written.
        preferenceSingleTon.initialize(this);
        // No alert is on screen when the screen opens.
        preferenceSingleTon.setWindowinDialogue(0);
        preferenceSingleTon.setWindowinDialogueSensor(0);

        compass = findViewById(R.id.compass);
        qiblaDegree = findViewById(R.id.qibladegree);
        // The stored theme is used as an index into AppUtil.getThemes(), and the drawable of that
        // entry is loaded into the dial.
        Picasso.with(this).load(AppUtil.getThemes().get(preferenceSingleTon.getTheme()).getTheme()).into(compass);

        themes = findViewById(R.id.themes);
        themes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ThemesDialogue().showDialog(QiblaActivity.this, compass);
            }
        });
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Without a magnetometer no heading can be computed: the sensor flag is raised, its alert
        // is shown, and onResume never registers listeners.
        if (magnetometer == null) {
            preferenceSingleTon.setWindowinDialogueSensor(1);
            new SensorDialogue().showDialog(this);
        }

        // A non-null exception means the location settings need changing, and the dialog is handed
        // it so that it can be resolved; the fix is requested either way.
        ResolvableApiException locationOff = AppUtil.getLocationSettingsException(this);
        if (locationOff != null) {
            locationSettingsDialogue.showDialog(this, locationOff);
        }
        // oneFix delivers a single location to onLocationUpdated, so the bearing is worked out
        // once per opening of the screen.
        SmartLocation.with(this).location().oneFix().start(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are registered only when the magnetometer exists; SENSOR_DELAY_UI gives
        // updates at a rate suited to redrawing the dial.
        if (magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes this listener from every sensor while the screen is hidden; onResume registers
        // it again.
        sensorManager.unregisterListener(this);
    }

    public void showLocationSettingsDialogue(QiblaActivity callback, Exception exception) {
        try {
            ResolvableApiException resolvable = (ResolvableApiException) exception;
            // Starting the resolution shows the system's prompt to change the settings.
            resolvable.startResolutionForResult(QiblaActivity.this, REQUEST_CHECK_SETTINGS);
        } catch (IntentSender.SendIntentException e1) {
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (location != null) {
            // Once this is set, qiblaBearing is no longer NaN and onSensorChanged starts turning
            // the dial.
            qiblaBearing = getQiblaBearing(location.getLatitude(), location.getLongitude());
            // Locale.US keeps a dot as the decimal mark, giving for example "58.5° from North".
            qiblaDegree.setText(String.format(Locale.US, "%.1f\u00b0 from North", qiblaBearing));
            FlurryAgent.logEvent("Qibla Direction Found");
        }
    }

    /**
     * The great-circle initial bearing from the place to the Kaaba, in degrees clockwise from
     * north.
     */
    static double getQiblaBearing(double lat, double lng) {
        double phi = Math.toRadians(lat), phiK = Math.toRadians(KAABA_LAT);
        double deltaLambda = Math.toRadians(KAABA_LNG - lng);
        // For lat 0 and lng 0, deltaLambda is 39.83°, y = 0.640 × 0.931 = 0.596 and x = sin 21.42°
        // = 0.365, so the bearing is atan2(0.596, 0.365) ≈ 58.5°.
        double y = Math.sin(deltaLambda) * Math.cos(phiK);
        double x = Math.cos(phi) * Math.sin(phiK) - Math.sin(phi) * Math.cos(phiK) * Math.cos(deltaLambda);
        // atan2 gives -180 to 180; adding 360 and taking the remainder maps this to 0 to 360, so
        // -90 becomes 270.
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // A copy is kept because the platform may reuse the event and its values array after
            // the callback returns.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
            checkFieldStrength();
        }
        // The dial does not turn until both vectors exist and the location has produced a bearing.
        if (gravity == null || geomagnetic == null || Double.isNaN(qiblaBearing)) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false when the readings cannot give an orientation, for
        // example in free fall, and the dial is then left where it is.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // orientation[0] is the azimuth in radians, so heading runs from -180 to 180; a
            // bearing of 58.5 with a heading of 30 turns the dial by 28.5 degrees.
            double heading = Math.toDegrees(orientation[0]);
            // Turning the dial against the heading keeps its top on the Qibla.
            compass.setRotation((float) (qiblaBearing - heading));
        }
    }

    /**
     * Shows the strong-field alert once while it is up, and lets its OK close it when the field is
     * normal again.
     */
    private void checkFieldStrength() {
        // Magnitude of the field vector in microtesla; for example (30, 0, 40) gives 50, a normal
        // reading.
        double strength = Math.sqrt(geomagnetic[0] * geomagnetic[0] + geomagnetic[1] * geomagnetic[1] + geomagnetic[2] * geomagnetic[2]);
        if (strength > HIGH_FIELD) {
            // Intensity 1 marks the field as strong for as long as readings stay above HIGH_FIELD.
            preferenceSingleTon.setIntensity(1);
            // Only the first strong reading opens a dialog, because nothing in this class sets the
            // flag back to 0 after onCreate.
            if (preferenceSingleTon.getWindowinDialogue() == 0) {
                preferenceSingleTon.setWindowinDialogue(1);
                new HighSensitivityAlertDialogue().showDialog(this);
            }
        } else if (preferenceSingleTon.getIntensity() == 1) {
            preferenceSingleTon.setIntensity(0);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
