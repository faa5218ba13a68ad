/*
 * A started service that, when prayer notifications are on, works out today's prayer times for the
 * stored location and sets one wake-up alarm that starts NotificationService at the chosen prayer.
 * onCreate prepares the shared preference singleton, and onStartCommand reads the location,
 * calculation settings and flags from it. onStartCommand turns the zone's UTC offset into decimal
 * hours and gets the times from PrayTime. It turns those times into millisecond differences from
 * now, then picks the first prayer still ahead or, if none is left, tomorrow's entry 0.
 * createAlarm stores the chosen prayer index and sets a scheduled flag, so only one alarm is
 * queued until that flag is reset.
 */
package com.prilevia.prayerminder.utils;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AlarmService extends Service {

    NotificationManager mNM;
    /**
     * Set at construction to the service itself; it is the Context used for the preferences and
     * the PendingIntent.
     */
    public Context context = this;
    /**
     * Holds the latest computed times as strings, one per entry PrayTime returns; it is replaced
     * on each start.
     */
    public ArrayList<String> prayerTimes = new ArrayList<>();
    SharedPreferenceSingleTon preferenceSingleTon;

    public AlarmService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The singleton is initialized here because onStartCommand reads from it straight away.
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(context);
        Log.i("SERVICELOG:", "ALARM SERVICE ONCREATE");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("SERVICELOG:", "ALARM SERVICE KILLED");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When notifications are off nothing is scheduled, but START_STICKY is still returned.
        if (preferenceSingleTon.getNotifyPrayers() == 1) {


            List<Long> values = new ArrayList<>();

            // Coordinates are stored as strings; a missing or non-numeric value makes parseDouble
            // throw.
            double latitude = Double.parseDouble(preferenceSingleTon.getLatitude());
            double longitude = Double.parseDouble(preferenceSingleTon.getLongitude());

            String timeZone = TimezoneMapper.latLngToTimezoneString(latitude, longitude);
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            long hours = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
            // Splits the raw offset into whole hours and leftover minutes: +5:30 (19,800,000 ms)
            // gives 5 and 330 - 300 = 30. Both parts truncate toward zero, so -3:30 gives -3 and
            // -30.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(tz.getRawOffset()) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(tz.getRawOffset()));
            double realHour = hours;
            double realMinutes = (double) minutes / 60;

            Calendar calendar = Calendar.getInstance();
            Date today = AppUtil.getCurrentDate(calendar).getTime();

            // The raw offset leaves out daylight saving, so whole DST hours are added when today
            // falls in it.
            if (tz.inDaylightTime(today)) {

                long daylightHours = TimeUnit.MILLISECONDS.toHours(tz.getDSTSavings());
                realHour = realHour + daylightHours;

            }

            // Gives the decimal-hour offset PrayTime takes, e.g. 5 + 30/60 = 5.5.
            realHour = realHour + realMinutes;

            PrayTime prayTime = new PrayTime();
            prayTime = AppUtil.getPrayerObjConfigurations(prayTime, preferenceSingleTon);

            prayerTimes = prayTime.getPrayerTimes(AppUtil.getCurrentDate(calendar), Double.valueOf(preferenceSingleTon.getLatitude()), Double.valueOf(preferenceSingleTon.getLongitude()), realHour);


            for (int i = 0; i < prayerTimes.size(); i++) {
                Log.i("SERVICELOG", "Prayer |" + i + "--" + prayerTimes.get(i));

            }

            Log.i("ALARM_SERVICE:", latitude + "|||||" + longitude);

            values.clear();

            // One millisecond difference per prayer, with entries 1 and 4 of prayerTimes left out;
            // a positive value means that prayer is still ahead today.
            values = AppUtil.getPrayerDifferences(values, prayerTimes);


            // Collections.max needs a non-empty list; a maximum of zero or below means every
            // prayer today has passed.
            long maxValue = Collections.max(values);


            if (maxValue <= 0) {


                Log.i("SERVICELOG", "MAX <=0 :" + maxValue);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.add(Calendar.DAY_OF_YEAR, 1);  // number of days to add
                Date tomorrow = calendar2.getTime();
                prayerTimes.clear(); // clear old data

                // Tomorrow's times reuse today's offset realHour.
                prayerTimes = prayTime.getPrayerTimes(calendar2, Double.valueOf(preferenceSingleTon.getLatitude()), Double.valueOf(preferenceSingleTon.getLongitude()), realHour);


                String dateNow =
                        new SimpleDateFormat("yyyy-MM-dd").format(tomorrow);

                // Builds "yyyy-MM-dd HH:mm:00" for tomorrow's entry 0; Timestamp.valueOf reads it
                // in the default time zone.
                String ft = dateNow + " " + prayerTimes.get(0) + ":00";
                Timestamp ts1 = Timestamp.valueOf(ft);


                // Delay in ms from now to that time; the alarm is given prayer index 0.
                long diff = ts1.getTime() - System.currentTimeMillis();

                createAlarm(diff, 0);


            } else {
                Log.i("SERVICELOG", "MAX +ve  :" + maxValue);

                // A positive maximum guarantees a positive entry, so index is never -1 here.
                int index = AppUtil.getAdjacentPrayer(values);

                createAlarm(values.get(index), index);

            }

        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;

    }

    private void createAlarm(long value, int index) {

        Log.i("SERVICELOG:", "Alarm for:" + AppUtil.getPrayerName(index));
        Log.i("SERVICELOG", "creating Alarm for Prayer:" + index + "for :" + (System.currentTimeMillis() + value));

        // Only one alarm is queued at a time: the flag is set to 1 here and must be back at 0, as
        // AppUtil.reCreatePrayerNotifications sets it, before another is created.
        if (preferenceSingleTon.getNotificationSheduled()==0) {
            preferenceSingleTon.setNotificationSheduled(1);
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            preferenceSingleTon.setPrayerID(index);

            Intent intent = new Intent(context, NotificationService.class);

            // Request code 0 with the same service intent matches the PendingIntent in
            // AppUtil.resetAllAlarms, so that method can cancel this alarm; FLAG_UPDATE_CURRENT
            // reuses an existing one instead of adding another.
            PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            // From API 19 a plain set may be deferred, so setExact is used there; the trigger is
            // now plus value in wall-clock ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + value,

                        alarmIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + value,
                        alarmIntent);
            }
        }else{

            Log.i("RRRRR", "MAX +ALARM ALREADY IN QUEUE  :");
        }


    }


}
