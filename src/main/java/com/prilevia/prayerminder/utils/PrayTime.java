package com.prilevia.prayerminder.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Computes the day's times from the sun's position. The list it returns is always Fajr, Sunrise,
 * Dhuhr, Asr, Sunset, Maghrib, Isha.
 */
public class PrayTime {

    /**
     * One row per calculation method, in the order of R.array.calculationmethods: the sun's angle
     * below the horizon at Fajr, at Maghrib (0 means Maghrib is at sunset), and at Isha; for
     * Makkah the last value is minutes after Maghrib instead.
     */
    private static final double[][] METHODS = {
            {16, 4, 14},        // 0 Jafari
            {18, 0, 18},        // 1 Karachi
            {15, 0, 15},        // 2 ISNA
            {18, 0, 17},        // 3 MWL
            {18.5, 0, 90},      // 4 Makkah, Isha 90 minutes after Maghrib
            {19.5, 0, 17.5},    // 5 Egypt
            {17.7, 4.5, 14},    // 6 Tehran
            {18, 0, 17},        // 7 Custom
    };
    private static final int MAKKAH = 4;
    /**
     * The sun's altitude at sunrise and sunset: its radius plus the refraction near the horizon.
     */
    private static final double SUNRISE_ANGLE = 0.833;
    private static final String INVALID_TIME = "-----";

    private int timeFormat = 0;
    private int calcMethod = 0;
    private int asrJuristic = 0;
    private int adjustHighLats = 0;
    private int[] offsets = new int[7];

    private double lat, lng, timeZone, jDate;

    /**
     * 0 gives 24-hour "HH:mm", 1 gives 12-hour "h:mm am".
     */
    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    /**
     * 0 Shafii (shadow as long as the object), 1 Hanafi (twice as long).
     */
    public void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    /**
     * 0 none, 1 middle of the night, 2 one seventh of the night, 3 angle based.
     */
    public void setAdjustHighLats(int adjustHighLats) {
        this.adjustHighLats = adjustHighLats;
    }

    /**
     * Minutes added to each of the seven times, in the order they are returned.
     */
    public void tune(int[] offsetTimes) {
        offsets = offsetTimes.clone();
    }

