/*
 * Gson model for one subtitle track: its language name and track link.
 */
package com.obvelin.tv.models;

import com.google.gson.annotations.SerializedName;

public class Subtitles {
    @SerializedName("LanguageName")
    public String language;
    @SerializedName("TrackLink")
    public String url;
}
