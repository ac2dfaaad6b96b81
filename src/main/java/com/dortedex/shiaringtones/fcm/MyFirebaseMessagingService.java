/*
 * Turns each incoming Firebase Cloud Messaging message into one status-bar notification that opens
 * SplashActivity when tapped. onMessageReceived copies title, message and newAppName from the data
 * payload into instance fields. sendNotification then builds the notification from those fields
 * and passes newAppName on as an intent extra. Because the values are kept in fields, a message
 * with an empty data payload is shown with whatever values an earlier message left, or null on the
 * first call.
 */
package com.dortedex.shiaringtones.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dortedex.shiaringtones.R;
import com.dortedex.shiaringtones.activities.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    Intent resultIntent;
    NotificationCompat.Builder builder;

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Every notification posted here uses this same id, so a newer message replaces the one
     * already on screen instead of stacking.
     */
    public static final int notifyIDActivity = 9001;
    String message, title;
    String newAppName;
    JSONObject jsonObject = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The fields are updated only when the data map has entries, but sendNotification runs
        // either way.
        if (remoteMessage.getData().size() > 0)
        {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
            newAppName = remoteMessage.getData().get("newAppName");
            Log.e(TAG, "Data: " + remoteMessage.getData());
        }

        sendNotification(newAppName);
    }

    private void sendNotification(String newAppName)
    {
        Context context = getApplicationContext();
        resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
        resultIntent.putExtra("newAppName", newAppName);
        // Because the request code is always 0, FLAG_UPDATE_CURRENT makes the existing
        // PendingIntent take the new newAppName extra rather than keep the old one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The message text fills the ticker, the collapsed text and the expanded BigTextStyle, so
        // a long message can be read in full. Auto-cancel removes the notification once it is
        // tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(message)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(resultPendingIntent)
                .setSound(defaultSoundUri)
                .setContentText(message);

        Notification notification = notificationBuilder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifyIDActivity, notification);

    }

    }
