/*
 * Firebase messaging handler that logs each incoming message, then posts a system notification
 * that opens SplashActivity when tapped. The notification text comes only from the notification
 * payload; data payloads are just logged.
 */
package com.obravia.pin_generator.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obravia.pin_generator.R;
import com.obravia.pin_generator.SplashActivity;

import java.util.Random;

public class firebaseMessaginService extends FirebaseMessagingService {

    public firebaseMessaginService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("debug", "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("debug", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("debug", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, SplashActivity.class);
        // Request code 0 with no flags makes every notification share one PendingIntent, so each
        // of them opens the splash screen the same way.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle("APP CAMBISTA AVISA")
                .setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
                .setVibrate(new long[]{100, 250})
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true);

        builder.setContentIntent(pendingIntent);
        // A random ID keeps each message as its own notification instead of replacing the last
        // one; two equal draws would replace each other.
        notificationManager.notify(new Random().nextInt(), builder.build());
    }
}
