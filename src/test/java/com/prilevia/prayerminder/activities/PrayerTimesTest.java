/*
 * Robolectric tests for the main prayer times screen. They cover the location fix, stored and
 * searched places, day navigation, the drawer items, the tutorial, and the battery and exit
 * prompts. Each test stores settings in the shared preference singleton, builds the screen with
 * start or startAtSavedPlace, and drives it through clicks, dialogs, activity results and fixes.
 * It then compares the seven shown times with what PrayTime computes from the same inputs through
 * expected. The static helpers are also used by PrayerSettingsTest. Every test that expects an
 * AlarmService start turns notifications on first.
 */
package com.prilevia.prayerminder.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.prilevia.prayerminder.DeviceGeocoder;
import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.AlarmService;
import com.prilevia.prayerminder.utils.PrayTime;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.tooltip.Tooltip;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static com.prilevia.prayerminder.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesTest {

    SharedPreferenceSingleTon prefs;

    @Before
    public void setUp() {
        grantLocation();
        prefs = SharedPreferenceSingleTon.getmInstance();
        prefs.initialize(app());
        // The tutorial has its own test.
        prefs.setTutShown("1");
    }

    /**
     * What PrayTime gives for the place with the stored settings, as the screen shows it.
     */
    static ArrayList<String> expected(Calendar day, double lat, double lng, double zoneHours, int method) {
        // Format 1 and high-latitude rule 3 are fixed here to match how the screen is set up in
        // these tests. zoneHours is the offset east of UTC in hours, for example 5 for Karachi.
        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat(1);
        prayTime.setCalcMethod(method);
        prayTime.setAdjustHighLats(3);
        return prayTime.getPrayerTimes(day, lat, lng, zoneHours);
    }

    /**
     * Reads the seven time views in the order of PrayTime's list, asserting each one is visible. A
     * hidden row therefore fails here instead of comparing stale text.
     */
    static ArrayList<String> shown(Activity a) {
        ArrayList<String> times = new ArrayList<>();
        for (int id : new int[]{R.id.fajr, R.id.sunrise, R.id.duhr, R.id.asr, R.id.sunset, R.id.magrib, R.id.isha}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
            times.add(text(a, id));
        }
        return times;
    }

    static PrayerTimes start() {
        return Robolectric.buildActivity(PrayerTimes.class).setup().get();
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(ConnectivityManager.class);
        // Changes only the connection status the screen reads from the active network info; the
        // network itself stays present.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(online);
    }

    static Address address(String locality, String admin, double lat, double lng) {
        // Fills only the fields the tests rely on. The locality and admin area make labels such as
        // "Karachi, Sindh", and the coordinates are the place's position.
        Address address = new Address(Locale.US);
        address.setLocality(locality);
        address.setAdminArea(admin);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    @Test
    public void currentLocationShowsTheTimesMethodAndPlaceAndRebuildsAlarms() {
        prefs.setNotifyPrayers(1);
        // Adds to the static address list on DeviceGeocoder, so the place label checked below
        // comes from this address.
        DeviceGeocoder.ADDRESSES.add(address("Karachi", "Sindh", 24.8607, 67.0011));
        PrayerTimes a = start();
        fix(24.8607, 67.0011);

        assertEquals("24.8607", prefs.getLatitude());
        assertEquals("67.0011", prefs.getLongitude());
        // With current location on, the fix also sets the calculation method, which becomes 1
        // here.
        assertEquals(1, prefs.getcalculationMethod());
        assertEquals("University of Islamic Sciences, Karachi ( Calculation Method )", text(a, R.id.calMethodText));
        // Karachi has no daylight saving, so a fixed 5-hour zone holds on any day.
        assertEquals(expected(Calendar.getInstance(), 24.8607, 67.0011, 5, 1), shown(a));
        assertEquals("Karachi, Sindh", text(a, R.id.locationarea));
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void offlineTheFixShowsTheOfflineText() {
        // Going offline before the build makes the label show the offline text. The fix still
        // updates the method, to 3.
        setOnline(false);
        PrayerTimes a = start();
        fix(51.5074, -0.1278);
        assertEquals(3, prefs.getcalculationMethod());
        assertEquals("Offline : Turn on internet for changing location", text(a, R.id.locationarea));
    }

    @Test
    public void savedPlaceUsesTheStoredPlaceAndMethod() {
        // With current location off, the stored coordinates, place name and method are used as
        // they are.
        prefs.setUseCurrentLocation(false);
        prefs.setLatitude("21.4225");
        prefs.setLongitude("39.8262");
        prefs.setcurrentPlace("Makkah");
        prefs.setcalculationMethod(4);
        PrayerTimes a = start();

        assertEquals("Makkah", text(a, R.id.locationarea));
        assertEquals(expected(Calendar.getInstance(), 21.4225, 39.8262, 3, 4), shown(a));
        assertEquals("Umm al-Qura, Makkah ( Calculation Method )", text(a, R.id.calMethodText));
    }

    @Test
    public void arrowsSwipesAndTheDatePickerChangeTheDay() {
        prefs.setUseCurrentLocation(false);
        prefs.setLatitude("40.7128");
        prefs.setLongitude("-74.006");
        PrayerTimes a = start();
        Calendar day = Calendar.getInstance();
        // The date label is compared against this pattern in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy");

        a.findViewById(R.id.rightarrow).performClick();
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(format.format(day.getTime()), text(a, R.id.date));
        // New York keeps daylight saving, so the zone is worked out for the day itself. Method 2
        // is the value fresh preferences hold.
        assertEquals(expected(day, 40.7128, -74.006, zone("America/New_York", day), 2), shown(a));

        // A swipe from right to left on the times card steps forward too.
        View card = a.findViewById(R.id.prayertimeswrapper);
        // Down at x=400 and up at x=50 ten milliseconds later: a 350-pixel move to the left, which
        // the card treats as the next day.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 50, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 60, 0));
        day.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(format.format(day.getTime()), text(a, R.id.date));

        a.findViewById(R.id.leftarrow).performClick();
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(format.format(day.getTime()), text(a, R.id.date));

        // The calendar icon opens the picker; the date picked there is shown with its times.
        a.findViewById(R.id.calendaricon).performClick();
        idle();
        // The picker is looked up in the framework fragment manager by its tag, after one idle
        // pass lets the show complete.
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Select a Date");
        // Selecting 21 June 2025 and then pressing OK delivers the date the same way a user would.
        picker.onDayOfMonthSelected(2025, Calendar.JUNE, 21);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        idle();
        day.set(2025, Calendar.JUNE, 21);
        assertEquals(format.format(day.getTime()), text(a, R.id.date));
        // -4 is New York's summer offset, which applies on 21 June, so a fixed value works for
        // this date.
        assertEquals(expected(day, 40.7128, -74.006, -4, 2), shown(a));
    }

    /**
     * Offset at that instant in hours, with daylight saving included. For example, London in July
     * gives 3600000 ms / 3600000.0 = 1.0, and in January 0.0.
     */
    static double zone(String id, Calendar day) {
        return TimeZone.getTimeZone(id).getOffset(day.getTimeInMillis()) / 3600000.0;
    }

    /**
     * Clicks an item in the most recently shown dialog, lets the main looper run, and returns that
     * dialog. Calling it twice clicks in whichever dialog is newest each time, which may be a
     * second sheet.
     */
    static Dialog sheet(int item) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(item).performClick();
        idle();
        return sheet;
    }

    @Test
    public void locateMeViewsOrSavesTheCurrentLocation() {
        prefs.setUseCurrentLocation(false);
        prefs.setNotifyPrayers(1);
        PrayerTimes a = start();
        // The place area opens a sheet. m1 and then m1 again leads, through a second sheet, to the
        // search result screen with type LOCATEME.
        a.findViewById(R.id.locArea).performClick();
        sheet(R.id.m1);
        sheet(R.id.m1);
        Intent search = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), search.getComponent().getClassName());
        assertEquals("LOCATEME", search.getBundleExtra("DATA").getString("TYPE"));

        a.findViewById(R.id.locArea).performClick();
        sheet(R.id.m1);
        // m1 and then m2 saves the current location instead. After the fix, current location is
        // on, the coordinates are stored, the method becomes 5 and alarms are rebuilt.
        sheet(R.id.m2);
        fix(30.0444, 31.2357);
        assertTrue(prefs.getUseCurrentLocation());
        assertEquals("30.0444", prefs.getLatitude());
        assertEquals(5, prefs.getcalculationMethod());
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aSearchedPlaceCanBeViewedOrSavedAsTheDefault() {
        PrayerTimes a = start();
        fix(51.5074, -0.1278);
        a.findViewById(R.id.locArea).performClick();
        sheet(R.id.m2);
        // m2 starts the place search for a result. Its intent is used both to build the search
        // screen and to route the result back.
        Intent searchIntent = shadowOf(a).getNextStartedActivityForResult().intent;

        // The search screen looks the typed place up and hands the chosen one back.
        Address tokyo = address("Tokyo", "Tokyo", 35.6762, 139.6503);
        tokyo.setFeatureName("Tokyo");
        tokyo.setAddressLine(0, "Tokyo, Japan");
        DeviceGeocoder.ADDRESSES.add(tokyo);
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, searchIntent).setup().get();
        ViewGroup screen = (ViewGroup) search.findViewById(android.R.id.content);
        // The search form is reached by position: child 0 is the text field, child 1 the search
        // button and child 3 the results list. A different child order would break these casts.
        ViewGroup form = (ViewGroup) screen.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Tokyo");
        form.getChildAt(1).performClick();
        ListView results = (ListView) form.getChildAt(3);
        // Clicking the first result sets RESULT_OK with the chosen place, which is then handed to
        // the times screen.
        results.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(a).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle();

        // After a result, the sheet offers the place. m1 opens the search result screen with type
        // MANUALSEARCH, the latitude and the address line.
        sheet(R.id.m1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchResult.class.getName(), view.getComponent().getClassName());
        assertEquals("MANUALSEARCH", view.getBundleExtra("DATA").getString("TYPE"));
        assertEquals(35.6762, view.getBundleExtra("DATA").getDouble("lat"), 0);
        assertEquals("Tokyo, Japan", view.getBundleExtra("DATA").getString("place"));

        // The same result is delivered again to bring the sheet back, this time to save with m2.
        shadowOf(a).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle();
        prefs.setNotifyPrayers(1);
        while (shadowOf(app()).getNextStartedService() != null) ;
        sheet(R.id.m2);
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertFalse(prefs.getUseCurrentLocation());
        assertEquals("35.6762", prefs.getLatitude());
        assertEquals("Tokyo, Japan", prefs.getcurrentPlace());
        assertEquals("Tokyo, Japan", text(a, R.id.locationarea));
        // Tokyo keeps no daylight saving, so a fixed 9-hour zone holds. The saved place's address
        // line becomes both the stored name and the label.
        assertEquals(expected(Calendar.getInstance(), 35.6762, 139.6503, 9, 1), shown(a));
    }

    @Test
    public void offlineTheSearchSaysSo() {
        PrayerTimes a = start();
        setOnline(false);
        a.findViewById(R.id.locArea).performClick();
        sheet(R.id.m2);
        // Offline, m2 starts no search and a snackbar beginning with "Offline" is shown instead.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertTrue(text(a, R.id.snackbar_text).startsWith("Offline"));
    }

    @Test
    public void withLocationOffThePromptOpensTheSettingsAndTheFixThenArrives() {
        // With location services off at start, a prompt appears. Its ok button closes the prompt
        // and opens the location source settings.
        shadowOf(locationManager()).setLocationEnabled(false);
        PrayerTimes a = start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.ok).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        // Turning location back on and delivering a fix fills in the times on the same screen,
        // which stayed open.
        shadowOf(locationManager()).setLocationEnabled(true);
        fix(51.5074, -0.1278);
        assertEquals(expected(Calendar.getInstance(), 51.5074, -0.1278, zone("Europe/London", Calendar.getInstance()), 3), shown(a));

        shadowOf(locationManager()).setLocationEnabled(false);
        PrayerTimes b = start();
        // Cancel on the same prompt finishes the screen instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(b.isFinishing());
    }

    /**
     * Stores the coordinates that these tests pair with the Europe/London zone, turns current
     * location off and builds the screen. It takes the singleton itself, so static callers in
     * other test classes can use it.
     */
    static PrayerTimes startAtSavedPlace() {
        SharedPreferenceSingleTon prefs = SharedPreferenceSingleTon.getmInstance();
        prefs.setUseCurrentLocation(false);
        prefs.setLatitude("51.5074");
        prefs.setLongitude("-0.1278");
        return start();
    }

    @Test
    public void withoutLocationPermissionTheSavedPlaceIsShownAndSettingsRecompute() {
        // Without the fine location permission, the screen still shows the saved place's times
        // using whatever method is stored.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrayerTimes a = startAtSavedPlace();
        Calendar day = Calendar.getInstance();
        assertEquals(expected(day, 51.5074, -0.1278, zone("Europe/London", day), prefs.getcalculationMethod()), shown(a));

        a.findViewById(R.id.settings).performClick();
        prefs.setcalculationMethod(4);
        // The method is changed in the preferences by hand, and result 777 is fed back with no
        // data. The screen must re-read the preferences to show method 4's times.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 777, null);
        assertEquals(expected(day, 51.5074, -0.1278, zone("Europe/London", day), 4), shown(a));
    }

    @Test
    public void aSearchedPlaceWithNoAddressIsSavedUnderItsName() {
        PrayerTimes a = startAtSavedPlace();
        a.findViewById(R.id.locArea).performClick();
        sheet(R.id.m2);
        Intent search = shadowOf(a).getNextStartedActivityForResult().intent;
        // A result carrying only name, lat and lng extras, with no address line.
        Intent chosen = new Intent().putExtra("name", "Tokyo").putExtra("lat", 35.6762).putExtra("lng", 139.6503);
        shadowOf(a).receiveResult(search, Activity.RESULT_OK, chosen);
        idle();
        // Saving this result stores and shows the name itself as the place.
        sheet(R.id.m2);
        assertEquals("Tokyo", prefs.getcurrentPlace());
        assertEquals("Tokyo", text(a, R.id.locationarea));
        assertEquals("35.6762", prefs.getLatitude());
    }

    @Test
    public void drawerItemsOpenAboutFaqShareOtherAppsDonateAndQibla() {
        PrayerTimes a = startAtSavedPlace();
        a.findViewById(R.id.aboutmenu).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // The about dialog's title is checked word for word, and ok dismisses it.
        assertEquals("Prayer Minder 1.0", ((TextView) about.findViewById(R.id.title)).getText().toString());
        about.findViewById(R.id.ok).performClick();
        assertFalse(about.isShowing());

        a.findViewById(R.id.faamenu).performClick();
        Faq faq = startNext(Faq.class);
        faq.findViewById(R.id.back).performClick();
        assertTrue(faq.isFinishing());

        a.findViewById(R.id.sharemenu).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app link string followed by the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(a.getString(R.string.applink) + "com.prilevia.prayerminder"));

        a.findViewById(R.id.otherApps).performClick();
        // The other-apps and donate items each start an activity whose data string is the matching
        // string resource.
        assertEquals(a.getString(R.string.otherApps), shadowOf(app()).getNextStartedActivity().getDataString());
        a.findViewById(R.id.donate).performClick();
        assertEquals(a.getString(R.string.donateurl), shadowOf(app()).getNextStartedActivity().getDataString());
        a.findViewById(R.id.qiblafinder).performClick();
        assertEquals(QiblaActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTutorialShowsFourTipsInTurnAndCanBeShownAgain() {
        prefs.setTutShown("0");
        PrayerTimes a = startAtSavedPlace();
        idle();
        // While the tutorial runs, the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, a.drawerLayout.getDrawerLockMode(Gravity.LEFT));
        // Each tip, closed, brings the next; only a tip on screen can close.
        a.tooltip1.dismiss();
        idle();
        a.tooltip2.dismiss();
        idle();
        a.tooltip3.dismiss();
        idle();
        // After three tips the flag still reads "0". Only closing the fourth stores "1" and
        // unlocks the drawer.
        assertEquals("0", prefs.getTutShown());
        a.tooltip4.dismiss();
        assertEquals("1", prefs.getTutShown());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, a.drawerLayout.getDrawerLockMode(Gravity.LEFT));

        Tooltip first = a.tooltip1;
        // The tutorial menu item starts the tips again with new tooltip objects and resets the
        // flag to "0".
        a.findViewById(R.id.tutorial).performClick();
        idle();
        assertNotSame(first, a.tooltip1);
        assertEquals("0", prefs.getTutShown());
    }

    @Test
    public void notExemptFromBatteryOptimisationTheAlertOffersTheExemption() {
        PrayerTimes a = startAtSavedPlace();
        // When the app is not exempt from battery optimisation, an alert shows at start. Its ok
        // button requests the exemption for this package.
        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(R.id.ok).performClick();
        Intent exemption = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, exemption.getAction());
        assertEquals("package:com.prilevia.prayerminder", exemption.getDataString());

        // Clears the dialog record, so the null check below sees only dialogs from the second
        // start.
        ShadowDialog.reset();
        PowerManager power = app().getSystemService(PowerManager.class);
        shadowOf(power).setIgnoringBatteryOptimizations("com.prilevia.prayerminder", true);
        startAtSavedPlace();
        // Once the app is exempt, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backAsksBeforeClosing() {
        PrayerTimes a = startAtSavedPlace();
        a.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back shows an exit dialog. Its negative button closes the dialog and keeps the screen
        // open.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // A second back builds a new dialog instead of reshowing the first, and its positive
        // button finishes the screen.
        assertNotSame(exit, again);
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }
}
