/*
 * Gson model for one metadata entry of a post, with accessors that fall back between fields.
 * getTitle tries title, then Display, and ends with an empty string. getRoleType turns the
 * free-text Role into a RoleType.
 */
package com.obvelin.tv.models.post;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;

public class Meta implements Serializable {
    public enum RoleType {Link, Display, Icon, YouTube, Map}

    @SerializedName("Key")
    public String Key;

    @SerializedName("Display")
    public String Display;

    @SerializedName("Value")
    public String Value;

    @SerializedName("icon")
    public String Icon;

    @SerializedName("title")
    public String Title;

    @SerializedName("order")
    public int Order;


    @SerializedName("Role")
    public String Role;

    @SerializedName("Codes")
    public String Codes;


    public String getTitle() {
        return Utils.exists(Title) ? Title : (Utils.exists(Display) ? Display : "");
    }

    /**
     * Returns Value, then Display.
     */
    public String getValue() {
        return Utils.exists(Value) ? Value : (Utils.exists(Display) ? Display : "");
    }

    public RoleType getRoleType() {

        // A missing role, or any role other than the four names below, is treated as Display. The
        // match ignores letter case, so "LINK" maps to Link and "button" maps to Display.
        if (!Utils.exists(Role))
            return RoleType.Display;

        switch (Role.toLowerCase()) {
            case "link":
                return RoleType.Link;

            case "icon":
                return RoleType.Icon;

            case "youtube":
                return RoleType.YouTube;

            case "map":
                return RoleType.Map;

            default:
                return RoleType.Display;


        }
    }

}
