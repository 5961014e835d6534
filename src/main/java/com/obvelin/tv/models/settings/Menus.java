/*
 * Three menu lists read from the JSON keys m-main, m-top and m-full through SerializedName
 * mapping.
 */
package com.obvelin.tv.models.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Menus {
    @SerializedName("m-main")
    public List<NavigationMenuItem> MainMenu;
    @SerializedName("m-top")
    public List<NavigationMenuItem> TopMenu;
    @SerializedName("m-full")
    public List<NavigationMenuItem> FullMenu;
}
