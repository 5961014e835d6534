package com.obvelin.tv.enums;

/**
 * What a tap on a post does. Names are compared with the widget's action text (see
 * ViewOptions.getActionType), so they must stay as they are.
 */
public enum ActionType {
    DETAILS, DETAILS_TABS, PLAYLIST, IMAGEVIEWER, PLAYPEERS, PLAYSERIES
}
