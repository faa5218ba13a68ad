package com.prilevia.prayerminder.utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

public class PrayTimeTest {

    static ArrayList<String> times(int method, int juristic, int highLats, int[] tune, int format,
                                   int year, int month, int day, double lat, double lng, double zone) {
        PrayTime prayTime = new PrayTime();
        prayTime.setTimeFormat(format);
        prayTime.setCalcMethod(method);
        prayTime.setAsrJuristic(juristic);
        prayTime.setAdjustHighLats(highLats);
        prayTime.tune(tune);
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        return prayTime.getPrayerTimes(date, lat, lng, zone);
    }

    static final int[] NO_TUNE = new int[7];

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
    }

    /**
     * Each time within two minutes of the published one.
     */
    static void assertNear(List<String> published, List<String> computed) {
        for (int i = 0; i < published.size(); i++) {
            int difference = Math.abs(minutes(published.get(i)) - minutes(computed.get(i)));
            assertTrue(published + " vs " + computed, Math.min(difference, 1440 - difference) <= 2);
        }
    }

    @Test
    public void timesAgreeWithPublishedTimetables() {
        // New York, 21 June 2024, ISNA: sunrise 05:25 and sunset 20:31 EDT by the almanac.
        assertNear(Arrays.asList("03:45", "05:25", "12:58", "16:58", "20:31", "20:31", "22:11"),
                times(2, 0, 3, NO_TUNE, 0, 2024, Calendar.JUNE, 21, 40.7128, -74.006, -4));
        // Makkah, 1 January 2024, Umm al-Qura: Isha 90 minutes after Maghrib.
        assertNear(Arrays.asList("05:38", "06:58", "12:25", "15:30", "17:51", "17:51", "19:21"),
                times(4, 0, 3, NO_TUNE, 0, 2024, Calendar.JANUARY, 1, 21.4225, 39.8262, 3));
        // London, 21 June 2024, MWL: the sun never gets 18 degrees down, so Fajr and Isha come
        // from the angle-based share of the 7h22 night between sunset 21:21 and sunrise 04:43.
        assertNear(Arrays.asList("02:30", "04:43", "13:02", "17:25", "21:21", "21:21", "23:26"),
                times(3, 0, 3, NO_TUNE, 0, 2024, Calendar.JUNE, 21, 51.5074, -0.1278, 1));
    }

    @Test
    public void highLatitudeRulesBoundFajrAndIsha() {
        // Oslo at midsummer: without a rule there is no Fajr or Isha at all.
        List<String> none = times(3, 0, 0, NO_TUNE, 0, 2024, Calendar.JUNE, 21, 59.91, 10.75, 2);
        assertEquals("-----", none.get(0));
        assertEquals("-----", none.get(6));
        // Middle of the night: both at the midpoint between sunset and sunrise.
        List<String> middle = times(3, 0, 1, NO_TUNE, 0, 2024, Calendar.JUNE, 21, 59.91, 10.75, 2);
        assertEquals(middle.get(0), middle.get(6));
        int night = minutes(middle.get(1)) + 1440 - minutes(middle.get(4));
        assertEquals(night / 2.0, minutes(middle.get(1)) - minutes(middle.get(0)), 1);
        // One seventh of the night before sunrise and after sunset.
        List<String> seventh = times(3, 0, 2, NO_TUNE, 0, 2024, Calendar.JUNE, 21, 59.91, 10.75, 2);
        assertEquals(night / 7.0, minutes(seventh.get(1)) - minutes(seventh.get(0)), 1);
        assertEquals(night / 7.0, minutes(seventh.get(6)) - minutes(seventh.get(4)), 1);
        // Where the sun does reach the angle, the rule changes nothing.
        assertEquals(times(2, 0, 0, NO_TUNE, 0, 2024, Calendar.JUNE, 21, 40.7128, -74.006, -4),
                times(2, 0, 3, NO_TUNE, 0, 2024, Calendar.JUNE, 21, 40.7128, -74.006, -4));
    }

    @Test
    public void methodsJuristicsTuningAndFormatsChangeWhatTheySay() {
        List<String> shafii = times(1, 0, 3, NO_TUNE, 0, 2024, Calendar.MARCH, 1, 24.8607, 67.0011, 5);
        assertEquals("16:05", shafii.get(3));
        // Hanafi: Asr waits for a shadow twice as long.
        assertEquals("16:56", times(1, 1, 3, NO_TUNE, 0, 2024, Calendar.MARCH, 1, 24.8607, 67.0011, 5).get(3));
        // Jafari puts Maghrib after sunset, when the sun is 4 degrees down.
        List<String> jafari = times(0, 0, 3, NO_TUNE, 0, 2024, Calendar.MARCH, 1, 24.8607, 67.0011, 5);
        assertEquals("18:34", jafari.get(4));
        assertEquals("18:48", jafari.get(5));

        int[] tune = {2, 0, -3, 0, 0, 5, 0};
        List<String> tuned = times(1, 0, 3, tune, 0, 2024, Calendar.MARCH, 1, 24.8607, 67.0011, 5);
        for (int i = 0; i < 7; i++) {
            assertEquals(minutes(shafii.get(i)) + tune[i], minutes(tuned.get(i)));
        }

        List<String> twelveHour = times(1, 0, 3, NO_TUNE, 1, 2024, Calendar.MARCH, 1, 24.8607, 67.0011, 5);
        assertEquals("5:39 am", twelveHour.get(0));
        assertEquals("12:44 pm", twelveHour.get(2));
        assertEquals("7:50 pm", twelveHour.get(6));
    }
}
