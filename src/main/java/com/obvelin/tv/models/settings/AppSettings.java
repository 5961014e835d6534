/*
 * Holds app configuration read from the cache under "configs_key" and parsed with Gson into one
 * lazily created static instance. The static getters read that instance and fall back to null, an
 * empty string or 4 when it or a field is missing. The instance methods turn search categories
 * into prompt labels and codes, and give the engage URL a trailing slash.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AppSettings {

    /**
     * Stays null until the cache holds readable JSON, so getInstance parses again on each call
     * until then.
     */
    private static AppSettings configs;
    @SerializedName("OrganizationInfo")
    public OrganizationInfo aboutUs;
    public EngageConfigs EngageConfigs;
    public Menus Menus;
    public List<Meta> SearchCategories;
    public List<NotificationTopicItem> Topics;
    public AppStyle Styling;
    public int InterstitialFrequency;

    public static AppSettings getInstance() {
        if (configs == null) {
            String json = CacheHelper.getString("configs_key");
            if (Utils.exists(json)) {
                Gson gson = new Gson();
                try {
                    configs = gson.fromJson(json, AppSettings.class);
                } catch (Exception e) {
                    // On a parse failure a fresh empty object is returned but not stored, so each
                    // later call parses again.
                    return new AppSettings();
                }
            }
        }
        return configs;
    }

    public static List<NavigationMenuItem> getTopMenu() {
        return getInstance() != null && getInstance().Menus != null
                ? getInstance().Menus.TopMenu
                : null;
    }

    public static String getEngageAPIURL() {
        return getInstance() != null && getInstance().EngageConfigs != null
                ? getInstance().EngageConfigs.APIURL
                : "";
    }

    public static int getInterstitialFrequency() {
        // A stored value of zero or less counts as unset and gives the default 4.
        return getInstance() != null && getInstance().InterstitialFrequency > 0
                ? getInstance().InterstitialFrequency
                : 4;
    }

    public List<String> searchPrompt() {
        List<String> prompt = new ArrayList<>();
        if (Utils.exists(SearchCategories)) {
            for (Meta m : SearchCategories) {
                prompt.add(m.Display);
            }
        }
        return prompt;
    }

    public String getSearchTypes(int index) {
        return Utils.exists(SearchCategories) && index < SearchCategories.size()
                ? SearchCategories.get(index).Codes
                : "";
    }

    /**
     * Example: a URL ending in "v2" gets "/" appended; one already ending in "/" is returned
     * unchanged.
     */
    public String getEngageUrl() {
        return EngageConfigs != null && Utils.exists(EngageConfigs.APIURL)
                ? EngageConfigs.APIURL + (!EngageConfigs.APIURL.endsWith("/") ? "/" : "")
                : "";
    }
}
