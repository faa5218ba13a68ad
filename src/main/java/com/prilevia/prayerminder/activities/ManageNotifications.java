/*
 * Screen for turning prayer reminders on or off, all at once or for each of the five prayers, and
 * for picking how each prayer alerts. On/off flags live in SharedPreferenceSingleTon and each
 * prayer's alert mode (0 azan, 1 beep, 2 vibrate, 3 mute) lives in AdvancedSharedPreference under
 * SOUND1 to SOUND5. onCreate binds the views, draws the stored mode icons, restores the switches
 * without firing events, and only then attaches the listeners that write changes back. Tapping a
 * prayer's icon advances its mode, previews it and shows a snackbar. One MediaPlayer field is
 * shared by the azan preview, stopMediaPlayer and onPause.
 */
package com.prilevia.prayerminder.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.utils.AdvancedSharedPreference;
import com.prilevia.prayerminder.utils.AppConstants;
import com.prilevia.prayerminder.utils.AlarmService;
import com.prilevia.prayerminder.utils.DemoSyncJob;
import com.prilevia.prayerminder.utils.SharedPreferenceSingleTon;
import com.google.android.material.snackbar.Snackbar;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Picasso;

public class ManageNotifications extends AppCompatActivity {
    /**
     * Switches 1 to 5 map in order to Fajr, Duhar, Asar, Magrib and Isha; manageNotifications is
     * the master switch over all five.
     */
    SwitchButton switchButton1, switchButton2, switchButton3, switchButton4, switchButton5, manageNotifications;
    /**
     * Mirror each prayer switch's checked state. toggleImmediately flips rather than sets, so the
     * master listener reads these to flip only the switches that are in the wrong state.
     */
    boolean p1Toggled = false, p2Toggled = false, p3Toggled = false, p4Toggled = false, p5Toggled = false;
    ImageView back;
    Context mContext;
    AdvancedSharedPreference advancedSharedPreference;
    /**
     * Per-prayer mode icons, indexed like the switches and the SOUND1 to SOUND5 keys; each is
     * visible only while its prayer's switch is on.
     */
    ImageView s1, s2, s3, s4, s5;
    MediaPlayer mediaPlayer;
    CoordinatorLayout snackbarRoot;
    /**
     * Kept so that a new alert can dismiss the one still showing instead of stacking behind it.
     */
    Snackbar mSnackBar;
    SharedPreferenceSingleTon preferenceSingleTon;
    /**
     * Holds the per-prayer controls and is shown only while the master switch is on.
     */
    LinearLayout adjustwrapper;

