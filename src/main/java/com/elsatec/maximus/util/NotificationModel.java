/*
 * Posts a high-priority, vibrating notification that shows the given title and reopens the Main
 * activity when tapped. createNotification fetches the NotificationManager once and keeps it for
 * later calls. On Android 8.0 and later it builds through a notification channel, and on older
 * versions it sets priority on the builder instead; both branches set the same content. Every call
 * posts under the same id, so a new call replaces the notification shown before it.
 */
package com.elsatec.maximus.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.elsatec.maximus.R;
import com.elsatec.maximus.activities.Main;

public class NotificationModel {

    Context context;
    NotificationManager notifManager = null;
    final int NOTIFY_ID = 1002;
    NotificationCompat.Builder builder;
    Intent intent;
    PendingIntent pendingIntent;
    /**
     * Channel id used both to create the channel and to build the notification on 8.0 and later.
     * The two must match, or the notification is not shown.
     */
    String id= "Elsatec";
    String name="iKey";
    String description="elsatec_iKey_channel";

    public NotificationModel(Context context){
        this.context=context;
    }

    public void createNotification(String title){

        if (notifManager == null) {
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

       // Channels exist only from API 26. On those versions the channel's importance and vibration
       // settings govern the notification.
       if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    // Creating a channel whose id already exists does not reset its importance or
                    // vibration, so changes to these values do not reach installs that already
                    // have the channel.
                    NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
                    notificationChannel.setDescription(description);
                    notificationChannel.enableVibration(true);
                   // The pattern alternates off and on times in milliseconds, starting with a 100
                   // ms wait before the first 200 ms vibration.
                   notificationChannel.setVibrationPattern(new long[]{100,200,300,400,500,400,300,200,400});
                   notifManager.createNotificationChannel(notificationChannel);
                   builder = new NotificationCompat.Builder(context, id);

                    intent = new Intent(context, Main.class);
                    // With these flags, an existing Main instance is brought forward and the
                    // activities above it are cleared, instead of a new copy being launched.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 0 and no flags, so repeated calls get back the same matching
                    // PendingIntent.
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

                    builder.setContentTitle(title)
                            .setSmallIcon(R.drawable.ic_notifications)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notifications))
                            .setContentText(context.getString(R.string.app_name))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                            .setVibrate(new long[]{100,200,300,400,500,400,300,200,400});


           }else{

                    // Builder without a channel for older versions, where the priority set below
                    // decides how prominently the notification appears.
                    builder = new NotificationCompat.Builder(context);

                    intent = new Intent(context, Main.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

                    builder.setContentTitle(title)
                            .setSmallIcon(R.drawable.ic_notifications)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notifications))
                            .setContentText(context.getString(R.string.app_name))
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(title))
                            .setVibrate(new long[]{100,200,300,400,500,400,300,200,400})
                            .setPriority(NotificationCompat.PRIORITY_HIGH);

           }

// Build the notification.
            Notification notification = builder.build();
// Show the notification
            notifManager.notify(NOTIFY_ID, notification);


    }
}
