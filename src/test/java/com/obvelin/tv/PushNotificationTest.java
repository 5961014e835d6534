/*
 * Robolectric tests of FirebaseMessagingService.onMessageReceived: which data messages post a
 * notification, what that notification shows, and which screen its content intent opens. receive
 * builds a message from key/value pairs and returns the newest notification in the
 * NotificationManager shadow, or null. tap sends the content PendingIntent and reads the activity
 * it started. The postid value picks the target: a post id opens PostDetailsActivity, "0" the
 * splash, "-1" the SettingsFragment in MainActivity, and "-2" the store when the version is newer.
 * "-3" only clears the cached settings.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.fragments.SettingsFragment;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.services.notification.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: push notifications. */
public class PushNotificationTest extends AppTestBase {

    /** Delivers a data message (key, value, ...) to the app's service; the notification it posts, or null. */
    private Notification receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // Pairs are read two at a time, so data must have an even length; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < data.length; i += 2)
            message.addData(data[i], data[i + 1]);
        // setupService creates a new service instance for each message delivered.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(message.build());
        List<Notification> posted = shadowOf(manager()).getAllNotifications();
        // The list holds everything posted so far in the test, so null means nothing has been
        // posted yet, not only that this message posted nothing.
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the notification: the activity its content intent starts. */
    private static Intent tap(Notification notification) throws PendingIntent.CanceledException {
        // Sending the PendingIntent only records the started activity, which is then read from the
        // application's shadow.
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void postMessageNotifiesAndTapOpensThePost() throws Exception {
        returningUserStart();
        Notification notification = receive("postid", "1001", "title", "Budget passed", "body", "Read the details");

        assertNotNull(notification);
        assertEquals("Budget passed", shadowOf(notification).getContentTitle());
        assertEquals("Read the details", shadowOf(notification).getContentText());
        // The notification uses the default channel id from resources, and a channel with that id
        // must exist in the manager.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertNotNull(manager().getNotificationChannel(notification.getChannelId()));

        Intent opened = tap(notification);
        assertEquals(PostDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The recorded intent is launched by hand to check that the post really loads.
        Activity details = launch(opened).get();
        assertTrue(waitFor(() -> texts(details.getWindow().getDecorView()).contains("Parliament passes the new budget")));
    }

    @Test
    public void eachTargetOpensItsScreen() throws Exception {
        Intent splash = tap(receive("postid", "0", "title", "News", "body", "Open the app"));
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());

        Intent settings = tap(receive("postid", "-1", "title", "Topics", "body", "Choose your topics"));
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        MainActivity main = (MainActivity) launch(settings).get();
        assertTrue(waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SettingsFragment)));

        int version = MyApp.getAppVersion();
        // A version one above the installed app's version makes the service post the update
        // notification.
        Intent store = tap(receive("postid", "-2", "version", "" + (version + 1), "title", "Update", "body", "A new version"));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());

        // no postid: a notification with no target
        Notification plain = receive("title", "Hello", "body", "A message");
        assertEquals("Hello", shadowOf(plain).getContentTitle());
        // Without a postid no content intent is set, so tapping the notification opens nothing.
        assertNull(plain.contentIntent);
    }

    @Test
    public void silentMessagesPostNothing() {
        int version = MyApp.getAppVersion();
        // A version equal to the installed one posts no notification.
        assertNull(receive("postid", "-2", "version", "" + version, "title", "Update", "body", "Same version"));

        CacheHelper.setString("configs", "{\"cached\":true}");
        assertNull(receive("postid", "-3", "title", "Refresh", "body", "Settings changed"));
        // "-3" empties the configs cache instead of posting anything.
        assertEquals("", CacheHelper.getString("configs"));

        CacheHelper.setBoolean("pushNotificationSettings", false);
        // With pushNotificationSettings false, even a post message posts nothing.
        assertNull(receive("postid", "1001", "title", "Budget passed", "body", "Push is off"));
    }
}
