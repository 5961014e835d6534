/*
 * Stand-in for the YouTube Android Player API's base activity. The player API was only ever a
 * downloadable jar; no registry here serves it. The activity that hosts a YouTubePlayerView
 * extends it and uses plain Activity members only.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
