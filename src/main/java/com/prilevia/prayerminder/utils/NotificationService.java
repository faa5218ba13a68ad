/*
 * A started service that, on each start command, posts a notification for the prayer whose index
 * is held in shared preferences, starts AlarmService and then stops itself. onStartCommand loads
 * the preference helpers and checks the global switch. showNotification applies the per-prayer
 * switch. buildNotification chooses one of four alert styles from that prayer's sound setting, and
 * the azan and beep styles go through createNotification. Each path through onStartCommand leaves
 * the scheduled flag cleared by setNotificationSheduled(0).
 */
package com.prilevia.prayerminder.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.prilevia.prayerminder.R;
import com.prilevia.prayerminder.activities.PrayerTimes;

public class NotificationService extends Service {
    NotificationManager mNM;
    /**
     * The service is its own Context. Its context methods are called only from onStartCommand,
     * after the system has attached the service.
     */
    public  Context mContext=this;

    /**
     * Assigned at the top of onStartCommand and read by the private methods, which therefore must
     * not run before it.
     */
    SharedPreferenceSingleTon preferenceSingleTon;
    AdvancedSharedPreference advancedSharedPreference;

    public NotificationService() {
    }

    @Override
    public void onCreate() {




    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {

        // Logs the prayer_id extra, or 8 when it is absent; the notification path takes the prayer
        // index from preferences, not from this extra.
        Log.i("RRRR", "Notification SeerviceIBINDER: PRAYER ID"+intent.getIntExtra("prayer_id",8));





        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Runs on the main thread for each start and does all its work synchronously; the intent
     * extras are not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        mNM = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        preferenceSingleTon =SharedPreferenceSingleTon.getmInstance();
        // The singleton is given the service context before its getters are used below.
        preferenceSingleTon.initialize(mContext);
        advancedSharedPreference = new AdvancedSharedPreference(mContext);

        // Index 0 to 4 picks Fajr through 'Isha' in showNotification; any other value shows
        // nothing.
        int prayerID=  preferenceSingleTon.getPrayerID();

        // Notifications go out only when this equals 1; for other values the method just clears
        // the scheduled flag.
        if(preferenceSingleTon.getNotifyPrayers()==1){


            showNotification(prayerID);


        }else{
            preferenceSingleTon.setNotificationSheduled(0);

        }

        // Started after the notify decision on every start, whether or not anything was posted,
        // and before the service stops itself.
        mContext.startService(new Intent(mContext, AlarmService.class));
        // Stopping here is possible because nothing is left running once the synchronous work
        // above returns.
        this.stopSelf();


        // START_NOT_STICKY: if the process is killed after this returns, the system does not
        // recreate the service until something starts it again.
        return START_NOT_STICKY;
    }


    /**
     * Each index checks its own prayer switch and posts only when it equals 1; a disabled prayer,
     * or an index outside 0 to 4, just clears the scheduled flag.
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
     * The sound setting is read with SOUND1 for index 0 up to SOUND5 for index 4 and picks the
     * style: 0 bundled azan2 sound, 1 system default notification sound, 2 vibrating channel with
     * notifysound2, 3 silent; any other value posts nothing. Each style has its own channel ID.
     */
    private void buildNotification(String prayerName, int prayerID) {


        // Keeps 0, the azan style, only if the index is outside 0 to 4, which showNotification
        // never lets through.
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

        // Left null below Android O, where createNotification ignores the channel and sets the
        // sound on the builder.
        NotificationChannel mChannel = null;

        if(soundID==0){


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {


                mChannel = new NotificationChannel(AppConstants.CHANNEL_AZAN, "Alim Azan Notification", NotificationManager.IMPORTANCE_HIGH);
                mChannel.setDescription("Alim Azan Notification");

            }

            // Text is the remote_service_started string, a space and the prayer name, such as that
            // string plus " 'Asr" for index 2, while the title shows only "'Asr".
            CharSequence text = mContext.getText(R.string.remote_service_started)+ " "+ prayerName ;

            // The URI names the raw resource by package and resource ID so the system can play the
            // azan2 sound bundled with the app.
            Uri soundUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.azan2);

            // Opens PrayerTimes when tapped; every style builds this with request code 0 and the
            // same target, so they share one PendingIntent.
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

        // Not an else-if, yet 0 and 1 can never also be 2, so only one style branch runs.
        if(soundID == 2){

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                Uri notiSound = Uri.parse("android.resource://" +mContext.getPackageName()+ "/" + R.raw.notifysound2);


                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build();


                NotificationChannel mChannel2 = new NotificationChannel(AppConstants.CHANNEL_VIBRATE, "Alim Notification Vibrate", NotificationManager.IMPORTANCE_HIGH);
                mChannel2.setDescription("Alim Notification Vibrate");
                mChannel2.enableVibration(true);

                // Values alternate wait and vibrate milliseconds, beginning with a wait: 100 wait,
                // 200 vibrate, 300 wait and so on, 2800 ms across nine entries.
                mChannel2.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel2.setSound(notiSound, audioAttributes);

                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);

                // This channel is registered here and not via createNotification, because that
                // method switches vibration off.
                notificationManager.createNotificationChannel(mChannel2);

            }


            PendingIntent contentIntent;
            CharSequence text = mContext.getText(R.string.remote_service_started) + " " + prayerName;

            contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, PrayerTimes.class), 0);


            NotificationCompat.Builder notification2 = new NotificationCompat.Builder(mContext, AppConstants.CHANNEL_VIBRATE);

            // Before O there is no channel, so setVibrate {1000, 1000} applies: one second wait,
            // one second vibration.
            notification2.setContentTitle(prayerName)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setVibrate(new long[]{1000, 1000})
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_LOW) // this is deprecated in API 26 but you can still use them
                    .setChannelId(AppConstants.CHANNEL_VIBRATE)
                    .setAutoCancel(true);


            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
            // Notification ID 1 is shared by all styles, so each new prayer notification replaces
            // the one already shown.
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
                // With no sound and vibration disabled, this channel alerts silently.
                mChannel3.setSound(null, audioAttributes);
                mChannel3.enableVibration(false);


                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);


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

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification3.build());




        }




        // Reached after every style and when no style matched, so this method always ends with the
        // flag at 0.
        preferenceSingleTon.setNotificationSheduled(0);



    }



    /**
     * Used for the azan and beep styles. On O and later the channel gets the sound and must not be
     * null, and it is registered before notify; below O the sound goes on the builder and the
     * channel is not used.
     */
    private void createNotification(CharSequence text, Uri sound, PendingIntent contentIntent,
                                    String prayerName, NotificationChannel mChannel, String channelName) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Vibration is off for these channels so only the sound alerts.
            mChannel.enableVibration(false);

            // An existing channel ID keeps the sound it was first created with, so this setting
            // only applies on the first creation on a device.
            mChannel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());



            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelName)
                    .setContentTitle(prayerName)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.alarm)
                    .setChannelId(channelName)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH) // this is deprecated in API 26 but you can still use them
                    .setAutoCancel(true);



            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
            // Registration comes before notify because, on O and later, a notification for a
            // channel that does not exist is not shown.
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

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(1, notification.build());

        }
    }


}
