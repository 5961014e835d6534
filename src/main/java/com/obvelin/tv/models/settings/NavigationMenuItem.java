/*
 * Describes one navigation entry, mapped from JSON by Gson names, with optional nested submenus.
 * parseTarget turns the free-text target into a TargetEnum. The is* helpers classify the entry by
 * substring checks on its url, or by a case-insensitive match on its icon.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class NavigationMenuItem implements Serializable {

    @SerializedName("Title")
    public String title;
    @SerializedName("Url")
    public String url;
    @SerializedName("Icon")
    public String icon;
    @SerializedName("Style")
    public String Style;
    @SerializedName("SubMenus")
    public List<NavigationMenuItem> subMenus;
    @SerializedName("Order")
    public int order;
    @SerializedName("IsSpecial")
    public boolean isSpecial;

    @SerializedName("Target")
    public String target;

    public String parent;
    public boolean isParent = false;

    public enum TargetEnum {Audio, Page, Details, Web, Player, YouTube, Playlist, PlaylistStream}

    public NavigationMenuItem() {
    }

    public NavigationMenuItem(String title, String url, int order, String icon) {
        this.title = title;
        this.url = url;
        this.order = order;
        this.icon = icon;
    }

    public TargetEnum parseTarget() {
        if (!Utils.exists(target)) {
            return TargetEnum.Page;
        }

        // Matching is case-insensitive on the whole string: "YouTube" gives YouTube, while a
        // missing target or any unlisted value such as "video" falls back to Page.
        switch (target.toLowerCase()) {
            case "web":
                return TargetEnum.Web;
            case "details":
                return TargetEnum.Details;
            case "audio":
                return TargetEnum.Audio;
            case "player":
                return TargetEnum.Player;
            case "youtube":
                return TargetEnum.YouTube;
            case "playlist":
                return TargetEnum.Playlist;
            case "playliststream":
                return TargetEnum.PlaylistStream;
            default:
                return TargetEnum.Page;
        }
    }

    /**
     * Substring tests are case-sensitive: a url like "/tv/posts?id=3" counts as posts, while
     * "/favorites" fails isFavorites because that check needs a capital F.
     */
    public boolean isPosts() {
        return url != null && url.contains("posts");
    }

    public boolean isSettings() {
        return url != null && url.contains("settings");
    }

    public boolean isSearch() {
        return url != null && url.contains("search");
    }

    public boolean isFavorites() {
        return url != null && url.contains("Favorite");
    }

    public boolean isHome() {
        return Utils.exists(icon) && icon.equalsIgnoreCase("home");
    }

    public boolean isFullMenu() {
        return url != null && url.contains("m-full");
    }

}
