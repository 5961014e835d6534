package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrganizationInfo implements Serializable {
    @SerializedName("name")
    public String Name;
    @SerializedName("Copyright")
    public String Copyrights;
    @SerializedName("FacebookUrl")
    public String facebook;
    @SerializedName("TwitterUrl")
    public String twitter;
    @SerializedName("YoutubeUrl")
    public String youtube;
}
