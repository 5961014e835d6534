package com.obvelin.engage.models;

import com.google.gson.Gson;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.utils.Utils;

/**
 * The signed-in user, kept as JSON under the cache key "user": LoginActivity writes it, the drawer
 * header reads it there too. Token is what the sign-in service issued; the header forms below carry
 * it to the engage servers as the value of the Authorization header.
 */
public class User {
    public String Id;
    public String DisplayName;
    public String PhotoURL;
    public String Token;

    /**
     * Null when nobody is signed in. Read from the cache on every call, so a sign-out counts at
     * once.
     */
    public static User getCurrentUser() {
        String json = CacheHelper.getString("user");
        return Utils.exists(json) ? new Gson().fromJson(json, User.class) : null;
    }

    /**
     * Header of the favourite, rating and stats requests.
     */
    public String getHead() {
        return "Bearer " + Token;
    }

    /**
     * Header of the participation server, which takes the bare token.
     */
    public String getHeadAlt() {
        return Token;
    }

    /**
     * Header of a new comment: the same bearer form as getHead.
     */
    public String getPostHead() {
        return getHead();
    }

    /**
     * Notification topic of this user, e.g. "user_" followed by the user's Id.
     */
    public String generateNotificationKey() {
        return "user_" + Id;
    }
}
