/*
 * Turns incoming Firebase Cloud Messaging data messages into a system notification, but only while
 * the "logged_in" preference is true. onMessageReceived checks that flag and passes the message to
 * funcNotificationSend, which reads the title, message and type from the data map, creates the
 * notification channel on Android O and later, builds a big-text notification and posts it.
 * Tapping the notification starts MainActivity in a fresh task with the type as an extra. Any
 * exception along the way is caught and printed, so that message shows nothing.
 */
package com.lorrorix.management.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lorrorix.management.R;
import com.lorrorix.management.activity.MainActivity;
import com.lorrorix.management.utils.PreferenceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    public static final String HOME_NOTIFICATION = "Home Notification";
    private LocalBroadcastManager broadcaster;
    public static MediaPlayer mPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // The flag defaults to false, so no notification appears until a login has stored
            // true.
            boolean loged_in = PreferenceHelper.getFromPreference(getApplicationContext(), "logged_in", false);
            if (loged_in) {
                Log.d("Taylor", remoteMessage.getData().toString());
                funcNotificationSend(remoteMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void funcNotificationSend(RemoteMessage remoteMessage) {

        // A key missing from the data map comes back as null from get.
        String type = remoteMessage.getData().get("type");
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        String school_id = remoteMessage.getData().get("OS_IdNo");
        String subject_id = remoteMessage.getData().get("SubjectId");

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the existing task before MainActivity starts,
        // so a tap opens a fresh activity stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("type", type);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every message the same PendingIntent and
        // overwrites its extras, so a tap on an older notification carries the latest type.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        String NOTIFICATION_CHANNEL_ID = "schoolmate_channel_id_01";


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, lights or
            // vibration, so these settings take effect only when the channel is first made.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Schoolmate Nuvo", NotificationManager.IMPORTANCE_MAX);
            notificationChannel.setDescription("Schoolmate Nuvo");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // Times are in milliseconds, alternating off and on: start at once, vibrate 1000,
            // pause 500, vibrate 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // On Android O and later the channel id sets sound, lights and vibration; earlier versions
        // ignore it and use the builder's own settings below.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            //If Android Version is Lollipop or Greater Use Transparent Icon and Change the Background Color
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
            notificationBuilder.setColor(this.getResources().getColor(R.color.colorPrimary));

        } else {

            //In Lower Android Version Use App Icon as Small Icon
            notificationBuilder.setSmallIcon(R.drawable.icon);

        }

        // Auto-cancel removes the notification when tapped; setLights asks for white light on for
        // 1000 ms and off for 5000 ms, and like setSound and setVibrate it only counts below
        // Android O.
        notificationBuilder.setAutoCancel(true)
                .setStyle(
                        new NotificationCompat.BigTextStyle()
                                .setBigContentTitle(title)
                                .bigText(message))
                .setLargeIcon(icon)
                .setSound(defaultSoundUri)
                .setLights(Color.WHITE, 1000, 5000)
                .setVibrate(new long[]{0, 1000, 500, 1000})
                .setContentIntent(pendingIntent)
                .setContentText(message)
                .setContentTitle(title);

        // The fixed id 1 makes each new message replace the notification already shown rather than
        // add another.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
