package com.prilevia.prayerminder.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void theMethodFollowsTheZonesRegion() {
        assertEquals(1, AppUtil.getAutoCalculationMethod("Asia/Karachi"));
        assertEquals(4, AppUtil.getAutoCalculationMethod("Asia/Riyadh"));
        assertEquals(4, AppUtil.getAutoCalculationMethod("Asia/Dubai"));
        assertEquals(2, AppUtil.getAutoCalculationMethod("America/Chicago"));
        assertEquals(5, AppUtil.getAutoCalculationMethod("Africa/Cairo"));
        assertEquals(3, AppUtil.getAutoCalculationMethod("Europe/Oslo"));
        assertEquals(3, AppUtil.getAutoCalculationMethod("Australia/Sydney"));
    }

    @Test
    public void theZoneComesFromThePlaceOnLandAndAtSea() {
        assertEquals("Asia/Karachi", TimezoneMapper.latLngToTimezoneString(24.8607, 67.0011));
        assertEquals("America/New_York", TimezoneMapper.latLngToTimezoneString(40.7128, -74.006));
        assertEquals("Europe/London", TimezoneMapper.latLngToTimezoneString(51.5074, -0.1278));
        // Mid-Atlantic: the nautical zone two hours behind GMT.
        assertEquals(-2 * 3600000, TimeZone.getTimeZone(TimezoneMapper.latLngToTimezoneString(0, -30)).getRawOffset());
    }

    @Test
    public void theNextPrayerSkipsSunriseAndSunset() {
        List<Long> values = new ArrayList<>();
        // Only sunrise and sunset are still ahead: no prayer is left today. 00:00 has always
        // passed and 24:00, the end of today, is always ahead, whatever the clock says.
        ArrayList<String> times = new ArrayList<>(Arrays.asList("00:00", "24:00", "00:00", "00:00", "24:00", "00:00", "00:00"));
        AppUtil.getPrayerDifferences(values, times);
        assertEquals(5, values.size());
        assertEquals(-1, AppUtil.getAdjacentPrayer(values));

        // Asr is the first prayer still ahead, and it is the third of the five.
        times.set(3, "24:00");
        AppUtil.getPrayerDifferences(values, times);
        assertEquals(2, AppUtil.getAdjacentPrayer(values));
        assertEquals("'Asr", AppUtil.getPrayerName(AppUtil.getAdjacentPrayer(values)));
    }
}
