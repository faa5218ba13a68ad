/*
 * Posts a notification for the prayer whose index is stored in shared preferences, then schedules
 * the next run through AppUtil. onRunJob loads the preference helpers and checks the global
 * switch. showNotification checks that prayer's own switch. buildNotification picks one of four
 * alert styles from the prayer's sound setting and sends the azan and beep styles through
 * createNotification. Every path through onRunJob clears the scheduled flag with
 * setNotificationSheduled(0).
 */
package com.prilevia.prayerminder.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.activities.PrayerTimes;
import com.evernote.android.job.Job;

public class DemoSyncJob extends Job {

    public static final String TAG = "PRAYER_MINDER_STANDALONE__SCHEDULER";
    NotificationManager mNM;
    public Context mContext;


    /**
     * Preference helpers assigned at the start of each onRunJob; the private methods read them and
     * mContext, so they must not run before onRunJob sets these fields.
     */
    SharedPreferenceSingleTon preferenceSingleTon;
    AdvancedSharedPreference advancedSharedPreference;



    @Override
    @NonNull
    protected Result onRunJob(Params params) {



        // Kept in a field because the helper methods read mContext instead of taking a context
        // parameter.
        mContext = getContext();


        Log.i("SERVICELOG:", "RUNNING JOB SCHEDULED");

        mNM = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        preferenceSingleTon =SharedPreferenceSingleTon.getmInstance();
        // The singleton is initialized with this run's context before any of its getters is read
        // below.
        preferenceSingleTon.initialize(mContext);
        advancedSharedPreference = new AdvancedSharedPreference(mContext);


        // Index of the due prayer: showNotification maps 0 to 4 onto Fajr, Ẓuhr, 'Asr, Maghrib and
        // 'Isha', and treats any other value as nothing to show.
        int prayerID=  preferenceSingleTon.getPrayerID();


        // Only the value 1 enables notifications; any other value skips posting and just clears
        // the scheduled flag.
        if(preferenceSingleTon.getNotifyPrayers()==1){


                showNotification(prayerID);


        }else{
            preferenceSingleTon.setNotificationSheduled(0);

        }



        // Rescheduling runs whatever the notify decision was, so the chain of runs continues even
        // while notifications are switched off.
        AppUtil.scheduleJob(mContext);

        return Result.SUCCESS;
    }

    /**
     * Entry point for callers outside the job; it makes the same AppUtil.scheduleJob call that
     * onRunJob makes after each run.
     */
    public static void startScheduling(Context c) {

        AppUtil.scheduleJob(c);

    }



    /**
     * Posts only when the prayer's own switch equals 1; a disabled prayer or an index outside 0 to
     * 4 clears the scheduled flag without posting.
     */
    private void showNotification(int prayerID) {

        switch (prayerID){

            case 0:{
                if(preferenceSingleTon.getNotifyPrayerFajr()==1) {

                    buildNotification("Fajr", prayerID);

                }
                else{
                    preferenceSingleTon.setNotificationSheduled(0);

                }
            }
            break;

            case 1:{

                if(preferenceSingleTon.getNotifyPrayerDuhar()==1) {
                    buildNotification("Ẓuhr", prayerID);
                }
                else{
                    preferenceSingleTon.setNotificationSheduled(0);

                }

            }
            break;

            case 2:{

                if(preferenceSingleTon.getNotifyPrayerAsar()==1) {
                    buildNotification("'Asr", prayerID); //Asr
                }
                else{
                    preferenceSingleTon.setNotificationSheduled(0);

                }

            }break;

            case 3:{

                if(preferenceSingleTon.getNotifyPrayerMagrib()==1) {
                    SpannableString s = new SpannableString("Maghrib");
                    s.setSpan(new UnderlineSpan(), 2, 4, 0);

                    buildNotification("Maghrib", prayerID);

                }
                else{
                    preferenceSingleTon.setNotificationSheduled(0);

                }

            }break;

            case 4:{
                if(preferenceSingleTon.getNotifyPrayerIsha()==1) {

                    buildNotification("'Isha'", prayerID);
                }
                else{
                    preferenceSingleTon.setNotificationSheduled(0);

                }

            }break;

            default:{
                preferenceSingleTon.setNotificationSheduled(0);
                break;
            }
        }



    }


