/*
 * Tests SplashScreenActivity's routing for a launcher start, a returning user, a failing
 * connection and notification extras. Each test builds the splash through launchSplash with a
 * chosen intent. It then checks the intent the splash starts next, the values it leaves in
 * CacheHelper, or the dialog it shows.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.activities.WelcomeActivity;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher's splash screen. */
public class LaunchTest extends AppTestBase {

    private Activity launchSplash(Intent intent) {
        // setClass makes every test intent target the splash screen, even one that carries only
        // extras.
        intent.setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    @Test
    public void firstRunCachesSettingsRegistersTopicsAndOpensWelcome() {
        Activity splash = launchSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next = startedBy(splash);

        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(CacheHelper.getString("configs_key").contains("pages/home"));
        assertEquals(server.baseUrl().replace("v3/", "") + "media/radio.m3u8", CacheHelper.getString("audio_stream"));
        // the stream entry is taken out of the cached top menu
        assertFalse(CacheHelper.getString("configs_key").contains("radio.m3u8"));
        // topic_breaking being true shows that the first run registered that topic.
        assertTrue(CacheHelper.getBoolean("topic_breaking", false));
    }

    @Test
    public void returningUserGoesToMainWithTheFirstMenuPage() {
        // Clearing the first-run flag makes the splash skip the welcome screen.
        CacheHelper.setBoolean("octipulse_first_run", false);
        Activity splash = launchSplash(new Intent(Intent.ACTION_MAIN));
        Intent next = startedBy(splash);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // startsWith lets the page path carry a query after pages/home.
        assertTrue(next.getStringExtra("baseFragment").startsWith("pages/home"));

        // Cached settings without menus show the no-result sheet until the server's arrive.
        CacheHelper.setString("configs", "{\"InterstitialFrequency\": 9}");
        // Even settings that hold only an interstitial frequency must still route to MainActivity
        // rather than fail.
        assertEquals(MainActivity.class.getName(), startedBy(launchSplash(new Intent(Intent.ACTION_MAIN))).getComponent().getClassName());
    }

    @Test
    public void threeFailedTriesShowTheRetrySheet() {
        // With the server stopped every request fails, so the splash uses up its retries.
        server.stop();
        Activity splash = launchSplash(new Intent(Intent.ACTION_MAIN));

        // The sheet appears asynchronously after the retries, so the test waits for any dialog
        // before reading it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        TextView message = sheet.findViewById(R.id.sheet_message);
        assertEquals(splash.getString(R.string.failed_to_connect), message.getText().toString());
    }

    @Test
    public void notificationPostIdOpensThePost() {
        Activity splash = launchSplash(new Intent().putExtra("postid", "1001").putExtra("title", "Budget"));
        Intent next = shadowOf(splash).getNextStartedActivity();

        assertEquals(PostDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The notification's post id reaches the details screen unchanged.
        assertEquals("1001", next.getStringExtra("postid"));

        // An update notice for a version not newer than the app's: the app starts as from the launcher.
        splash = launchSplash(new Intent().putExtra("postid", "-2").putExtra("version", "0"));
        assertEquals(WelcomeActivity.class.getName(), startedBy(splash).getComponent().getClassName());
    }
}
