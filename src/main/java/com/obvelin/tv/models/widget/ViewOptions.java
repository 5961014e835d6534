/*
 * Per-widget display options, with two helpers that turn the free-text action and colorMode into
 * enums, falling back to DETAILS and Light.
 */
package com.obvelin.tv.models.widget;

import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.enums.ColorType;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;

public class ViewOptions implements Serializable {

    public int count;
    public boolean hideDate = false;
    public boolean showUpRelative = true;
    public String colorMode;
    public String url;
    public String action;
    public String cropsize;
    public String imageratio;
    public String itembackground;
    public String coverimage;
    public String altStyle;

    public ActionType getActionType() {
        if (Utils.exists(action)) {

            // Each comparison trims and ignores case against an enum name, so " playlist " gives
            // PLAYLIST; only "detailstab" is matched by a literal instead of a name.
            if (action.trim().equalsIgnoreCase(ActionType.PLAYLIST.name()))
                return ActionType.PLAYLIST;
            else if (action.trim().equalsIgnoreCase(ActionType.IMAGEVIEWER.name()))
                return ActionType.IMAGEVIEWER;
            else if (action.trim().equalsIgnoreCase(ActionType.PLAYPEERS.name()))
                return ActionType.PLAYPEERS;

            else if (action.trim().equalsIgnoreCase(ActionType.PLAYSERIES.name()))
                return ActionType.PLAYSERIES;

            else if (action.trim().equalsIgnoreCase("detailstab"))
                return ActionType.DETAILS_TABS;
        }
        // Reached when action is missing or matches none of the five checks, e.g. "details" or
        // "share".
        return ActionType.DETAILS;
    }

    public ColorType getColor() {
        return Utils.exists(colorMode) && colorMode.equalsIgnoreCase("dark")
                ? ColorType.Dark
                : ColorType.Light;
    }
}