    /**
     * Leaving the screen stops the azan preview, releases the player and closes the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if(mediaPlayer!=null && mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            // Release runs whether or not playback was active, so the player's native resources
            // are freed each time the screen is left.
            if(mediaPlayer!=null)
            {
                mediaPlayer.release();

            }
        }
        catch (Exception e)
        {

        }
        // Because the activity finishes here, a return to this screen runs onCreate again, which
        // builds a fresh player.
        finish();
    }

    /**
     * Called before any mode change and when a prayer is switched off, so an azan preview does not
     * keep playing. reset returns the player to idle, which lets playAzan load the file again
     * without creating a new player.
     */
    private void stopMediaPlayer() {
        try {
            if(mediaPlayer!=null && mediaPlayer.isPlaying())
            {
                mediaPlayer.reset();
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_notifications);
        snackbarRoot = findViewById(R.id.snackbarRoot);
         switchButton1 = (SwitchButton) findViewById(R.id.p1);
         switchButton2 = (SwitchButton) findViewById(R.id.p2);
         switchButton3 = (SwitchButton) findViewById(R.id.p3);
         switchButton4 = (SwitchButton) findViewById(R.id.p4);
         switchButton5 = (SwitchButton) findViewById(R.id.p5);
         manageNotifications = (SwitchButton) findViewById(R.id.prayerreminder);
        mContext = this;
        advancedSharedPreference = new AdvancedSharedPreference(mContext);
        preferenceSingleTon = SharedPreferenceSingleTon.getmInstance();
        preferenceSingleTon.initialize(mContext);
        adjustwrapper = (LinearLayout) findViewById(R.id.adjustwrapper);

        s1 = (ImageView) findViewById(R.id.s1);
        s2 = (ImageView) findViewById(R.id.s2);
        s3 = (ImageView) findViewById(R.id.s3);
        s4 = (ImageView) findViewById(R.id.s4);
        s5 = (ImageView) findViewById(R.id.s5);
        // Created once here and reused by playAzan, which replaces it only when it is still
        // playing.
        mediaPlayer = new MediaPlayer();
        s1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each icon tap first silences any running preview and then advances that prayer's
                // mode; the five listeners differ only in icon and key.
                stopMediaPlayer();
                handleSoundSettings(s1, AppConstants.SOUND1);
            }
        });
        s2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMediaPlayer();
                handleSoundSettings(s2, AppConstants.SOUND2);
            }
        });
        s3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMediaPlayer();
                handleSoundSettings(s3, AppConstants.SOUND3);
            }
        });
        s4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMediaPlayer();
                handleSoundSettings(s4, AppConstants.SOUND4);
            }
        });
        s5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMediaPlayer();
                handleSoundSettings(s5, AppConstants.SOUND5);
            }
        });

        // Icons are drawn from the stored modes first, then loadSettings sets visibility and
        // switch states before the listeners below exist, so restoring the saved state writes
        // nothing back.
        getdefaultSoundSettings();
        loadSettings();
        switchButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching a prayer on shows its icon and stores 1 for it. Switching off stops
                // any preview, hides the icon with GONE and stores 0.
                if (b) {
                    s1.setVisibility(View.VISIBLE);
                    p1Toggled = true;
                    preferenceSingleTon.setNotifyPrayerFajr(1);
                } else {
                    stopMediaPlayer();
                    s1.setVisibility(View.GONE);
                    p1Toggled = false;
                    preferenceSingleTon.setNotifyPrayerFajr(0);
                }
            }
        });

        switchButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    s2.setVisibility(View.VISIBLE);
                    p2Toggled = true;
                    preferenceSingleTon.setNotifyPrayerDuhar(1);
                } else {
                    stopMediaPlayer();
                    s2.setVisibility(View.GONE);
                    p2Toggled = false;
                    preferenceSingleTon.setNotifyPrayerDuhar(0);
                }
            }
        });
         switchButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    s3.setVisibility(View.VISIBLE);
                    p3Toggled = true;
                    preferenceSingleTon.setNotifyPrayerAsar(1);
                } else {
                    stopMediaPlayer();
                    s3.setVisibility(View.GONE);
                    p3Toggled = false;
                    preferenceSingleTon.setNotifyPrayerAsar(0);

                }

            }
        });
        switchButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    s4.setVisibility(View.VISIBLE);
                    p4Toggled = true;
                    preferenceSingleTon.setNotifyPrayerMagrib(1);
                } else {
                    stopMediaPlayer();
                    s4.setVisibility(View.GONE);
                    p4Toggled = false;
                    preferenceSingleTon.setNotifyPrayerMagrib(0);
                }
            }
        });
        switchButton5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    s5.setVisibility(View.VISIBLE);
                    p5Toggled = true;
                    preferenceSingleTon.setNotifyPrayerIsha(1);
                } else {
                    stopMediaPlayer();
                    s5.setVisibility(View.GONE);
                    p5Toggled = false;
                    preferenceSingleTon.setNotifyPrayerIsha(0);
                }
            }
        });


       TextView magribText = (TextView) findViewById(R.id.magribtext);
        SpannableString spanString = new SpannableString("Maghrib");
        // The span covers indexes 2 up to but not including 4, so in "Maghrib" the letters "gh"
        // are underlined.
        spanString.setSpan(new UnderlineSpan(), 2, 4, 0);
        magribText.setText(spanString);
        manageNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    // Turning the master on stores 1, then flips on every prayer switch that is
                    // off. Unlike the NoEvent variant used in loadSettings, toggleImmediately runs
                    // each prayer's listener, which stores that prayer's flag and shows its icon.
                    if (b) {

                        preferenceSingleTon.setNotifyPrayers(1);
                        if (!p1Toggled) {
                            switchButton1.toggleImmediately();
                        }
                        if (!p2Toggled) {
                            switchButton2.toggleImmediately();
                        }
                        if (!p3Toggled) {
                            switchButton3.toggleImmediately();
                        }
                        if (!p4Toggled) {
                            switchButton4.toggleImmediately();
                        }
                        if (!p5Toggled) {
                            switchButton5.toggleImmediately();
                        }
                        adjustwrapper.setVisibility(View.VISIBLE);

                        try {
                            // A failure in scheduling is only printed; the stored flags and switch
                            // states set above stay on.
                            DemoSyncJob.startScheduling(mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Turning the master off stops AlarmService, clears both the notify and
                        // scheduled flags, and flips off each prayer that is on, whose listeners
                        // store 0 for it and hide its icon.
                        stopMediaPlayer();
                        stopService(new Intent(mContext, AlarmService.class));
                        preferenceSingleTon.setNotifyPrayers(0);
                        preferenceSingleTon.setNotificationSheduled(0);
                        if (p1Toggled) {
                            switchButton1.toggleImmediately();
                        }
                        if (p2Toggled) {
                            switchButton2.toggleImmediately();
                        }
                        if (p3Toggled) {
                            switchButton3.toggleImmediately();
                        }
                        if (p4Toggled) {
                            switchButton4.toggleImmediately();
                        }
                        if (p5Toggled) {
                            switchButton5.toggleImmediately();
                        }
                        adjustwrapper.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the back icon also triggers onPause, which releases the player.
                finish();
            }
        });
    }

    private void loadSettings() {
        // Only a stored 0 keeps the master off; any other value shows the controls and flips the
        // master on.
        if(preferenceSingleTon.getNotifyPrayers()==0) {
            adjustwrapper.setVisibility(View.GONE);
        }
        else {
            // toggleImmediatelyNoEvent flips the switch without calling a listener, so no
            // preference is written and no scheduling starts during restore.
            manageNotifications.toggleImmediatelyNoEvent();
            adjustwrapper.setVisibility(View.VISIBLE);
        }
        if(preferenceSingleTon.getNotifyPrayerFajr()==1)
        {
            s1.setVisibility(View.VISIBLE);
            // The matching toggled flag must be set alongside the silent flip, or the master
            // listener would flip this switch off when it meant to turn everything on.
            switchButton1.toggleImmediatelyNoEvent();
            p1Toggled=true;
        }
        else
        {
            // Off prayers use INVISIBLE here while the listeners use GONE, so on first load the
            // hidden icon still takes up its space.
            s1.setVisibility(View.INVISIBLE);
        }
        if(preferenceSingleTon.getNotifyPrayerDuhar()==1)
        {
            s2.setVisibility(View.VISIBLE);
            switchButton2.toggleImmediatelyNoEvent();
            p2Toggled=true;
        }
        else
        {
            s2.setVisibility(View.INVISIBLE);
        }
        if(preferenceSingleTon.getNotifyPrayerAsar()==1)
        {
            s3.setVisibility(View.VISIBLE);
            switchButton3.toggleImmediatelyNoEvent();
            p3Toggled=true;
        }
        else
        {
            s3.setVisibility(View.INVISIBLE);
        }
        if(preferenceSingleTon.getNotifyPrayerMagrib()==1)
        {
            s4.setVisibility(View.VISIBLE);
            switchButton4.toggleImmediatelyNoEvent();
            p4Toggled=true;
        }
        else
        {
            s4.setVisibility(View.INVISIBLE);
        }
        if(preferenceSingleTon.getNotifyPrayerIsha()==1)
        {
            s5.setVisibility(View.VISIBLE);
            switchButton5.toggleImmediatelyNoEvent();
            p5Toggled=true;
        }
        else
        {
            s5.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Advances a prayer's mode in the cycle 0, 1, 2, 3, back to 0, previews the new mode, swaps
     * the icon and saves it. For example a stored 2 (vibrate) becomes 3: the mute icon is loaded,
     * 3 is saved and the snackbar shows the silent alert. A value outside 0 to 3 matches no case,
     * so nothing changes.
     */
    private void handleSoundSettings(ImageView s, String soundKey) {
        int sound = advancedSharedPreference.getInt(soundKey);

        switch (sound) {
            case 0:
                // The preview always matches the new mode: beep for 1, vibration for 2, nothing
                // for mute and the azan file for 0.
                playNotification();
                Picasso.with(mContext).load(R.drawable.snotification).into(s);
                advancedSharedPreference.putInt(soundKey, 1);
                showSnackbarAlert(1);
                break;
            case 1:
                vibrate();
                Picasso.with(mContext).load(R.drawable.svibrate).into(s);
                advancedSharedPreference.putInt(soundKey, 2);
                showSnackbarAlert(2);
                break;
            case 2:
                Picasso.with(mContext).load(R.drawable.smute).into(s);
                advancedSharedPreference.putInt(soundKey, 3);
                showSnackbarAlert(3);
                break;
            case 3:
                playAzan();
                Picasso.with(mContext).load(R.drawable.sazan).into(s);
                advancedSharedPreference.putInt(soundKey, 0);
                showSnackbarAlert(0);
                break;
        }
    }

    /**
     * On API 26 and above the waveform {0, 100, 1000} means no delay, 100 ms of vibration and a
     * 1000 ms pause, with -1 meaning it plays once. Older devices get one 100 ms pulse. Devices
     * without a vibrator do nothing, and any error is ignored.
     */
    private void vibrate() {
        try {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (v.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    long pattern[] = {0, 100, 1000};
                    v.vibrate(VibrationEffect.createWaveform(pattern, -1));
                } else {

                    v.vibrate(100);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Plays the device's default notification sound once through Ringtone, separately from the
     * shared MediaPlayer, so stopMediaPlayer does not cut it off.
     */
    private void playNotification() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the message and icon for a mode number, using the same 0 to 3 meaning as the stored
     * value. handleSoundSettings passes only 0 to 3; any other value plays the azan and shows the
     * default message with the azan icon set at the start.
     */
    private void showSnackbarAlert(int s) {
        try {
            String alertMessage = AppConstants.Azan;
            int drawableID = R.drawable.ic_action_sazan;
            switch (s) {
                case 0:
                    alertMessage = AppConstants.Azan;
                    drawableID = R.drawable.ic_action_sazan;
                    break;
                case 1:
                    alertMessage = AppConstants.Beep;
                    drawableID = R.drawable.ic_action_snotification;
                    break;
                case 2:
                    alertMessage = AppConstants.Vibrate;
                    drawableID = R.drawable.ic_action_svibrate;
                    break;
                case 3:
                    alertMessage = AppConstants.Silent;
                    drawableID = R.drawable.ic_action_smute;
                    break;
                default:
                    playAzan();
                    alertMessage = AppConstants.DefaultSound;
                    break;

            }
            // Dismissing the earlier snackbar first means fast repeated taps show only the latest
            // mode.
            if (mSnackBar!=null)
            {
                mSnackBar.dismiss();
            }
            mSnackBar = Snackbar.make(this.snackbarRoot,
                    alertMessage,
                    Snackbar.LENGTH_SHORT);

            View snackbarView = mSnackBar.getView();
            // snackbar_text is the Material library's own text view inside the snackbar, used here
            // to put the mode icon to the left of the message.
            TextView textView = (TextView) snackbarView
                    .findViewById(R.id.snackbar_text);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableID, 0, 0, 0);
            textView.setCompoundDrawablePadding(getResources()
                    .getDimensionPixelOffset(R.dimen.snackbar_icon_padding));

            snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            mSnackBar.show();
        } catch (Exception err) {

        }

    }

    /**
     * Reads each prayer's stored mode and draws its icon without playing anything or saving;
     * handleSoundSettings is the path that changes modes.
     */
    private void getdefaultSoundSettings() {
        int sound1 = advancedSharedPreference.getInt(AppConstants.SOUND1);
        int sound2 = advancedSharedPreference.getInt(AppConstants.SOUND2);
        int sound3 = advancedSharedPreference.getInt(AppConstants.SOUND3);
        int sound4 = advancedSharedPreference.getInt(AppConstants.SOUND4);
        int sound5 = advancedSharedPreference.getInt(AppConstants.SOUND5);

        handleImage(sound1, s1);
        handleImage(sound2, s2);
        handleImage(sound3, s3);
        handleImage(sound4, s4);
        handleImage(sound5, s5);
    }

    /**
     * Icon choice uses the same 0 to 3 mapping as handleSoundSettings; any other value leaves the
     * view's image unchanged.
     */
    private void handleImage(int sound, ImageView s) {
        switch (sound) {
            case 0:
                Picasso.with(mContext).load(R.drawable.sazan).into(s);
                break;
            case 1:
                Picasso.with(mContext).load(R.drawable.snotification).into(s);
                break;
            case 2:
                Picasso.with(mContext).load(R.drawable.svibrate).into(s);
                break;
            case 3:
                Picasso.with(mContext).load(R.drawable.smute).into(s);
                break;
        }
    }

    /**
     * A still-playing player is stopped and replaced before the azan is loaded again, so a fresh
     * start always plays from the beginning.
     */
    public void playAzan() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
            // A preview that has ended leaves the player completed, where setDataSource throws
            // too, so the player goes back to idle first.
            mediaPlayer.reset();
            // The mp3 is read from the app's assets, so the player needs the file's offset and
            // length within the package, not just the descriptor. The descriptor is closed in
            // finally once setDataSource has used it, even if that call throws.
            AssetFileDescriptor descriptor = getAssets().openFd("makkahazanound.mp3");
            try {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                descriptor.close();
            }

            // prepare blocks until the player is ready, so start can be called on the next lines;
            // any failure is only printed and the preview simply does not play.
            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(false);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
