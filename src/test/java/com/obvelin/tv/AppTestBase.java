package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvelin.stubs.StubServer;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stubs/ server on loopback: the app's API_BASE setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", application = InstalledApp.class)
public abstract class AppTestBase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        Constants.API_BASE = server.baseUrl();
        // The app keeps its preferences and parsed settings in static fields, which outlive one test's application.
        CacheHelper.initialize(RuntimeEnvironment.getApplication()).edit().clear().commit();
        Field configs = AppSettings.class.getDeclaredField("configs");
        configs.setAccessible(true);
        configs.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, at most 10 s: network answers arrive on okhttp's threads, and the
     * looper's clock moves on with the real one so that delayed tasks run.
     */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets pending work settle for a short while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A user who has run the app before opens it: the splash screen caches the settings; the main screen's intent. */
    protected static Intent returningUserStart() {
        CacheHelper.setBoolean("octipulse_first_run", false);
        Activity splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)).get();
        Intent main = startedBy(splash);
        assertNotNull(main);
        return main;
    }

    /** Waits for the activity to start another one: its intent, or null when none comes. */
    protected static Intent startedBy(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the activity to start another one, and brings that one up. */
    protected static ActivityController<? extends Activity> next(Activity from) {
        Intent started = startedBy(from);
        return started == null ? null : launch(started);
    }

    @SuppressWarnings("unchecked")
    protected static ActivityController<? extends Activity> launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible TextViews under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }
}
