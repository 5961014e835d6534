/*
 * Holds the style name strings that select a widget presentation, plus isEqual for matching an
 * incoming style against them.
 */
package com.obvelin.tv.widgets;

import com.obvelin.tv.utils.Utils;

public class Styles {

    public static final String ROW = "row";
    public static final String LIST = "list";
    public static final String GRID = "grid";
    public static final String SLIDE = "slide";
    public static final String ENGAGE = "engage";
    public static final String SLIDER_TINY = "slider_tiny";
    public static final String SLIDER_BIG = "slider_big";
    public static final String ROW_BIG = "row_big";
    public static final String SLIDE_TIGHT = "slide_tight";
    public static final String ROW_TIGHT = "row_tight";
    public static final String ROW_TINY = "row_tiny";
    /**
     * These two are mixed case, unlike the rest, but isEqual lowercases both sides before
     * comparing.
     */
    public static final String LYNGRO_TRENDING = "LyngroTrending";
    public static final String LYNGRO_RECOMMENDATION = "LyngroRecommendation";
    public static final String LIVE_SLIDE = "live_slide";
    public static final String GOOGLE_AD = "googleAd";
    public static final String PARTICIPATION = "participation";
    public static final String DETAILS = "details";
    public static final String WEBVIEW = "webview";
    public static final String LIST_BIG = "list_big";
    public static final String PLAYLIST = "playlist";
    public static final String LIST_TINY = "list_tiny";
    public static final String CAROUSEL = "carousel";
    public static final String SCHEDULE = "schedule";
    public static final String MENU = "menu";
    public static final String META_GRID = "meta_grid";

    /**
     * Only style1 is normalized: a missing value becomes list, the value is lowercased, and
     * hyphens turn into underscores. style2 is just lowercased and must be non-null. So
     * isEqual("Row-Big", ROW_BIG) is true, isEqual(null, LIST) is true, and
     * isEqual("lyngrotrending", LYNGRO_TRENDING) is true.
     */
    public static boolean isEqual(String style1, String style2){
        String normalized = (!Utils.exists(style1)) ? LIST : style1;
        normalized = normalized.toLowerCase().replaceAll("-", "_");
        return  normalized.equals(style2.toLowerCase());
    }




}
