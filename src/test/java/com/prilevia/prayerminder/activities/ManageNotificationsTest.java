/*
 * Robolectric tests for the notification settings screen. Each test stores a latitude and
 * longitude in the shared preference singleton, builds the activity, then flips its switches or
 * clicks a sound icon. It then checks the preference flags, the job requests held by JobManager
 * and the state of the views. The activity and the tests share one preference singleton, so values
 * written before the build decide how the screen starts, and values the screen writes are read
 * straight back.
 */
package com.prilevia.prayerminder.activities;

import android.view.View;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.AdvancedSharedPreference;
import com.prilevia.prayerminder.utils.DemoSyncJob;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.evernote.android.job.JobManager;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.prilevia.prayerminder.TestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManageNotificationsTest {

    SharedPreferenceSingleTon prefs;

    @Before
    public void setUp() throws ReflectiveOperationException {
        freshJobManager();
        prefs = SharedPreferenceSingleTon.getmInstance();
        prefs.initialize(app());
        prefs.setLatitude("24.8607");
        prefs.setLongitude("67.0011");
    }

    /**
     * The five per-prayer switches that the master switch drives. Of these, p4 is the one tied to
     * the Magrib flag, as the test checks below.
     */
    static final int[] SWITCHES = {R.id.p1, R.id.p2, R.id.p3, R.id.p4, R.id.p5};

    @Test
    public void theMasterSwitchFlipsEveryPrayerAndStartsTheJobChain() {
        ManageNotifications a = Robolectric.buildActivity(ManageNotifications.class).setup().get();
        // Fresh preferences have notifications off, so the adjust section starts hidden. Only the
        // master switch reveals it.
        assertEquals(View.GONE, a.findViewById(R.id.adjustwrapper).getVisibility());
        ((SwitchButton) a.findViewById(R.id.p3)).setChecked(true);

        ((SwitchButton) a.findViewById(R.id.prayerreminder)).setChecked(true);
        // Turning the master switch on leaves every prayer switch checked. That includes p3, which
        // was already on, so the master switch sets each one rather than toggling it.
        for (int id : SWITCHES) {
            assertTrue(((SwitchButton) a.findViewById(id)).isChecked());
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.adjustwrapper).getVisibility());
        assertEquals(1, prefs.getNotifyPrayers());
        // A bitwise AND of the five flags is 1 only when each flag is 1, so one assertion covers
        // all five prayers.
        assertEquals(1, prefs.getNotifyPrayerFajr() & prefs.getNotifyPrayerDuhar() & prefs.getNotifyPrayerAsar() & prefs.getNotifyPrayerMagrib() & prefs.getNotifyPrayerIsha());
        // Enabling leaves exactly one job request under DemoSyncJob.TAG, and the scheduled marker
        // is set alongside it.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(DemoSyncJob.TAG).size());
        assertEquals(1, prefs.getNotificationSheduled());

        // One prayer alone can be turned off, and its sound icon goes.
        ((SwitchButton) a.findViewById(R.id.p4)).setChecked(false);
        // Turning off p4 clears only the Magrib flag and hides its sound icon, s4.
        assertEquals(0, prefs.getNotifyPrayerMagrib());
        assertEquals(View.GONE, a.findViewById(R.id.s4).getVisibility());

        ((SwitchButton) a.findViewById(R.id.prayerreminder)).setChecked(false);
        for (int id : SWITCHES) {
            assertFalse(((SwitchButton) a.findViewById(id)).isChecked());
        }
        // Turning the master switch off clears the master flag, the Fajr and Magrib flags and the
        // scheduled marker. A zero sum means all four are 0, as long as none is negative.
        assertEquals(0, prefs.getNotifyPrayers() + prefs.getNotifyPrayerFajr() + prefs.getNotifyPrayerMagrib() + prefs.getNotificationSheduled());
    }

    @Test
    public void theSoundIconCyclesAzanBeepVibrateSilent() {
        // The master and Duhar flags are set before the build, so the screen opens with them
        // enabled.
        prefs.setNotifyPrayers(1);
        prefs.setNotifyPrayerDuhar(1);
        // The device plays the bundled azan as a one-second sound.
        DataSource.setFileDescriptorTransform((fd, offset) -> "azan@" + offset);
        // With the descriptor transform above, the bundled sound resolves to a data source
        // Robolectric knows. This provider gives every source a length of 1000 ms, so a preview
        // stops by itself once a second of looper time passes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ManageNotifications a = Robolectric.buildActivity(ManageNotifications.class).setup().get();
        // EMULATE makes the shadow player behave like a real player on calls made in the wrong
        // state, instead of failing the test.
        shadowOf(a.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        AdvancedSharedPreference sounds = new AdvancedSharedPreference(app());
        // Expected snackbar text per click. The stored value goes 0 to 1, 2, 3 and back to 0, so
        // shown[i] names value (i+1)%4. For example, the first click takes 0 to 1 and shows
        // "Beep"; the fourth takes 3 to 0 and shows "Azan".
        String[] shown = {"Beep", "Vibrate", "Silent", "Azan"};
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.s2).performClick();
            idle();
            assertEquals((i + 1) % 4, sounds.getInt("SOUND2"));
            assertEquals(shown[i], text(a, R.id.snackbar_text));
        }
        // SOUND1 stays 0, so clicking s2 writes only its own key.
        assertEquals(0, sounds.getInt("SOUND1"));
        // The fourth click lands back on azan, which starts the preview.
        assertTrue(a.mediaPlayer.isPlaying());

        // Once the azan preview has ended, coming round to azan again plays it again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time is past the one-second preview, so playback has ended.
        assertFalse(a.mediaPlayer.isPlaying());
        // Four more clicks come round to azan again. The player starts once more, so a finished
        // preview does not block later ones.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.s2).performClick();
        }
        assertTrue(a.mediaPlayer.isPlaying());
    }
}
