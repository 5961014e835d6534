package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.measurement.AppMeasurementService;
import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.helpers.AnalyticsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: analytics, page views and the trending widget. The measurement library's client is process-wide and waits
 * forever on a bind that an earlier test's application left unanswered; a sandbox of its own (one more instrumented
 * package) starts it fresh, as a new process would.
 */
@Config(instrumentedPackages = "com.google.android.gms.measurement")
public class AnalyticsTest extends AppTestBase {

    private void read(String postId, String title) {
        Activity details = launch(new Intent(RuntimeEnvironment.getApplication(), PostDetailsActivity.class).putExtra("postid", postId)).get();
        assertTrue(waitFor(() -> texts(details.getWindow().getDecorView()).contains(title)));
    }

    /** The texts of the trending widget, which comes before "Listen and read" on the home page. */
    private static List<String> trending(View page) {
        List<String> all = texts(page);
        int from = all.indexOf("Trending"), to = all.indexOf("Listen and read");
        return from >= 0 && to > from ? all.subList(from, to) : Collections.emptyList();
    }

    @Test
    public void viewedPostsAreTrackedAndTrendOnTheHomePage() {
        // the system binds the measurement library's own service when asked; Robolectric binds none by itself;
        // bound before the first screen logs, so the library's first try at binding finds it
        Intent bind = new Intent("com.google.android.gms.measurement.START").setClass(RuntimeEnvironment.getApplication(), AppMeasurementService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(AppMeasurementService.class).onBind(bind));
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        Intent home = returningUserStart();
        AnalyticsHelper.firebaseAnalyticsInstance = null;
        View first = launch(home).get().findViewById(R.id.frame_layout);
        assertTrue(waitFor(() -> texts(first).contains("Listen and read")));
        // nothing viewed yet: no trending widget
        assertFalse(texts(first).contains("Trending"));

        read("1001", "Parliament passes the new budget");
        // the measurement library takes the details screen's event
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("FA").stream()
                .anyMatch(log -> log.msg.startsWith("Logging event: origin=app,name=view_item,") && log.msg.contains("postid=1001"))));
        read("1002", "City wins the cup final");
        read("1002", "City wins the cup final");
        // the details screens logged their events; the home page sent its own view
        assertNotNull(AnalyticsHelper.firebaseAnalyticsInstance);
        assertTrue(((MyApp) RuntimeEnvironment.getApplication()).getTracker().getTrending(10).contains("home"));

        View again = launch(home).get().findViewById(R.id.frame_layout);
        assertTrue(waitFor(() -> trending(again).contains("Parliament passes the new budget")));
        // most viewed first; the home page, which holds no post, is left out
        List<String> trending = trending(again);
        assertTrue(trending.indexOf("City wins the cup final") > 0);
        assertTrue(trending.indexOf("Parliament passes the new budget") > trending.indexOf("City wins the cup final"));
    }
}
