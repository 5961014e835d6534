/*
 * Robolectric tests of the response cache that ApiHelper.LoadData keeps under the "configs" key,
 * and of the data message that empties it. Recorder turns each RequestListener callback into a
 * string, so a test can compare the whole callback sequence of one load as a list. load starts a
 * request and waits until a "done" follows the first "loading". The first test drives the splash
 * screen through an online start, an offline start with a cache and an offline start without one,
 * in that order, because each step depends on the cache state the step before left.
 */
package com.obvelin.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.activities.SplashScreenActivity;
import com.obvelin.tv.enums.LoadDataResult;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.services.notification.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the response cache of ApiHelper.LoadData, and the notification that clears the settings cache. */
public class OfflineCacheTest extends AppTestBase {
    /**
     * Gson type token for AppSettings, passed to every LoadData call so that both the cached and
     * the fresh JSON are parsed into that type.
     */
    private final Type settingsType = new TypeToken<AppSettings>() {
    }.getType();

    private Activity launchSplash() {
        return Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)).setup().get();
    }

    @Test
    public void cachedSettingsOpenTheAppOfflineUntilANotificationClearsThem() {
        // With this flag false, the first splash launch is expected to start MainActivity and fill
        // "configs" with the settings the server returned.
        CacheHelper.setBoolean("octipulse_first_run", false);
        assertEquals(MainActivity.class.getName(), startedBy(launchSplash()).getComponent().getClassName());
        assertTrue(CacheHelper.getString("configs").contains("pages/home"));

        server.stop();
        // The server is down at this point, so this second launch can reach MainActivity only
        // through the cached settings.
        assertEquals(MainActivity.class.getName(), startedBy(launchSplash()).getComponent().getClassName());

        FirebaseMessagingService messaging = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // A postid of "-3" makes the service clear the cached settings, which the next assertion
        // sees as an empty string.
        messaging.onMessageReceived(new RemoteMessage.Builder("app@gcm.googleapis.com")
                .addData("postid", "-3").addData("title", "").addData("body", "").build());
        assertEquals("", CacheHelper.getString("configs"));

        Activity splash = launchSplash();
        // With neither a server nor a cache, the splash shows a dialog and starts no activity.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Records the calls the callbacks make, in order. */
    static class Recorder implements RequestListener<AppSettings> {
        /**
         * Callbacks append in call order, so a load's whole history can be compared against one
         * expected list.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void getData(String param) {
            calls.add("getData");
        }

        @Override
        public void onDataReady(List<AppSettings> data, boolean isFromCache) {
            calls.add(isFromCache ? "cached" : "fresh");
        }

        @Override
        public void onDataReady(AppSettings data) {
            calls.add("page");
        }

        @Override
        public void setProgressVisibility(int visibility) {
            // Any visibility other than VISIBLE, such as GONE or INVISIBLE, is recorded as "done".
            calls.add(visibility == View.VISIBLE ? "loading" : "done");
        }

        @Override
        public void onResultEmpty() {
            calls.add("empty");
        }

        @Override
        public void onNoNewData() {
            calls.add("noNewData");
        }
    }

    private Recorder load(String link, LoadMode mode) {
        Recorder recorder = new Recorder();
        ApiHelper.LoadData(link, "configs", recorder, mode, settingsType);
        // Waits until some "done" comes after the first "loading". For
        // ["cached","done","loading","done"], the "done" at index 1 is not enough, but lastIndexOf
        // gives 3, which is greater than indexOf("loading") = 2. If no "loading" is recorded,
        // indexOf gives -1 and any "done" ends the wait. The waitFor result is ignored, so a
        // timeout shows up only in the caller's assertion.
        waitFor(() -> recorder.calls.lastIndexOf("done") > recorder.calls.indexOf("loading"));
        return recorder;
    }

    @Test
    public void cachedCopyFirstThenNoNewDataOrFreshData() {
        // This first ONLY_WEB load fills the cache, and the ONLY_CACHE load that follows depends
        // on it. That sequence also shows ONLY_CACHE still asking the network after the cached
        // copy.
        assertEquals(Arrays.asList("loading", "fresh", "done"), load(ApiHelper.getSettings(), LoadMode.ONLY_WEB).calls);
        // the same answer again: the cached copy was shown first, and nothing newer came
        assertEquals(Arrays.asList("cached", "done", "loading", "done", "noNewData"), load(ApiHelper.getSettings(), LoadMode.ONLY_CACHE).calls);
        // ONLY_WEB skips the cached copy
        assertEquals(Arrays.asList("loading", "fresh", "done"), load(ApiHelper.getSettings(), LoadMode.ONLY_WEB).calls);
        // an older cached copy is replaced by the fresh one
        CacheHelper.setString("configs", "{\"InterstitialFrequency\": 9}");
        // The planted JSON differs from the server's answer, so after the cached copy the listener
        // receives fresh data and the cache is overwritten. The next assertion detects the
        // overwrite through the "pages/home" text.
        assertEquals(Arrays.asList("cached", "done", "loading", "fresh", "done"), load(ApiHelper.getSettings(), LoadMode.ONLY_CACHE).calls);
        assertTrue(CacheHelper.getString("configs").contains("pages/home"));
    }

    @Test
    public void noNetworkEmptyAndFailedAnswers() {
        CacheHelper.setString("configs", "{\"InterstitialFrequency\": 9}");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original NetworkInfo is kept so it can be restored for the later loads. Without a
        // network, LoadData returns NO_NETWORK after delivering only the cached copy.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        assertEquals(LoadDataResult.NO_NETWORK, ApiHelper.LoadData(ApiHelper.getSettings(), "configs", offline, LoadMode.ONLY_CACHE, settingsType));
        assertEquals(Arrays.asList("cached", "done"), offline.calls);
        // LoadData still returns NO_NETWORK when no listener is given.
        assertEquals(LoadDataResult.NO_NETWORK, ApiHelper.LoadData(ApiHelper.getSettings(), "configs", null, LoadMode.ONLY_CACHE, settingsType));
        shadowOf(cm).setActiveNetworkInfo(network);

        // a post without comments is answered empty
        assertEquals(Arrays.asList("loading", "done", "empty"), load(server.baseUrl().replace("v3/", "engage/") + "comments?guid=none", LoadMode.ONLY_WEB).calls);
        // a failed request asks the listener for the data again, unless the cached copy stands
        assertEquals(Arrays.asList("loading", "done", "getData"), load(ApiHelper.getAPIUrl("pages/none"), LoadMode.ONLY_WEB).calls);
        // This is the same failing link, but all loads share the "configs" key, which still holds
        // a copy. That copy is delivered first, so the failure ends in "noNewData" instead of
        // "getData".
        assertEquals(Arrays.asList("cached", "done", "loading", "done", "noNewData"), load(ApiHelper.getAPIUrl("pages/none"), LoadMode.ONLY_CACHE).calls);
    }
}
