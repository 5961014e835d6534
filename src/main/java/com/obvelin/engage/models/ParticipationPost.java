package com.obvelin.engage.models;

import com.obvelin.tv.helpers.CacheHelper;

/**
 * The participation sent to the server; Gson turns the field names into the JSON keys.
 */
public class ParticipationPost {
    public int ChannelId;
    public String[] MediaItems;
    public String Title;
    public String Summary;
    public String PostId;

    /**
     * Remembers that the participation for the post publicId was sent, under the cache key
     * "participation" + publicId.
     */
    public static void saveParticipation(String publicId) {
        CacheHelper.setBoolean("participation" + publicId, true);
    }
}
