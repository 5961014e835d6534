/*
 * Robolectric tests of the notification topics screen. Each test reaches the settings page through
 * MainActivity, either through startSettings or through an intent carrying the extras the settings
 * notification uses. It then checks the topic switches against the boolean flags that CacheHelper
 * keeps under "topic_" keys. The tests rely on the helpers inherited from HomeScreens and on the
 * inherited mock server, which the last test stops before opening the page.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 8: notification settings (SettingsActivity, SettingsFragment). */
public class NotificationSettingsTest extends HomeScreens {

    /** Opens the settings page as the "-1" notification does: the main screen at the "settings" item. */
    private static Activity openSettingsPage(MainActivity main) {
        // The three extras together select the settings page, and main only supplies the Context.
        // The Activity returned is the newly launched one, which is why callers look up views on
        // it rather than on main.
        return launch(new Intent(main, MainActivity.class).putExtra("loadDefaultItem", false)
                .putExtra("screenName", "Settings").putExtra("url", "settings")).get();
    }

    @Test
    public void switchingATopicRegistersAndUnregistersIt() {
        MainActivity main = openHome();
        main.startSettings(null);
        Activity settings = next(main).get();
        RecyclerView topics = settings.findViewById(R.id.recycler);
        assertEquals(Arrays.asList("Breaking news", "Sports", "Programs"), texts(topics));

        Switch sports = (Switch) find(topics, "Sports");
        assertFalse(sports.isChecked());
        sports.performClick();
        // Each click flips the stored flag. The default passed to getBoolean is the opposite of
        // the expected value, so the check fails if the click never wrote the key.
        assertTrue(CacheHelper.getBoolean("topic_sports", false));
        sports.performClick();
        assertFalse(CacheHelper.getBoolean("topic_sports", true));
    }

    @Test
    public void theSettingsPageShowsTheRegisteredTopicsSwitchedOn() {
        CacheHelper.setBoolean("topic_programs", true);
        Activity page = openSettingsPage(openHome());
        // The topics arrive asynchronously, so the test waits for the Programs row before reading
        // any switch state.
        assertTrue(waitFor(() -> find(page.findViewById(R.id.frame_layout), "Programs") != null));

        assertTrue(((Switch) find(page.findViewById(R.id.frame_layout), "Programs")).isChecked());
        assertFalse(((Switch) find(page.findViewById(R.id.frame_layout), "Breaking news")).isChecked());
    }

    @Test
    public void theSettingsPageAsksTheApiAndEndsInTheRetrySheetWithoutAnAnswer() {
        MainActivity main = openHome();
        // With the server stopped before launch, the page's API call fails. The page must then end
        // in the retry sheet with no topic rows built.
        server.stop();
        Activity page = openSettingsPage(main);

        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.sheet_message);
        assertEquals(page.getString(R.string.failed_to_connect), message.getText().toString());
        assertNull(find(page.findViewById(R.id.frame_layout), "Sports"));
    }
}