    /**
     * Reads the sound setting keyed SOUND1 for index 0 through SOUND5 for index 4, then picks a
     * style: 0 plays the bundled azan2 sound, 1 the system default notification sound, 2 vibrates
     * on a channel with notifysound2, 3 is silent, and any other value posts nothing. Each style
     * has its own channel ID.
     */
    private void buildNotification(String prayerName, int prayerID) {


        // The value stays 0 only for an index outside 0 to 4, which showNotification never passes
        // here.
        int soundID= 0;

        switch (prayerID){

            case 0:
                soundID=  advancedSharedPreference.getInt(AppConstants.SOUND1);
                break;

            case 1:
                soundID=  advancedSharedPreference.getInt(AppConstants.SOUND2);
                break;
            case 2:
                soundID=  advancedSharedPreference.getInt(AppConstants.SOUND3);
                break;
            case 3:
                soundID=  advancedSharedPreference.getInt(AppConstants.SOUND4);
                break;
            case 4:
                soundID=  advancedSharedPreference.getInt(AppConstants.SOUND5);
                break;
        }


        Log.i("SMOUMND", "S ID:"+soundID);

        // Created only on Android O and later; below that it stays null and createNotification
        // takes its pre-O branch, which never touches the channel.
        NotificationChannel mChannel = null;

        if(soundID==0){


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                mChannel = new NotificationChannel(AppConstants.CHANNEL_AZAN, "Alim Azan Notification", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("Alim Azan Notification");

            }

            // Body is the remote_service_started string, a space and the prayer name; for index 0
            // that is the string followed by " Fajr", and the title is "Fajr".
            CharSequence text = mContext.getText(R.string.remote_service_started)+ " "+ prayerName ;

            Uri soundUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.azan2);

            // Tapping opens PrayerTimes; request code 0 and the same target are used in every
            // style, so all styles share one PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, PrayerTimes.class), 0);
            createNotification(text, soundUri, contentIntent, prayerName, mChannel, AppConstants.CHANNEL_AZAN);


        }
        else if(soundID==1){

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mChannel = new NotificationChannel(AppConstants.CHANNEL_BEEP_SOUNd, "Alim Beep Notification", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("Alim Beep Notification");

            }

            CharSequence text = mContext.getText(R.string.remote_service_started)+ " "+ prayerName ;
            Uri soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;

            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, PrayerTimes.class), 0);




            createNotification(text, soundUri, contentIntent, prayerName, mChannel, AppConstants.CHANNEL_BEEP_SOUNd);

        }

        // A plain if rather than else-if, but a value of 0 or 1 cannot also be 2, so at most one
        // style branch runs.
        if(soundID == 2){

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Uri notiSound = Uri.parse("android.resource://" +mContext.getPackageName()+ "/" + R.raw.notifysound2);


                // The channel is set up only on O and later; before O this style sets no sound on
                // the builder and relies on its setVibrate pattern.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();


                NotificationChannel mChannel2 = new NotificationChannel(AppConstants.CHANNEL_VIBRATE, "Alim Notification Vibrate", NotificationManager.IMPORTANCE_HIGH);
                mChannel2.setDescription("Alim Notification Vibrate");
                mChannel2.enableVibration(true);
                // The pattern alternates wait and vibrate times in milliseconds, starting with a
                // wait: wait 100, vibrate 200, wait 300, and so on, 2800 ms over the nine entries.
                mChannel2.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel2.setSound(notiSound, audioAttributes);

                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                // Registered here directly because this style needs vibration on, which
                // createNotification always turns off.
                notificationManager.createNotificationChannel(mChannel2);

            }


            PendingIntent contentIntent;
            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayerName;

            contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, PrayerTimes.class), 0);


            NotificationCompat.Builder notification2 = new NotificationCompat.Builder(mContext, AppConstants.CHANNEL_VIBRATE);

            // setVibrate {1000, 1000} means wait one second, then vibrate one second; it governs
            // devices before O, where no channel sets vibration.
            notification2.setContentTitle(prayerName)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setVibrate(new long[]{1000, 1000})
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW) // this is deprecated in API 26 but you can still use them
                    .setChannelId(AppConstants.CHANNEL_VIBRATE)
                    .setAutoCancel(true);


            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Every style posts with notification ID 1, so a new prayer notification replaces one
            // still showing.
            notificationManager.notify(1, notification2.build());

        }
        else if(soundID==3){

            /********************* SILENT *******************/

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                Uri notiSound = Uri.parse("android.resource://" +mContext.getPackageName()+ "/" + R.raw.notifysound2);


                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();



                NotificationChannel mChannel3 = new NotificationChannel(AppConstants.CHANNEL_SILENTONLY, "Alim Notification Silent", NotificationManager.IMPORTANCE_HIGH);
                mChannel3.setDescription("Alim Notification Silent");
                // A null sound together with vibration off makes this channel silent.
                mChannel3.setSound(null, audioAttributes);
                mChannel3.enableVibration(false);


                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);


                notificationManager.createNotificationChannel(mChannel3);
            }



            PendingIntent contentIntent;
            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayerName;

            contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, PrayerTimes.class), 0);


            NotificationCompat.Builder notification3 = new NotificationCompat.Builder(mContext, AppConstants.CHANNEL_SILENTONLY);

            notification3.setContentTitle(prayerName)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setChannelId(AppConstants.CHANNEL_SILENTONLY)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH) // this is deprecated in API 26 but you can still use them
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification3.build());




        }




        // Runs after any style and also when soundID matched none, so the flag is 0 on every exit.
        preferenceSingleTon.setNotificationSheduled(0);



    }



    /**
     * Posts the azan and beep styles. On O and later the sound goes on the channel, which must not
     * be null, and the channel is registered before notify; before O the sound goes on the builder
     * and the channel argument is not used.
     */
    private void createNotification(CharSequence text, Uri sound, PendingIntent contentIntent,
                                    String prayerName, NotificationChannel mChannel, String channelName) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            mChannel.enableVibration(false);

            // The system keeps the sound of a channel ID that already exists, so this only takes
            // effect the first time the channel is created on a device.
            mChannel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());



            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelName)
                    .setContentTitle(prayerName)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setChannelId(channelName)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH) // this is deprecated in API 26 but you can still use them
                    .setAutoCancel(true);



            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel has to exist before notify, since on O and later a notification for an
            // unregistered channel is not shown.
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(1, mBuilder.build());

        }else{


            NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext, channelName);

            notification.setContentTitle(prayerName)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setSound(sound)
                    .setChannelId(channelName)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH) // this is deprecated in API 26 but you can still use them
                    .setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification.build());

        }
    }





}
