/*
 * Static helpers for permission, network and location-setting checks, the compass theme list,
 * time-zone offsets, calculation-method choice, PrayTime setup and prayer scheduling. scheduleJob
 * follows the same path as AlarmService: it derives the decimal-hour offset and computes the day's
 * times. It then turns them into millisecond differences with getPrayerDifferences and picks a
 * prayer with getAdjacentPrayer. Its createAlarm queues an exact job through the job library
 * rather than an AlarmManager alarm. The preference singleton carries settings and the scheduled
 * flag between these calls; reCreatePrayerNotifications clears that flag and starts AlarmService,
 * and resetAllAlarms cancels the alarm AlarmService sets.
 */
package com.prilevia.prayerminder.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.location.LocationManagerCompat;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.models.CompassThemes;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobRequest;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppUtil {


    private static final String TAG = "AppUtil";

    /**
     * True only when both fine and coarse location are granted; if either is missing the result is
     * false.
     */
    public static boolean checkLocationPermission(Context con) {
        if (ActivityCompat.checkSelfPermission(con, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(con, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {

            return false;
        }
    }


    /**
     * False when there is no active network, because getActiveNetworkInfo returns null, or when it
     * is not connected.
     */
    public static boolean isOnline(Activity act) {
        ConnectivityManager cm =
                (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Null while the device's location is on. When it is off, an exception whose resolution opens
     * the system's location settings, for the location-settings dialogues.
     */
    public static ResolvableApiException getLocationSettingsException(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (LocationManagerCompat.isLocationEnabled(locationManager)) {
            return null;
        }
        PendingIntent settings = PendingIntent.getActivity(context, 0, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_UPDATE_CURRENT);
        return new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off", settings));
    }

    /**
     * Eight themes whose IDs 0 to 7 equal their positions in the list, so an ID can index the list
     * directly.
     */
    public static List<CompassThemes> getThemes() {

        List<CompassThemes> t = new ArrayList<>();

        CompassThemes theme1 = new CompassThemes();
        theme1.setTheme(R.drawable.customcompass);
        theme1.setThemeID(0);

        CompassThemes theme2 = new CompassThemes();
        theme2.setTheme(R.drawable.theme2);
        theme2.setThemeID(1);

        CompassThemes theme3 = new CompassThemes();
        theme3.setTheme(R.drawable.theme3);
        theme3.setThemeID(2);

        CompassThemes theme4 = new CompassThemes();
        theme4.setTheme(R.drawable.theme4);
        theme4.setThemeID(3);

        CompassThemes theme5 = new CompassThemes();
        theme5.setTheme(R.drawable.theme5);
        theme5.setThemeID(4);

        CompassThemes theme6 = new CompassThemes();
        theme6.setTheme(R.drawable.theme6);
        theme6.setThemeID(5);

        CompassThemes theme7 = new CompassThemes();
        theme7.setTheme(R.drawable.theme7);
        theme7.setThemeID(6);

        CompassThemes theme8 = new CompassThemes();
        theme8.setTheme(R.drawable.theme8);
        theme8.setThemeID(7);

        t.add(theme1);
        t.add(theme2);
        t.add(theme3);
        t.add(theme4);
        t.add(theme5);
        t.add(theme6);
        t.add(theme7);
        t.add(theme8);


        return t;
    }

    /**
     * Raw UTC offset in decimal hours, without daylight saving: +5:45 gives 5 + 45/60 = 5.75.
     * Negative offsets give negative parts, so -3:30 gives -3.5.
     */
    public static double getCorrectTimeZone(String timeZone) {

        TimeZone tz = TimeZone.getTimeZone(timeZone);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(tz.getRawOffset()));
        double realHour = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
        double realMinutes = (double) minutes / 60;
        realHour = realHour + realMinutes;

        return realHour;
    }

    /**
     * Configures the given PrayTime from stored preferences and returns that same object.
     */
    public static PrayTime getPrayerObjConfigurations(PrayTime prayTime, SharedPreferenceSingleTon preferenceSingleTon) {

        prayTime.setTimeFormat(0);

        // calculation method
        prayTime.setCalcMethod(preferenceSingleTon.getcalculationMethod());

        // asr juristic method
        prayTime.setAsrJuristic(preferenceSingleTon.getJuristic());

        // set the adjusting method for higher latitudes
        int latitudeAdjustmentMethod = preferenceSingleTon.getHighLats();



        prayTime.setAdjustHighLats(latitudeAdjustmentMethod);

        //time adjustments
        int fajr = 0;
        int sunrise = 0;
        int dhuhr = 0;
        int asr = 0;
        int sunset = 0;
        int maghrib = 0;
        int isha = 0;


        if (preferenceSingleTon.getIsPrayerAdjusted() == 1) {
            // Stored adjustments are strings; each must parse as an int, or parseInt throws.
            fajr = Integer.parseInt(preferenceSingleTon.getAdjustFajr());
            dhuhr = Integer.parseInt(preferenceSingleTon.getAdjustDuhr());
            asr = Integer.parseInt(preferenceSingleTon.getAdjustAsr());
            maghrib = Integer.parseInt(preferenceSingleTon.getAdjustMagrib());
            isha = Integer.parseInt(preferenceSingleTon.getAdjustIshah());

            // Order is fajr, sunrise, dhuhr, asr, sunset, maghrib, isha; sunrise and sunset always
            // stay 0.
            final int[] timeAdjustment = {fajr, sunrise, dhuhr, asr, sunset, maghrib, isha};


            prayTime.tune(timeAdjustment);
        } else {

            // With adjustment off, an all-zero array is still passed to tune.
            final int[] timeAdjustment = {fajr, sunrise, dhuhr, asr, sunset, maghrib, isha};

            prayTime.tune(timeAdjustment);
        }


        return prayTime;
    }


    /**
     * Sets the passed calendar to the current moment and returns the same calendar, so the
     * caller's calendar is changed.
     */
    public static Calendar getCurrentDate(Calendar calendar) {
        Date today = new Date();
        calendar.setTime(today);
        return calendar;
    }


    /**
     * Clears values, then adds one difference per kept entry: prayer time minus now in ms. Both
     * strings are parsed with one HH:mm:ss format, so only time of day counts. For example, now
     * 13:05:12 and entry "13:30" give 1,488,000. The cleared list is also the one returned.
     */
    public static List<Long> getPrayerDifferences(List<Long> values, ArrayList<String> prayerTimes) {
        values.clear();
        for (int i = 0; i < prayerTimes.size(); i++) {

            String currentTime =
                    new SimpleDateFormat("HH:mm:ss").format(new Date());

            // Entries must be HH:mm; appending ":00" makes them fit the HH:mm:ss pattern.
            String prayerTime = prayerTimes.get(i) + ":00";
            Date preferredTime = null;
            Date currentFormattedTime = null;
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            try {
                currentFormattedTime = formatter.parse(currentTime);
                preferredTime = formatter.parse(prayerTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long currentTimeMillis = currentFormattedTime.getTime();
            long prayerTimeMillis = preferredTime.getTime();

            long difference = prayerTimeMillis - currentTimeMillis;

            boolean isNotSunrise = true;
            boolean isNotSunset = true;

            // entries at index 1 and 4 are left out of the differences
            if (i != 1) {
                isNotSunrise = true;
            } else {

                isNotSunrise = false;

            }

            if (i != 4) {
                isNotSunset = true;
            } else {

                isNotSunset = false;

            }


            boolean isPrayer = isNotSunrise & isNotSunset;

            if (isPrayer) {
                values.add(difference);

            }


            Log.i("SERVICELOG", "DIFFERENCE IN MILLIS : " + difference);
        }

        return values;
    }

    /**
     * Index of the first strictly positive difference, the next prayer still ahead today. A
     * difference of exactly 0 counts as passed. The result is -1 when nothing is positive,
     * including for an empty list.
     */
    public static int getAdjacentPrayer(List<Long> values) {

        int index = -1;
        for (int i = 0; i < values.size(); i++) {

            if (values.get(i) > 0) {

                index = i;
                break;
            }

        }

        return index;

    }


    public static boolean isDaylightSavingsEnabled(TimeZone tz) {

        // Below API 24 observesDaylightTime is not available, so false is returned for every zone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return tz.observesDaylightTime();

        } else {

            return false;
        }

    }

    /**
     * Chooses a method number by substring of the zone ID. Asia gives 4 for the listed Gulf cities
     * and 1 otherwise. America gives 2, Africa 5, and Europe and everything else 3. For example,
     * "Asia/Dubai" → 4, "Asia/Karachi" → 1, "Australia/Sydney" → 3.
     */
    public static int getAutoCalculationMethod(String timeZone) {

        Map<String, String> params = new HashMap<>();


        // Asia is checked first and, unlike the other regions, falls through to the city check
        // instead of returning; only this branch fills params.
        if (timeZone.contains("Asia")) {
            params.put("Time Zone", "Asia");


        } else {
            if (timeZone.contains("America")) {

                FlurryAgent.logEvent("getAutoCalculationMethod", params);
                return 2;

            } else {
                if (timeZone.contains("Africa")) {

                    FlurryAgent.logEvent("getAutoCalculationMethod", params);
                    return 5;

                } else {
                    if (timeZone.contains("Europe")) {

                        FlurryAgent.logEvent("getAutoCalculationMethod", params);
                        return 3;

                    } else {

                        FlurryAgent.logEvent("getAutoCalculationMethod", params);
                        return 3;

                    }

                }

            }

        }
        if ((timeZone.contains("Dubai")) ||
                (timeZone.contains("Qatar")) ||
                (timeZone.contains("Riyadh")) ||
                (timeZone.contains("Aden")) ||
                (timeZone.contains("Bahrain")) ||
                (timeZone.contains("Muscat"))
                ) {

            params.put("Arab Nation", "TRUE");
        } else {

            FlurryAgent.logEvent("getAutoCalculationMethod", params);
            return 1;
        }
        FlurryAgent.logEvent("getAutoCalculationMethod", params);
        return 4;

    }

    public static void resetAllAlarms(Context context) {

        FlurryAgent.logEvent("resetAllAlarms");

        // Builds a PendingIntent equal to the one AlarmService.createAlarm uses (same service,
        // request code 0), which lets cancel find that alarm. Exceptions from cancel are logged,
        // not rethrown.
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationService.class);
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            alarmMgr.cancel(alarmIntent);
        } catch (Exception e) {
            Log.i("Alarm", "AlarmManager update was not canceled. " + e.toString());
        }

    }

    public static void reCreatePrayerNotifications(Context context) {

        FlurryAgent.logEvent("reCreatePrayerNotifications");

        SharedPreferenceSingleTon preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(context);
        // Clears the scheduled flag before starting AlarmService, so its createAlarm queues a
        // fresh alarm instead of logging that one is already queued.
        if (preferenceSingleTon.getNotifyPrayers() == 1) {

            preferenceSingleTon.setNotificationSheduled(0);
            Intent i = new Intent(context, AlarmService.class);
            context.startService(i);

        }

    }


    /**
     * Names indices 0 to 4 of the differences list; any other index, such as -1, gives an empty
     * string.
     */
    public static String getPrayerName(int index) {

        FlurryAgent.logEvent("getPrayerName");

        String prayerName = "";

        switch (index) {
            case 0:
                prayerName = "Fajr";
                break;
            case 1:
                prayerName = "Z\u0323uhr";
                break;
            case 2:
                prayerName = "'Asr";
                break;
            case 3:
                prayerName = "Maghrib";
                break;
            case 4:
                prayerName = "'Isha'";
                break;

        }

        return prayerName;
    }


    /**
     * Same steps as AlarmService.onStartCommand, but the chosen delay goes to this class's
     * createAlarm, which schedules a job; nothing happens when notifications are off.
     */
    public static void scheduleJob(Context mContext) {

        FlurryAgent.logEvent("scheduleJob");
        List<Long> values = new ArrayList<>();
        ArrayList<String> prayerTimes = new ArrayList<>();
        SharedPreferenceSingleTon preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);

            if (preferenceSingleTon.getNotifyPrayers() == 1) {



                double latitude = Double.parseDouble(preferenceSingleTon.getLatitude());
                double longitude = Double.parseDouble(preferenceSingleTon.getLongitude());

                String timeZone = TimezoneMapper.latLngToTimezoneString(latitude, longitude);
                TimeZone tz = TimeZone.getTimeZone(timeZone);
                long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
                long minutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(tz.getRawOffset()));
                double realHour = hours;
                double realMinutes = (double) minutes / 60;

                Calendar calendar = Calendar.getInstance();
                Date today = AppUtil.getCurrentDate(calendar).getTime();

                // As in AlarmService, whole DST hours are added to the raw offset when today falls
                // in daylight time.
                if (tz.inDaylightTime(today)) {

                    long daylightHours = TimeUnit.MILLISECONDS.toHours(tz.getDSTSavings());
                    realHour = realHour + daylightHours;

                }

                realHour = realHour + realMinutes;

                PrayTime prayTime = new PrayTime();
                prayTime = AppUtil.getPrayerObjConfigurations(prayTime, preferenceSingleTon);

                values.clear();
                prayerTimes = prayTime.getPrayerTimes(AppUtil.getCurrentDate(calendar), Double.valueOf(preferenceSingleTon.getLatitude()), Double.valueOf(preferenceSingleTon.getLongitude()), realHour);


                for (int i = 0; i < prayerTimes.size(); i++) {
                    Log.i("SERVICELOG", "Prayer |" + i + "--" + prayerTimes.get(i));

                }

                Log.i("ALARM_SERVICE:", latitude + "|||||" + longitude);


                values = AppUtil.getPrayerDifferences(values, prayerTimes);


                // values must be non-empty. A maximum of zero or below means today's prayers have
                // all passed, so tomorrow's entry 0 is used.
                long maxValue = Collections.max(values);


                if (maxValue <= 0) {


                    Log.i("SERVICELOG", "MAX <=0 :" + maxValue);
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.add(Calendar.DAY_OF_YEAR, 1);  // number of days to add
                    Date tomorrow = calendar2.getTime();
                    prayerTimes.clear(); // clear old data

                    prayerTimes = prayTime.getPrayerTimes(calendar2, Double.valueOf(preferenceSingleTon.getLatitude()), Double.valueOf(preferenceSingleTon.getLongitude()), realHour);


                    String dateNow =
                            new SimpleDateFormat("yyyy-MM-dd").format(tomorrow);

                    // Timestamp.valueOf reads "yyyy-MM-dd HH:mm:00" in the default time zone; diff
                    // is the ms from now to tomorrow's first entry.
                    String ft = dateNow + " " + prayerTimes.get(0) + ":00";
                    Timestamp ts1 = Timestamp.valueOf(ft);


                    long diff = ts1.getTime() - System.currentTimeMillis();

                    createAlarm(diff, 0,mContext);


                } else {
                    Log.i("SERVICELOG", "MAX +ve  :" + maxValue);

                    // A positive maximum guarantees an index of 0 or more.
                    int index = AppUtil.getAdjacentPrayer(values);

                    createAlarm(values.get(index), index,mContext);

                }




        }


    }

    /**
     * Schedules at most one job. It goes on only while the scheduled flag is 0, then sets the flag
     * to 1 and stores the prayer index before building the request. value is the delay in ms from
     * now.
     */
    private static void createAlarm(long value, int index, Context context) {

        FlurryAgent.logEvent("createAlarm");

        Map<String, String> params = new HashMap<>();

        params.put("difference", value + " ms");
        params.put("prayer_id", "" + index);

        FlurryAgent.logEvent("createAlarm", params);

        Log.i("SERVICELOG:", "Alarm for:" + AppUtil.getPrayerName(index));
        Log.i("SERVICELOG", "creating Alarm for Prayer:" + index + "for :" + System.currentTimeMillis() + value);

        SharedPreferenceSingleTon preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(context);

        AdvancedSharedPreference sharedPreference = new AdvancedSharedPreference(context);

        if (preferenceSingleTon.getNotificationSheduled()==0) {

            preferenceSingleTon.setNotificationSheduled(1);
            preferenceSingleTon.setPrayerID(index);

            Log.i("SERVICELOG:", "SECHEDULING JOB FOR :"+ (System.currentTimeMillis() + value));
            // A global job-library setting, applied before this request is built so the exact job
            // is timed on the wall clock.
            JobConfig.setForceRtc(true);
            // The tag is DemoSyncJob.TAG, which DemoJobCreator maps back to a DemoSyncJob.
            // setUpdateCurrent replaces a pending job with the same tag, and retries wait from 5
            // s, growing exponentially.
            int jobId = new JobRequest.Builder(DemoSyncJob.TAG)
                    .setBackoffCriteria(5_000L, JobRequest.BackoffPolicy.EXPONENTIAL)
                    .setExact(value)
                    .setUpdateCurrent(true)
                    .build()
                    .schedule();
            // The returned job ID is kept under "JOB_QID" in AdvancedSharedPreference, a store
            // separate from the singleton.
            sharedPreference.putInt("JOB_QID", jobId);


        }else{

            Log.i("RRRRR", "MAX +ALARM ALREADY IN QUEUE  :");
        }


    }



}
