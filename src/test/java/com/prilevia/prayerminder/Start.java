package com.prilevia.prayerminder;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;

import com.prilevia.prayerminder.activities.PrayerTimes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Locale;

import static com.prilevia.prayerminder.TestDevice.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric the way a user does, from the launcher intent. The device grants
 * location, gives one fix at -Dlat and -Dlng (its geocoder names the place -Dplace, if given) and
 * lets the clock run past the splash; then this prints what the main screen shows. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        double lat = Double.parseDouble(System.getProperty("lat"));
        double lng = Double.parseDouble(System.getProperty("lng"));
        String place = System.getProperty("place");
        grantLocation();
        if (place != null) {
            Address address = new Address(Locale.getDefault());
            address.setLocality(place);
            DeviceGeocoder.ADDRESSES.add(address);
        }

        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        shadowOf(app().getMainLooper()).idleFor(Duration.ofSeconds(2));
        PrayerTimes main = startNext(PrayerTimes.class);
        fix(lat, lng);

        System.out.println();
        System.out.println(text(main, R.id.locationarea));
        System.out.println(text(main, R.id.date));
        System.out.println(text(main, R.id.calMethodText));
        String[] names = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Sunset", "Maghrib", "Isha"};
        int[] ids = {R.id.fajr, R.id.sunrise, R.id.duhr, R.id.asr, R.id.sunset, R.id.magrib, R.id.isha};
        for (int i = 0; i < ids.length; i++) {
            System.out.printf("%-8s %s%n", names[i], text(main, ids[i]));
        }
    }
}
