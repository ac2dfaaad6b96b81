/*
 * Delivers one push message straight to the messaging service and checks its notification under
 * notifyIDActivity. The notification must carry the message's title and text. Its tap intent must
 * target SplashActivity and carry newAppName through. The splash built from that intent must open
 * the store page of the named package rather than the file list.
 */
package com.dortedex.shiaringtones.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dortedex.shiaringtones.activities.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void messageNotifiesAndItsTapOpensTheNewAppsStorePage() {
        // The service is only set up, not started, and onMessageReceived is called directly, just
        // as the platform would call it for an arriving message.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Map.of(
                "title", "New app", "message", "Try our new app", "newAppName", "com.dortedex.newapp")));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(MyFirebaseMessagingService.notifyIDActivity);
        assertEquals("New app", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try our new app", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The pending intent's saved intent is what a tap on the notification would send.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The page address is the fixed details URL followed by the package given as newAppName in
        // the message.
        assertEquals("https://play.google.com/store/apps/details?id=com.dortedex.newapp", store.getDataString());
    }
}
