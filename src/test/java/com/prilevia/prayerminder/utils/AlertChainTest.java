/*
 * Robolectric tests for the chain of prayer alerts. setUp stores a Karachi position and turns on
 * notifications for all five prayers. The first test follows the android-job path: startScheduling
 * stores a job id under "JOB_QID", and when the exact alarm fires, the recorded service start is
 * built by hand and the job posts the alert. Once the job has run, a different "JOB_QID" shows
 * that the next job is scheduled. The second test follows the AlarmService path: AlarmService sets
 * an alarm for NotificationService, which posts the alert and starts AlarmService again.
 * Per-prayer "SOUND" values pick the notification channel.
 */
package com.prilevia.prayerminder.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.prilevia.prayerminder.R;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.prilevia.prayerminder.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertChainTest {

    SharedPreferenceSingleTon prefs;

    @Before
    public void setUp() throws ReflectiveOperationException {
        freshJobManager();
        prefs = SharedPreferenceSingleTon.getmInstance();
        prefs.initialize(app());
        // The position is stored as strings; AppUtilTest maps these coordinates to Asia/Karachi.
        prefs.setLatitude("24.8607");
        prefs.setLongitude("67.0011");
        // The master switch and all five per-prayer switches are set to 1, so whichever prayer
        // comes next is notified.
        prefs.setNotifyPrayers(1);
        prefs.setNotifyPrayerFajr(1);
        prefs.setNotifyPrayerDuhar(1);
        prefs.setNotifyPrayerAsar(1);
        prefs.setNotifyPrayerMagrib(1);
        prefs.setNotifyPrayerIsha(1);
    }

    /**
     * Indexed by prayer id 0 to 4, in the order AppUtil.getPrayerName uses, e.g. id 2 gives
     * "'Asr".
     */
    static final String[] NAMES = {"Fajr", "\u1e92uhr", "'Asr", "Maghrib", "'Isha'"};

    static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    @Test
    public void theJobPostsTheAzanAlertForTheStoredPrayerAndSchedulesTheNext() throws Exception {
        DemoSyncJob.startScheduling(app());
        // Read after scheduling: the id of the prayer the first job is for, and so an index into
        // NAMES.
        int prayer = prefs.getPrayerID();
        int firstJob = new AdvancedSharedPreference(app()).getInt("JOB_QID");
        assertEquals(1, prefs.getNotificationSheduled());
        assertEquals(firstJob, JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG).iterator().next().getJobId());

        // The exact job is an alarm; when it fires, android-job runs the job the creator makes.
        alarms().getNextScheduledAlarm().operation.send();
        // Runs the main looper, so the start of the job service by the fired alarm is recorded.
        idle();
        Intent runner = shadowOf(app()).getNextStartedService();
        // Robolectric only records a service start, so the service is built from that intent and
        // handed start id 1.
        Robolectric.buildService(PlatformAlarmServiceExact.class, runner).create().startCommand(0, 1);
        // android-job runs the job off the test thread, so the test polls until the notification
        // appears.
        waitFor(() -> !shadowOf(notifications()).getAllNotifications().isEmpty());

        Notification alert = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(NAMES[prayer], alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It is time for " + NAMES[prayer], alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ALIM.AZAN", alert.getChannelId());
        assertEquals(R.drawable.alarm, alert.getSmallIcon().getResId());
        // The azan channel's sound is the raw resource, addressed by package name and resource id.
        assertEquals("android.resource://com.prilevia.prayerminder/" + R.raw.azan2,
                notifications().getNotificationChannel("ALIM.AZAN").getSound().toString());
        // A new "JOB_QID" shows that the job has scheduled its successor for the next prayer.
        waitFor(() -> new AdvancedSharedPreference(app()).getInt("JOB_QID") != firstJob);
        assertEquals(1, prefs.getNotificationSheduled());

        // A prayer set to silent comes on a channel with no sound.
        new AdvancedSharedPreference(app()).putInt("SOUND" + (prefs.getPrayerID() + 1), 3);
        alarms().getNextScheduledAlarm().operation.send();
        idle();
        Robolectric.buildService(PlatformAlarmServiceExact.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 2);
        waitFor(() -> notifications().getNotificationChannel("ALIM.SILENT") != null);
        assertNull(notifications().getNotificationChannel("ALIM.SILENT").getSound());
    }

    @Test
    public void theAlarmServiceSetsTheNextAlarmAndItsAlertComesOnTheVibrateChannel() {
        // Robolectric only records the start of AlarmService, so the test builds the service from
        // that recorded intent.
        AppUtil.reCreatePrayerNotifications(app());
        Intent start = shadowOf(app()).getNextStartedService();
        Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);
        int prayer = prefs.getPrayerID();
        // The sound is set after AlarmService has run, so it is read only when NotificationService
        // posts; the value 2 selects the vibrate channel.
        new AdvancedSharedPreference(app()).putInt("SOUND" + (prayer + 1), 2);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
        // getSavedIntent gives the Intent wrapped in the alarm's PendingIntent, which shows which
        // service will be woken.
        Intent alert = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(), alert.getComponent().getClassName());

        Robolectric.buildService(NotificationService.class, alert).create().startCommand(0, 1);
        Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals(NAMES[prayer], posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ALIM.VIBRATE", posted.getChannelId());
        assertTrue(notifications().getNotificationChannel("ALIM.VIBRATE").shouldVibrate());
        // The service hands over to AlarmService for the prayer after.
        assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
