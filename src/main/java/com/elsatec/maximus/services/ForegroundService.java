/*
 * Bound service that moves to the foreground when a client binds, showing a notification with Lock
 * and Unlock actions. Each action is a PendingIntent that starts this same service with an
 * operation extra. onStartCommand hands that value to the callbacks set by the binding client and
 * then ends that start request. The service therefore lives while it is bound, and the
 * notification is removed in onDestroy.
 */
package com.elsatec.maximus.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.elsatec.maximus.R;
import com.elsatec.maximus.util.ServiceCommunication;

/**
 * Bound by Main while it is stopped with a car connected. Its notification offers Lock and
 * Unlock, which reach Main through ServiceCommunication.performOperation (1 lock, 2 unlock).
 */
public class ForegroundService extends Service {

    private static final int NOTIFY_ID = 1003;
    private static final String CHANNEL_ID = "Elsatec_service";
    private final IBinder binder = new LocalBinder();
    private ServiceCommunication callbacks;

    public class LocalBinder extends Binder {
        public ForegroundService getService() {
            return ForegroundService.this;
        }
    }

    public void setCallbacks(ServiceCommunication callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The notification id passed to startForeground must not be zero.
        startForeground(NOTIFY_ID, buildNotification());
        return binder;
    }

    /**
     * The notification's actions start this service with the operation to perform.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The tap is dropped when no callbacks are set yet, or when the intent carries no
        // operation extra and so reads as 0.
        if (intent != null && callbacks != null) {
            int operation = intent.getIntExtra("operation", 0);
            if (operation != 0) {
                callbacks.performOperation(operation);
            }
        }
        // Stops only this start request; while a client stays bound the service keeps running.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are needed from Android O on, and the builder below uses the same channel
            // id on every version.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "iKey", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Connected to your car")
                .setSmallIcon(R.drawable.ic_notifications)
                .addAction(R.drawable.ic_lock_press, "Lock", operationIntent(1))
                .addAction(R.drawable.ic_unlock_press, "Unlock", operationIntent(2))
                .build();
    }

    private PendingIntent operationIntent(int operation) {
        Intent intent = new Intent(this, ForegroundService.class).putExtra("operation", operation);
        // The request code differs per operation, so Lock and Unlock get separate PendingIntents.
        // With one shared code, FLAG_UPDATE_CURRENT would make both carry the last extra, because
        // extras do not tell PendingIntents apart.
        return PendingIntent.getService(this, operation, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
