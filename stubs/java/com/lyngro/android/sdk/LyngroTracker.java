/*
 * Stand-in for the Lyngro analytics SDK tracker. No registry here serves the Lyngro SDK.
 * It counts the page views it is sent (kept in the app's preferences) and gives the most
 * viewed pages as the trending list.
 */
package com.lyngro.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LyngroTracker {

    private final SharedPreferences views;

    public LyngroTracker(Context context) {
        views = context.getSharedPreferences("lyngro_views", Context.MODE_PRIVATE);
    }

    /**
     * Records one view of the page and returns the heartbeat that measures the time spent on it.
     */
    public LyngroHeartbeatHandler sendPageView(String publicId, String publicUrl, String navPath, String title,
                                               String referral, String referralUrl) {
        if (publicId != null)
            views.edit().putInt(publicId, views.getInt(publicId, 0) + 1).apply();
        return new LyngroHeartbeatHandler();
    }

    /**
     * Public ids of the viewed pages, most viewed first (ties by id), at most max of them.
     */
    public List<String> getTrending(int max) {
        final Map<String, ?> counts = views.getAll();
        List<String> ids = new ArrayList<>(counts.keySet());
        Collections.sort(ids, (a, b) -> {
            int byCount = Integer.compare((Integer) counts.get(b), (Integer) counts.get(a));
            return byCount != 0 ? byCount : a.compareTo(b);
        });
        return ids.size() > max ? new ArrayList<>(ids.subList(0, max)) : ids;
    }
}
