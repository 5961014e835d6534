/*
 * Drives the main screen's navigation list under Robolectric and uses ShadowDialog to check when
 * taps on its Home entry bring up the rate dialog. Both tests move the cached first_launch_date
 * into the past instead of waiting out the delay. The second test also reads launch_count to show
 * that dismissing the dialog through optionLeft stops both the counting and the prompt.
 */
package com.obvelin.tv;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.obvelin.tv.MainNavigationTest.startMain;
import static com.obvelin.tv.MainNavigationTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: the rate-the-app prompt, counted on each tap in the navigation menu. */
public class RateAppTest extends AppTestBase {

    @Test
    public void thirdMenuTapShowsTheRateDialog() {
        MainActivity main = startMain().get();
        RecyclerView menu = main.findViewById(R.id.main_navigation);

        tap(menu, "Home");
        tap(menu, "Home");
        tap(menu, "Home");
        // three launches, and not yet 30 days since the first
        assertNull(ShadowDialog.getLatestDialog());
        // 31L keeps the product in long arithmetic: 31 * 24 * 3,600,000 is 2,678,400,000 ms, which
        // is above Integer.MAX_VALUE, so int arithmetic would overflow into a negative offset.
        CacheHelper.setLong("first_launch_date", System.currentTimeMillis() - 31L * 24 * 3600000);
        // The earlier taps have already raised the count, and only the date has changed since
        // then, so this fourth tap is the one that brings up the dialog.
        tap(menu, "Home");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate " + main.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void promptWaitsThirtyDaysAndNoThanksStopsIt() {
        MainActivity main = startMain().get();
        RecyclerView menu = main.findViewById(R.id.main_navigation);
        tap(menu, "Home");
        CacheHelper.setLong("first_launch_date", System.currentTimeMillis() - 31L * 24 * 3600000);
        for (int i = 0; i < 3; i++)
            tap(menu, "Home");
        // Three taps after the backdating give only one dialog, so the prompt does not repeat on
        // the taps that follow it; the date is backdated again below to get a second one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        CacheHelper.setLong("first_launch_date", System.currentTimeMillis() - 31L * 24 * 3600000);
        tap(menu, "Home");
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.optionLeft).performClick();
        assertFalse(dialog.isShowing());
        long launches = CacheHelper.getLong("launch_count", 0);
        // With a zero date any waiting period is long over, so only the optionLeft click can hold
        // the dialog back; the unchanged launch_count shows that taps are no longer counted
        // either.
        CacheHelper.setLong("first_launch_date", 0);
        tap(menu, "Home");
        assertEquals(launches, CacheHelper.getLong("launch_count", 0));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
