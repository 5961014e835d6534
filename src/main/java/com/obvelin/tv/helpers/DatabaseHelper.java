package com.obvelin.tv.helpers;

import android.content.Context;

import com.obvelin.tv.models.CacheItem;

/**
 * Response cache of ApiHelper. Entries live in CacheHelper's preferences under the key made by
 * ApiHelper.generateKey, so CacheHelper.setString(key, "") clears one (e.g. "configs").
 */
public class DatabaseHelper {

    /**
     * Null when nothing, or only "", is stored under key.
     */
    public static CacheItem getFromCache(Context context, String key) {
        String value = CacheHelper.getString(key);
        if (value == null || value.isEmpty())
            return null;

        CacheItem item = new CacheItem();
        item.key = key;
        item.value = value;
        return item;
    }

    public static void saveToCache(Context context, String key, String value) {
        CacheHelper.setString(key, value);
    }
}
