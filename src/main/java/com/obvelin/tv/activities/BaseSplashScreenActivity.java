/*
 * Runs the launch screen: it loads the app settings, caches what later screens read, and then
 * opens the welcome screen on first run or MainActivity otherwise. onCreate either routes a
 * notification payload through handleNotification or sets up the window and calls getData, whose
 * results come back through the RequestListener callbacks to onDataReady. A dynamic link on the
 * launch intent is forwarded to DynamicLinkActivity alongside the settings load. The fields
 * intent, startedMain and requestCount carry state between these calls, and subclasses may
 * override animate to play something while loading.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.notification.NotificationTopicItem;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.Menus;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.services.notification.FirebaseMessagingService;
import com.obvelin.tv.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseSplashScreenActivity extends AppCompatActivity implements RequestListener<AppSettings> {
    protected Gson gson = new Gson();
    /**
     * Cache key given to ApiHelper.LoadData for the settings response; the "-3" notification in
     * handleNotification blanks the cached string stored under the same name.
     */
    protected String cacheKey = "configs";
    /**
     * Set once MainActivity has been scheduled, so a later settings callback does not schedule it
     * again; onCreate resets it for each new instance.
     */
    protected boolean startedMain = false;
    /**
     * Counts getData calls since the last retry; getData uses it to decide when to stop and show
     * the failure sheet.
     */
    protected int requestCount = 0;
    /**
     * Target of the pending launch, assigned by startMainActivity or handleNotification and read
     * when the delayed runnable or the switch starts it.
     */
    protected Intent intent;
    List<NavigationMenuItem> specialMenuItems;
    protected View decorView;

    /**
     * Hands the link text to DynamicLinkActivity under the "deep_link" extra, which that activity
     * reads instead of asking for an invitation.
     */
    public void analyseDynamicLink(String url) {
        Intent i = new Intent(BaseSplashScreenActivity.this, DynamicLinkActivity.class);
        i.putExtra("deep_link", url);
        startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Records this screen in the app-wide static ACTIVITY field.
        MyApp.ACTIVITY = this;
        // This runs asynchronously and separately from the settings load below. When a link is
        // found, DynamicLinkActivity receives the full URL.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    // Get deep link from result (may be null if no link is found)
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        analyseDynamicLink(deepLink.toString());
                    }
                });
        startedMain = false;
        Bundle intentExtras = getIntent().getExtras();
        // A payload with a "postid" extra skips status bar setup and the settings load, which
        // handleNotification starts itself only for an update notice that is not newer.
        if (intentExtras != null) {
            String postID = intentExtras.getString("postid");
            if (Utils.exists(postID)) {
                // A missing "version" extra counts as 0, so a "-2" update notice without one is
                // never newer than the installed version and just loads settings.
                int versionID = Integer.parseInt(intentExtras.get("version") != null ? intentExtras.get("version").toString() : "0");
                String title = intentExtras.getString("title");
                title = Utils.exists(title) ? title : "";
                handleNotification(title, postID, versionID);
                return;
            }
        }

        // On first run push is enabled before the settings load; onDataReady then registers the
        // notification topics in the same first run.
        if (CacheHelper.getBoolean("octipulse_first_run", true)) {
            FirebaseMessagingService.EnablePush(true);
        }
        setupStatusBar();
        getData("");
        animate();
    }

    public void setupStatusBar() {
        Utils.setSystemBarColor(this, R.color.toolbar_background);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void getData(String id) {
        // The post-increment compares the old count: calls made at counts 0, 1 and 2 load, and the
        // fourth call shows the failure sheet instead. Its retry button resets the count to 0 and
        // calls again.
        if(requestCount++ > 2){
            Utils.ShowSheetDialog(this, R.string.failed_to_connect, R.string.fa_plug, true, v -> {
                requestCount = 0;
                getData(id);
            }, R.string.retry, R.string.fa_refresh);
            return;
        }

        // The anonymous TypeToken subclass keeps the full AppSettings type, which LoadData is
        // given as the type to produce.
        Type targetType = new TypeToken<AppSettings>() {
        }.getType();
        String url = ApiHelper.getSettings();
        ApiHelper.LoadData(url, cacheKey, this, LoadMode.ONLY_CACHE, targetType);
    }

    @Override
    public void onDataReady(List<AppSettings> appSettings, boolean isFromCache) {
        // When Utils.exists rejects the list, nothing is cached and the splash screen stays as it
        // is.
        if (!Utils.exists(appSettings))
            return;
        // Cleared first so a stream stored by an earlier launch does not outlive a configuration
        // without one; if several top entries are absolute links, the last one stays stored.
        CacheHelper.setString("audio_stream", "");
        Menus menus = appSettings.get(0).Menus;
        specialMenuItems = new ArrayList<>();
        // Without a main menu a no-result sheet is shown, but the settings are still cached below
        // and a first run still goes on to the welcome screen.
        if (menus == null || !Utils.exists(menus.MainMenu)) {
            Utils.ShowSheetDialog(this, R.string.no_result_found, R.string.fa_circle_thin, false, null, R.string.fa_ban, R.string.fa_ban);
        } else {
            if (Utils.exists(menus.TopMenu)) {
                // Top menu entries with absolute links are audio streams, not navigation items
                for (Iterator<NavigationMenuItem> iterator = menus.TopMenu.iterator(); iterator.hasNext(); ) {
                    NavigationMenuItem item = iterator.next();
                    if (item.url.contains("http://") || item.url.contains("https://")) {
                        CacheHelper.setString("audio_stream", item.url);
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // and keeps stream entries out of the menu cached below.
                        iterator.remove();
                    }
                }
            }
        }

        // The whole first settings object, with stream entries already removed from its top menu,
        // is cached as JSON under "configs_key".
        CacheHelper.setString("configs_key", gson.toJson(appSettings.get(0)));

        if (CacheHelper.getBoolean("octipulse_first_run", true)) {
            if (Utils.exists(appSettings.get(0).Topics)) {
                for (NotificationTopicItem item : appSettings.get(0).Topics) {
                    item.Register();
                }
            }
            // The welcome screen opens after the animation_duration delay and this screen
            // finishes, so back does not return here.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
            }, getResources().getInteger(R.integer.animation_duration));
        } else {
            // This guard stops a second onDataReady call from launching MainActivity twice. Settings
            // without menus stay on the no-result sheet.
            if (!startedMain && menus != null) {
                startMainActivity(menus.MainMenu);
            }
        }
    }

    @Override
    public void onDataReady(AppSettings settings) {

    }

    @Override
    public void onResultEmpty() {

    }

    @Override
    public void onNoNewData() {

    }

    @Override
    public void setProgressVisibility(int visibility) {

    }

    protected void animate() {

    }

    /**
     * Passes the first main menu entry's url as "baseFragment" when it is non-empty; otherwise the
     * extra is left out.
     */
    private void startMainActivity(List<NavigationMenuItem> menuItems) {
        intent = new Intent(BaseSplashScreenActivity.this, MainActivity.class);
        if (menuItems != null && menuItems.size() > 0) {
            if (menuItems.get(0).url != null && !menuItems.get(0).url.isEmpty()) {
                intent.putExtra("baseFragment", menuItems.get(0).url);
            }
        }
        // Set before the delay rather than inside the posted runnable, so a callback arriving
        // during the delay already sees it.
        startedMain = true;

        Handler handler = new Handler();
        handler.postDelayed(() -> {
            startActivity(intent);
            finish();
        }, getResources().getInteger(R.integer.animation_duration));
    }

    /**
     * Target codes: "0" restarts the splash screen and "-1" opens settings in MainActivity. "-2"
     * opens the store listing only when version is newer than the installed one, else loads the
     * settings as a launch does. "-3" clears the cached settings and stays here. Any other value
     * is a post id.
     */
    public void handleNotification(String title, String target, int version) {
        try {
            if (!Utils.exists(target)) return;
            switch (target) {
                case "0":
                    intent = new Intent(BaseSplashScreenActivity.this, SplashScreenActivity.class);
                    break;
                case "-1":
                    intent = new Intent(BaseSplashScreenActivity.this, MainActivity.class);
                    intent.putExtra("loadDefaultItem", false);
                    intent.putExtra("referral", "notification");
                    intent.putExtra("screenName", getResources().getString(R.string.action_settings));
                    intent.putExtra("url", "settings");
                    break;
                case "-2":
                    // Example: a notice for version 12 with 11 installed opens the store; a notice
                    // for 11 or lower loads settings instead.
                    if (version <= MyApp.getAppVersion()) {
                        // Nothing to update: the app starts as from the launcher.
                        getData("");
                        return;
                    }
                    String appPackageName = getPackageName();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    break;
                case "-3":
                    // Returns without finish or getData, so the activity stays open with nothing
                    // loading.
                    CacheHelper.setString("configs".replaceAll("/", "_"), "");
                    return;
                default:
                    intent = new Intent(BaseSplashScreenActivity.this, PostDetailsActivity.class);
                    intent.putExtra("isnotification", true);
                    intent.putExtra("nav_path", "notification");
                    intent.putExtra("referral", "notification");
                    intent.putExtra("post_title", Utils.exists(title) ? title : "");
                    intent.putExtra("postid", target);
                    // A distinct action for each launch makes this intent differ from earlier ones
                    // in Intent.filterEquals comparisons.
                    intent.setAction(Long.toString(System.currentTimeMillis()));
                    break;
            }

            startActivity(intent);
            finish();
        } catch (Exception e) {
            // Any failure while building or starting the intent, such as no activity to handle the
            // store link, falls back to a normal settings load.
            e.printStackTrace();
            getData("");
        }
    }
}
