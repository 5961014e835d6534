/*
 * Handles push notifications. Static methods save the user's push and topic choices in CacheHelper
 * and subscribe to or unsubscribe from Firebase Messaging topics. onMessageReceived turns each
 * data message into a PushMessage and passes it to showNotification, which chooses from postid
 * where a tap leads, or instead acts silently and returns. Messages are dropped when the cached
 * push setting is false, and that setting counts as true when it was never set.
 */
package com.obvelin.tv.services.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.notification.PushMessage;
import com.obvelin.tv.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private final int NOTIFICATION_ID = 237;

    /**
     * Turning push on subscribes to both topics, while turning it off unsubscribes only from
     * androidupdate; messages from any topic are still dropped by the cached flag check in
     * onMessageReceived.
     */
    public static void EnablePush(boolean enabled) {
        CacheHelper.setBoolean("pushNotificationSettings", enabled);

        if (enabled) {
            Register("androidupdate");
            Register("default");
        } else {
            Unregister("androidupdate");
        }

    }

    public static void Register(String topic) {
        // The cached topic flag is written before the subscribe call, so it stays true even when
        // that call throws and is logged.
        CacheHelper.setBoolean("topic_" + topic, true);
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        } catch (Exception ex) {
            Log.e("FirebaseService", "Error Registering: " + ex.getMessage());
        }
    }

    public static void Unregister(String topic) {
        CacheHelper.setBoolean("topic_" + topic, false);
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        } catch (Exception ex) {
            Log.e("FirebaseService", "Error Registering: " + ex.getMessage());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // If reading the setting throws, the error is printed and the message is handled as if
        // push were on.
        try {
            boolean isPushTurnedOn = CacheHelper.getBoolean("pushNotificationSettings", true);
            if (!isPushTurnedOn)
                return;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only messages with a data payload are handled; a message with an empty data map shows
        // nothing here.
        if (remoteMessage.getData().size() > 0) {

            Map<String, String> params = remoteMessage.getData();
            JSONObject jsonObject = new JSONObject(params);
            try {
                // Title and body come from the notification payload when there is one, otherwise
                // from the data keys "title" and "body"; a missing key throws JSONException, which
                // is printed and no notification is shown.
                PushMessage pushMessage = new PushMessage(
                        jsonObject,
                        remoteMessage.getNotification() != null ? remoteMessage.getNotification().getTitle() : jsonObject.getString("title"),
                        remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : jsonObject.getString("body"));

                showNotification(pushMessage, this);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }


        }
    }

    public void showNotification(PushMessage message, Context context) throws JSONException {

        Intent resultIntent = null;

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);

        // When postid does not pass Utils.exists, no intent is built and the notification has no
        // tap action.
        if (Utils.exists(message.postid)) {

            switch (message.postid) {
                // "0" opens the splash screen.
                case "0":
                    resultIntent = new Intent(context, SplashScreenActivity.class);
                    break;
                // "-1" opens MainActivity directly on the settings screen instead of its default
                // item.
                case "-1":
                    resultIntent = new Intent(context, MainActivity.class);
                    resultIntent.putExtra("loadDefaultItem", false);
                    resultIntent.putExtra("screenName", context.getResources().getString(R.string.action_settings));
                    resultIntent.putExtra("url", "settings");
                    break;
                case "-2": {

                    // An update notice is shown only for a newer version: version 12 against app
                    // version 11 goes on, while 11 returns without notifying.
                    if (message.version <= MyApp.getAppVersion()) {
                        return;
                    }

                    String appPackageName = context.getPackageName();
                    resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    break;
                }
                case "-3": {

                    // "configs" holds no slash, so the key stays "configs"; the cached value is
                    // set to empty and no notification is shown.
                    String mapName = "configs".replaceAll("/", "_");
                    CacheHelper.setString(mapName, "");
                    return;

                }
                // Any other postid is taken as a post id and opens its details screen.
                default:
                    resultIntent = new Intent(context, PostDetailsActivity.class);
                    resultIntent.putExtra("nav_path", "notification");
                    resultIntent.putExtra("isnotification", true);
                    resultIntent.putExtra("post_title", Utils.exists(message.title) ? message.title : "");
                    resultIntent.putExtra("postid", message.postid);
                    // A time-based action makes each notification's intent differ from the ones
                    // before it.
                    resultIntent.setAction(Long.toString(System.currentTimeMillis()));

                    // The stack builder object will contain an artificial back stack for the
                    // started Activity.
                    // This ensures that navigating backward from the Activity leads out of
                    // your app to the Home screen.
                    stackBuilder.addParentStack(SplashScreenActivity.class);
                    break;
            }
        }
        if (resultIntent != null) {
            stackBuilder.addNextIntent(resultIntent);
        }

        // No tap target gives a null PendingIntent, so tapping only dismisses the notification
        // through auto-cancel.
        PendingIntent resultPendingIntent = resultIntent == null ? null :
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // Big-text style shows the whole body when the notification is expanded, not just one
        // truncated line.
        final NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message.body);
        mBuilder.setStyle(bigText);

        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentTitle(message.title)
                .setContentText(message.body)
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setSmallIcon(R.drawable.ic_notification);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel whose id already exists does not change its importance or vibration,
        // so these settings apply only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            // The first value is the delay before vibrating; after that the values alternate on
            // and off durations in milliseconds.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(true);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(channelId);
        }

        // The fixed id 2222 means each new notification replaces the one shown before it.
        if (mNotificationManager != null)
            mNotificationManager.notify(2222, mBuilder.build());
    }
}