    public ArrayList<String> getPrayerTimes(Calendar date, double latitude, double longitude, double tZone) {
        lat = latitude;
        lng = longitude;
        timeZone = tZone;
        // The Julian day at 0h at the place's own longitude.
        jDate = julianDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)) - longitude / (15 * 24);

        double[] guess = {5, 6, 12, 13, 18, 18, 18};
        double[] times = computeTimes(guess);
        // A second pass takes the sun's position at the times found in the first.
        for (int i = 0; i < times.length; i++) {
            if (!Double.isNaN(times[i])) {
                guess[i] = times[i];
            }
        }
        times = adjustTimes(computeTimes(guess));

        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < times.length; i++) {
            result.add(formatTime(times[i] + offsets[i] / 60.0));
        }
        return result;
    }

    private double[] computeTimes(double[] guess) {
        double[] method = METHODS[calcMethod];
        double fajr = sunAngleTime(-method[0], guess[0], true);
        double sunrise = sunAngleTime(-SUNRISE_ANGLE, guess[1], true);
        double dhuhr = midDay(guess[2]);
        double asr = asrTime(asrJuristic + 1, guess[3]);
        double sunset = sunAngleTime(-SUNRISE_ANGLE, guess[4], false);
        double maghrib = method[1] == 0 ? sunset : sunAngleTime(-method[1], guess[5], false);
        double isha = calcMethod == MAKKAH ? maghrib + method[2] / 60 : sunAngleTime(-method[2], guess[6], false);
        return new double[]{fajr, sunrise, dhuhr, asr, sunset, maghrib, isha};
    }

    /**
     * Moves the times from the place's solar time to its zone, then applies the high-latitude rule.
     */
    private double[] adjustTimes(double[] times) {
        for (int i = 0; i < times.length; i++) {
            times[i] += timeZone - lng / 15;
        }
        if (adjustHighLats != 0) {
            double[] method = METHODS[calcMethod];
            double night = timeDiff(times[4], times[1]);
            // Fajr is no earlier than its share of the night before sunrise, Maghrib and Isha no
            // later than theirs after sunset.
            double fajrPortion = nightPortion(method[0]) * night;
            if (Double.isNaN(times[0]) || timeDiff(times[0], times[1]) > fajrPortion) {
                times[0] = times[1] - fajrPortion;
            }
            if (method[1] != 0) {
                double maghribPortion = nightPortion(method[1]) * night;
                if (Double.isNaN(times[5]) || timeDiff(times[4], times[5]) > maghribPortion) {
                    times[5] = times[4] + maghribPortion;
                }
            }
            if (calcMethod != MAKKAH) {
                double ishaPortion = nightPortion(method[2]) * night;
                if (Double.isNaN(times[6]) || timeDiff(times[4], times[6]) > ishaPortion) {
                    times[6] = times[4] + ishaPortion;
                }
            }
        }
        return times;
    }

    private double nightPortion(double angle) {
        switch (adjustHighLats) {
            case 1:
                return 1 / 2.0;
            case 2:
                return 1 / 7.0;
            default:
                return angle / 60.0;
        }
    }

    /**
     * Solar noon, in hours of local solar time, for the day portion t (hours).
     */
    private double midDay(double t) {
        return fixHour(12 - equationOfTime(jDate + t / 24));
    }

    /**
     * The time the sun reaches the given altitude, before noon when rising is true. NaN when it
     * never does that day.
     */
    private double sunAngleTime(double altitude, double t, boolean rising) {
        double decl = sunDeclination(jDate + t / 24);
        double cosH = (dsin(altitude) - dsin(decl) * dsin(lat)) / (dcos(decl) * dcos(lat));
        if (cosH < -1 || cosH > 1) {
            return Double.NaN;
        }
        double hours = darccos(cosH) / 15;
        double noon = midDay(t);
        return rising ? noon - hours : noon + hours;
    }

    /**
     * Asr begins when an object's shadow is its noon shadow plus factor times its length.
     */
    private double asrTime(int factor, double t) {
        double decl = sunDeclination(jDate + t / 24);
        double altitude = Math.toDegrees(Math.atan(1 / (factor + dtan(Math.abs(lat - decl)))));
        return sunAngleTime(altitude, t, false);
    }

    /**
     * The sun's place from the U.S. Naval Observatory's low-precision formulas, good to about a
     * minute of time: returns {declination in degrees, equation of time in hours}.
     */
    private static double[] sunPosition(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g));
        double e = 23.439 - 0.00000036 * d;
        double ra = fixHour(Math.toDegrees(Math.atan2(dcos(e) * dsin(l), dcos(l))) / 15);
        double decl = Math.toDegrees(Math.asin(dsin(e) * dsin(l)));
        return new double[]{decl, q / 15 - ra};
    }

    private static double sunDeclination(double jd) {
        return sunPosition(jd)[0];
    }

    private static double equationOfTime(double jd) {
        return sunPosition(jd)[1];
    }

    private static double julianDate(int year, int month, int day) {
        if (month <= 2) {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100.0);
        double b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    private String formatTime(double time) {
        if (Double.isNaN(time)) {
            return INVALID_TIME;
        }
        // Rounds to the nearest minute.
        time = fixHour(time + 0.5 / 60);
        int hours = (int) Math.floor(time);
        int minutes = (int) Math.floor((time - hours) * 60);
        if (timeFormat == 0) {
            return String.format(Locale.US, "%02d:%02d", hours, minutes);
        }
        return String.format(Locale.US, "%d:%02d %s", (hours + 11) % 12 + 1, minutes, hours < 12 ? "am" : "pm");
    }

    /**
     * Hours from a to b, going forward round the clock.
     */
    private static double timeDiff(double a, double b) {
        return fixHour(b - a);
    }

    private static double fixAngle(double a) {
        a = a % 360;
        return a < 0 ? a + 360 : a;
    }

    private static double fixHour(double h) {
        h = h % 24;
        return h < 0 ? h + 24 : h;
    }

    private static double dsin(double d) {
        return Math.sin(Math.toRadians(d));
    }

    private static double dcos(double d) {
        return Math.cos(Math.toRadians(d));
    }

    private static double dtan(double d) {
        return Math.tan(Math.toRadians(d));
    }

    private static double darccos(double x) {
        return Math.toDegrees(Math.acos(x));
    }
}
