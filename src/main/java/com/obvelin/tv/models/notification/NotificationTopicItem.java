/*
 * Gson model for a notification topic that a user can subscribe to. The registered state is read
 * from CacheHelper under "topic_" plus Code, with false as the default. Register and Unregister
 * pass Code to FirebaseMessagingService.
 */
package com.obvelin.tv.models.notification;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.services.notification.FirebaseMessagingService;

public class NotificationTopicItem {
    @SerializedName("Code")
    public String Code;
    @SerializedName("Name")
    public String topic;
    private boolean _isRegistered;

    public boolean isRegistered() {
        return CacheHelper.getBoolean("topic_" + Code, false);
    }

    public void Register() {
        _isRegistered = true;
        FirebaseMessagingService.Register(Code);
    }

    public void Unregister() {

        _isRegistered = false;
        FirebaseMessagingService.Unregister(Code);
    }


}
