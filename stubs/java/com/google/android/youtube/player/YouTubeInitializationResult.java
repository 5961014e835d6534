/*
 * Stand-in for the YouTube Android Player API's initialization result. No registry here serves
 * the player API. A player view reports INTERNAL_ERROR when it can't create its web view.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    INTERNAL_ERROR
}
