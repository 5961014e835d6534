/*
 * One page block holding its style, options, posts, terms and an optional ad. Small helpers read
 * it with null checks and defaults.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.enums.ColorType;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class Widget implements Serializable {

    public String Id;
    public String Type;
    public String Style;
    public String Title;
    public String Display;
    public String Direction;
    public int Order;
    public ViewOptions ViewOptions;
    public String MoreLink;
    public String LoadMoreLink;
    public String MoreLinkPageTitle;
    public String Content, Location;
    public List<Post> Posts;
    public Post Post;
    public OctipulseAd Ad;
    public String nav;
    public List<Term> Terms;

    public String getWebViewURL() {
        return ViewOptions != null && Utils.exists(ViewOptions.url)
                ? ViewOptions.url
                : "";
    }

    /**
     * Needs ViewOptions present with colorMode "dark" in any case; null options count as light.
     */
    public boolean isDark() {
        return ViewOptions != null && ViewOptions.getColor() == ColorType.Dark;
    }

    /**
     * Title wins when both exist; Display is used only if Title is absent, and otherwise an empty
     * string is returned.
     */
    public String getTitle() {
        return Utils.exists(Title)
                ? Title
                : Utils.exists(Display)
                ? Display
                : "";
    }

    /**
     * Style checks are whole-string and case-insensitive, so "Slider_Big" matches but
     * "slider_big_2" does not.
     */
    public boolean isBigSlider() {
        return Utils.exists(Style) && Style.equalsIgnoreCase("slider_big");
    }

    public boolean isAd() {
        return Utils.exists(Style) && Style.equalsIgnoreCase("googleAd");
    }

    public int postCount() {
        return Utils.exists(Posts)
                ? Posts.size()
                : 0;
    }

}
