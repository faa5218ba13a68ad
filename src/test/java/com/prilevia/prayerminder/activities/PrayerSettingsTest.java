/*
 * Robolectric tests for the calculation settings screen. The tests change the spinners, the
 * adjustment switch and the per-prayer plus buttons, then click save, reset, cancel or back. They
 * check the stored preferences, the result code and, for save, the times screen that opened the
 * settings. The first test builds the settings screen from the intent the times screen started and
 * feeds the result back, so it covers the round trip. It reuses startAtSavedPlace, shown and zone
 * from PrayerTimesTest.
 */
package com.prilevia.prayerminder.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.AlarmService;
import com.prilevia.prayerminder.utils.PrayTime;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import static com.prilevia.prayerminder.TestDevice.*;
import static com.prilevia.prayerminder.activities.PrayerTimesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrayerSettingsTest {

    SharedPreferenceSingleTon prefs;

    @Before
    public void setUp() {
        grantLocation();
        prefs = SharedPreferenceSingleTon.getmInstance();
        prefs.initialize(app());
        // Marks the tutorial as seen, so the times screen built in the first test starts without
        // its tips.
        prefs.setTutShown("1");
    }

    /**
     * Clicks the third child of the given row the given number of times. Each click raises that
     * prayer's stored adjustment by one, as the "3" and "1" checks below show.
     */
    static void plus(PrayerSettings s, int id, int times) {
        for (int i = 0; i < times; i++) {
            ((ViewGroup) s.findViewById(id)).getChildAt(2).performClick();
        }
    }

    @Test
    public void savedSettingsComeBackToTheTimesScreen() {
        prefs.setNotifyPrayers(1);
        // Current location is off here, so the times screen uses the coordinates that
        // startAtSavedPlace stores.
        PrayerTimes times = startAtSavedPlace();
        times.findViewById(R.id.calMethodText).performClick();
        // Clicking the method text starts the settings screen for a result. The same intent is
        // used to build that screen and, later, to route its result back.
        Intent settingsIntent = shadowOf(times).getNextStartedActivityForResult().intent;
        PrayerSettings s = Robolectric.buildActivity(PrayerSettings.class, settingsIntent).setup().get();

        ((MaterialSpinner) s.findViewById(R.id.methodspinner)).setSelectedIndex(5);
        ((MaterialSpinner) s.findViewById(R.id.juristicspinner)).setSelectedIndex(1);
        ((MaterialSpinner) s.findViewById(R.id.highlatspinner)).setSelectedIndex(1);
        ((SwitchButton) s.findViewById(R.id.adjust)).setChecked(true);
        assertEquals(View.VISIBLE, s.findViewById(R.id.adjustwrapper).getVisibility());
        // Three clicks on p1 and one on p5 become Fajr "3" and Isha "1" in the preferences.
        plus(s, R.id.p1, 3);
        plus(s, R.id.p5, 1);
        s.findViewById(R.id.savesettings).performClick();

        // Save finishes the screen with result code 777, which the times screen receives below.
        assertEquals(777, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());
        assertEquals(5, prefs.getcalculationMethod());
        assertEquals(1, prefs.getJuristic());
        assertEquals(1, prefs.getHighLats());
        assertEquals(1, prefs.getIsPrayerAdjusted());
        assertEquals("3", prefs.getAdjustFajr());
        assertEquals("1", prefs.getAdjustIshah());

        shadowOf(times).receiveResult(settingsIntent, 777, shadowOf(s).getResultIntent());
        // The expected times are rebuilt from the saved settings. tune takes seven offsets, in the
        // same order as the seven shown times: 3 for Fajr in the first slot and 1 for Isha in the
        // last, matching the plus clicks.
        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat(1);
        prayTime.setCalcMethod(5);
        prayTime.setAsrJuristic(1);
        prayTime.setAdjustHighLats(1);
        prayTime.tune(new int[]{3, 0, 0, 0, 0, 0, 1});
        Calendar day = Calendar.getInstance();
        assertEquals(prayTime.getPrayerTimes(day, 51.5074, -0.1278, zone("Europe/London", day)), shown(times));
        assertEquals("Egyptian General Authority of Survey ( Calculation Method )", text(times, R.id.calMethodText));
        // With notifications on, the returning result also makes the times screen start
        // AlarmService.
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void resetAsksFirstThenRestoresTheDefaults() {
        // Non-default values are stored first, so the screen opens showing them and the reset has
        // something to undo.
        prefs.setUseCurrentLocation(false);
        prefs.setcalculationMethod(5);
        prefs.setJuristic(1);
        prefs.setHighLats(0);
        prefs.setIsPrayerAdjusted(1);
        prefs.setAdjustFajr("4");
        PrayerSettings s = Robolectric.buildActivity(PrayerSettings.class).setup().get();
        assertEquals(5, ((MaterialSpinner) s.findViewById(R.id.methodspinner)).getSelectedIndex());
        assertTrue(((SwitchButton) s.findViewById(R.id.adjust)).isChecked());

        SwitchButton reset = s.findViewById(R.id.reset);
        // Turning the reset switch on opens a confirmation dialog instead of resetting at once.
        reset.setChecked(true);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After declining, a second of looper time passes. The switch is unchecked again and the
        // method stays at 5.
        shadowOf(s.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(reset.isChecked());
        assertEquals(5, prefs.getcalculationMethod());

        reset.setChecked(true);
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming does not save at once: the method still reads 5 once the queue is idle.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The defaults are saved a second after the confirmation.
        assertEquals(5, prefs.getcalculationMethod());
        shadowOf(s.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Reset finishes with result 778 and the defaults. Method 2 is what fresh preferences hold
        // in the cancel test, and high-latitude rule 3 is the value PrayerTimesTest.expected
        // assumes. Current location comes back on.
        assertEquals(778, shadowOf(s).getResultCode());
        assertEquals(2, prefs.getcalculationMethod());
        assertEquals(0, prefs.getJuristic());
        assertEquals(3, prefs.getHighLats());
        assertEquals(0, prefs.getIsPrayerAdjusted());
        assertEquals("0", prefs.getAdjustFajr());
        assertTrue(prefs.getUseCurrentLocation());
    }

    @Test
    public void cancelAndBackKeepTheStoredSettings() {
        PrayerSettings s = Robolectric.buildActivity(PrayerSettings.class).setup().get();
        ((MaterialSpinner) s.findViewById(R.id.methodspinner)).setSelectedIndex(6);
        // Cancel finishes with RESULT_CANCELED. The stored method stays at the fresh value 2, so
        // the spinner change to 6 is dropped.
        s.findViewById(R.id.cancel).performClick();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        assertEquals(2, prefs.getcalculationMethod());

        PrayerSettings t = Robolectric.buildActivity(PrayerSettings.class).setup().get();
        // Back also finishes the screen; its result code is not checked.
        t.findViewById(R.id.back).performClick();
        assertTrue(t.isFinishing());
    }
}
