/*
 * Robolectric tests for the SearchResult screen, which is opened with an Intent whose "DATA"
 * bundle picks the mode. In MANUALSEARCH mode the bundle carries coordinates and a place name; in
 * LOCATEME mode the screen finds the device through a location fix and a geocoder answer. Each
 * test compares the times shown with expected() for the same day, place, zone and calculation
 * method number. The helpers for this come from TestDevice and PrayerTimesTest. setUp runs before
 * each test, so every screen starts with location granted and the preference singleton
 * initialized.
 */
package com.prilevia.prayerminder.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.prilevia.prayerminder.DeviceGeocoder;
import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.prilevia.prayerminder.TestDevice.*;
import static com.prilevia.prayerminder.activities.PrayerTimesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    @Before
    public void setUp() {
        grantLocation();
        SharedPreferenceSingleTon.getmInstance().initialize(app());
    }

    /**
     * setup() takes the activity through create, start and resume, so the returned screen has
     * already read the bundle and drawn its first day.
     */
    static SearchResult open(Bundle data) {
        Intent intent = new Intent(app(), SearchResult.class).putExtra("DATA", data);
        return Robolectric.buildActivity(SearchResult.class, intent).setup().get();
    }

    @Test
    public void aSearchedPlaceShowsItsTimesAndTheDaysCanBeBrowsed() {
        Bundle data = new Bundle();
        data.putString("TYPE", "MANUALSEARCH");
        // The bundle keys are "lat", "long" and "place"; the screen is expected to show the place
        // text unchanged.
        data.putDouble("lat", 30.0444);
        data.putDouble("long", 31.2357);
        data.putString("place", "Cairo, Egypt");
        SearchResult a = open(data);

        assertEquals("Cairo, Egypt", text(a, R.id.locationarea));
        Calendar day = Calendar.getInstance();
        // The method comes from the place's zone: Egyptian for Africa.
        assertEquals(expected(day, 30.0444, 31.2357, zone("Africa/Cairo", day), 5), shown(a));

        // Goes back one day; the test moves its own Calendar the same way, so the date and times
        // can be checked against it.
        a.findViewById(R.id.leftarrow).performClick();
        day.add(Calendar.DAY_OF_YEAR, -1);
        // The date line is expected in the form "EEE, dd MMM yyyy" in the default locale.
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy").format(day.getTime()), text(a, R.id.date));
        assertEquals(expected(day, 30.0444, 31.2357, zone("Africa/Cairo", day), 5), shown(a));

        a.findViewById(R.id.back).performClick();
        // The back button only finishes the activity, with no other screen expected.
        assertTrue(a.isFinishing());
    }

    @Test
    public void locateMeTakesOneFixAndNamesThePlace() {
        // The geocoder's answer is added before the fix arrives, so it is there when the screen
        // names the position.
        DeviceGeocoder.ADDRESSES.add(address("Oslo", null, 59.91, 10.75));
        Bundle data = new Bundle();
        data.putString("TYPE", "LOCATEME");
        SearchResult a = open(data);
        // Delivers the single location fix the LOCATEME screen waits for; the times below depend
        // on it.
        fix(59.91, 10.75);

        Calendar day = Calendar.getInstance();
        // Method 3 is the one AppUtilTest expects for a Europe/ zone.
        assertEquals(expected(day, 59.91, 10.75, zone("Europe/Oslo", day), 3), shown(a));
        assertEquals("Oslo", text(a, R.id.locationarea));
    }

    @Test
    public void locateMeWaitsForThePermissionAnswerAndEndsWhenLeft() {
        // Fine location starts denied, so the screen has to ask for it instead of locating at
        // once.
        shadowOf(app()).denyPermissions(ACCESS_FINE_LOCATION);
        Bundle data = new Bundle();
        data.putString("TYPE", "LOCATEME");
        ActivityController<SearchResult> screen = Robolectric.buildActivity(SearchResult.class,
                new Intent(app(), SearchResult.class).putExtra("DATA", data)).setup();
        SearchResult a = screen.get();
        // The permission dialog pauses the screen, and its answer comes back to it.
        screen.pause();
        grantLocation();
        // Robolectric shows no dialog, so the grant goes straight to the callback, with request
        // code 1001, while the screen is paused.
        a.onRequestPermissionsResult(1001, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        screen.resume();
        fix(59.91, 10.75);
        // The screen must survive the pause that the permission dialog causes.
        assertFalse(a.isFinishing());
        Calendar day = Calendar.getInstance();
        assertEquals(expected(day, 59.91, 10.75, zone("Europe/Oslo", day), 3), shown(a));

        screen.pause().stop();
        // Leaving the screen, by pause then stop, makes a LOCATEME screen finish itself.
        assertTrue(a.isFinishing());
    }
}
