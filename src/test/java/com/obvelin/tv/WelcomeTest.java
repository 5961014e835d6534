/*
 * Checks the onboarding screen that the splash opens on a first run: two slides with a dot
 * indicator, a Next button that becomes Start, and the exits through Join, Skip, Start and the
 * login page's own skip. Each exit must clear the cached octipulse_first_run flag. The started
 * helper takes queued activity starts one at a time to show which screens each exit opens.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.activities.WelcomeActivity;
import com.obvelin.tv.helpers.CacheHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: onboarding, as the splash opens it on the first run. */
public class WelcomeTest extends AppTestBase {

    private WelcomeActivity startWelcome() {
        // The splash is started from a launcher intent so that it decides what comes next; the
        // cast fails the test if the splash opens anything other than WelcomeActivity.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)).setup().get();
        return (WelcomeActivity) next(splash).get();
    }

    private static String started(Activity from) {
        // Each call takes one intent off Robolectric's record of started activities, and it gives
        // null once none is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void slidesThenJoinOpensMainAndLogin() {
        WelcomeActivity welcome = startWelcome();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        TextView next = welcome.findViewById(R.id.btn_next);

        // Two dots mean two slides, and the first dot has the active colour while page 0 is shown.
        assertEquals(2, dots.getChildCount());
        assertEquals(welcome.getColor(R.color.dot_active), ((TextView) dots.getChildAt(0)).getCurrentTextColor());
        assertEquals(welcome.getString(R.string.next), next.getText().toString());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(welcome.getColor(R.color.dot_active), ((TextView) dots.getChildAt(1)).getCurrentTextColor());
        assertEquals(welcome.getString(R.string.start), next.getText().toString());
        // On the last slide the button reads Start and Skip is GONE, so only that slide's own
        // controls remain as exits.
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_skip).getVisibility());

        // the login page of the last slide
        View login = pager.getChildAt(1).findViewById(R.id.join);
        login.performClick();
        // The default of true means this passes only if the flag was actually written as false,
        // not merely left unset.
        assertFalse(CacheHelper.getBoolean("octipulse_first_run", true));
        // most recent first: LoginActivity over MainActivity
        assertEquals(LoginActivity.class.getName(), started(welcome));
        assertEquals(MainActivity.class.getName(), started(welcome));
        // Join finishes the welcome screen after queuing both starts.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipAndStartOpenMainOnly() {
        WelcomeActivity welcome = startWelcome();
        welcome.findViewById(R.id.btn_skip).performClick();
        assertFalse(CacheHelper.getBoolean("octipulse_first_run", true));
        assertEquals(MainActivity.class.getName(), started(welcome));
        // null here shows that Skip started only the main screen and no login.
        assertEquals(null, started(welcome));

        // the settings are cached now; the next ones come up directly
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The first tap moves to the last slide; the second, now labelled Start, opens the main
        // screen.
        welcome.findViewById(R.id.btn_next).performClick();
        welcome.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), started(welcome));
        assertTrue(welcome.isFinishing());

        // the login page's own skip
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((ViewPager) welcome.findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.skip).performClick();
        assertEquals(MainActivity.class.getName(), started(welcome));
        assertEquals(null, started(welcome));
    }
}
