/*
 * Plays a splash animation for two seconds and then opens PrayerTimes. On Android 6.0 and later it
 * first makes sure location permission is held, asking for it if needed; older versions go
 * straight on. The delayed step runs through the activity's Handler, which onDestroy clears. A
 * granted permission leads to PrayerTimes, and a denial closes the splash with a toast. Each step
 * logs a named Flurry event.
 */
package com.prilevia.prayerminder.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.AppUtil;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.flurry.android.FlurryAgent;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class Splash extends AppCompatActivity {
    ImageView moon;
    TextView appName;
    private static final int PERMISSION_LOCATION_REQUEST_CODE = 124;
    /**
     * Created on the main thread, so the delayed step runs there; kept as a field so onDestroy can
     * remove it.
     */
    Handler handler = new Handler();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FlurryAgent.onStartSession(getApplicationContext());
        FlurryAgent.logEvent("Splash Screen");
        startAnimation();
        // Waits 2000 ms, letting the animations play, before checking permission.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runtime permissions exist only from Android 6.0 (API 23), so older versions skip
                // the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                } else {
                    startIntent();
                }
            }
        }, 2000);
    }

    /**
     * A splash that is closed or recreated before the delay ends does not move on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    private void checkPermission() {
        if (!AppUtil.checkLocationPermission(Splash.this)) {
            requestLocationPermissionIfNeeded();
        } else {
            startIntent();
        }
    }


    private void startAnimation() {
        YoYo.with(Techniques.FadeIn)
                .duration(1900)
                .repeat(0)
                .playOn(findViewById(R.id.moon));
        YoYo.with(Techniques.FadeInUp)
                .duration(1000)
                .repeat(0)
                .playOn(findViewById(R.id.appname));
    }


    private void requestLocationPermissionIfNeeded() {
        FlurryAgent.logEvent("requestLocationPermissionIfNeeded");
        // Checks again, so the dialog is shown only while permission is still missing.
        if (!AppUtil.checkLocationPermission(Splash.this)) {
            FlurryAgent.logEvent("Location Permission Needed");
            // Asks for coarse and fine location together in one dialog.
            ActivityCompat.requestPermissions(Splash.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == PERMISSION_LOCATION_REQUEST_CODE) {
            // Only the first entry, coarse location, is checked, so granting that alone is enough
            // to continue.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("GRANTED", "GRANTED PERMISSION");
                FlurryAgent.logEvent("Location Permission Provided");

                startIntent();
            } else {
                FlurryAgent.logEvent("Location Permission Rejected");
                Toast.makeText(this, "Need your location for this app", Toast.LENGTH_SHORT).show();
                // A denial closes the splash after a short toast, without opening the main screen.
                finish();
            }
        }
    }

    private void startIntent() {
        FlurryAgent.logEvent("Going to PrayerTimes");
        startActivity(new Intent(Splash.this, PrayerTimes.class));
        // The splash is finished so that Back from PrayerTimes does not return to it.
        finish();
    }
}
