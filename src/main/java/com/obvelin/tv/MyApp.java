package com.obvelin.tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.lyngro.android.sdk.LyngroTracker;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.tv.activities.MainActivity;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

public class MyApp extends Application {

    /**
     * The current activity, set by the screens themselves as they start or resume.
     */
    public static AppCompatActivity ACTIVITY;
    private static Context sharedContext;
    private LyngroTracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedContext = getApplicationContext();
        CacheHelper.initialize(this);
        Iconify.with(new FontAwesomeModule());
        // The drawer's sign-out is sent app-wide, also while no LoginActivity is there to receive it.
        ContextCompat.registerReceiver(this, new LoginActivity.SignOutReceiver(), new IntentFilter(LoginActivity.SIGN_OUT_RECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);

        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            Log.e("MyApp", "Firebase: " + e.getMessage());
        }

        // Picasso.get() normally gets its context from the library's content provider; set here it
        // does not depend on that. A second call finds the instance already set.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            Log.d("MyApp", "Picasso: " + e.getMessage());
        }
    }

    /**
     * The application context.
     */
    public static Context getSharedContext() {
        return sharedContext;
    }

    /**
     * Called by the main screen on start. Opens the preferences if that has not happened yet
     * (CacheHelper.initialize only opens them once).
     */
    public static void initialize(Activity activity) {
        CacheHelper.initialize(activity.getApplication());
    }

    /**
     * The installed version code, 0 if it can't be read.
     */
    public static int getAppVersion() {
        try {
            return sharedContext.getPackageManager().getPackageInfo(sharedContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(sharedContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The R.string id of an icon glyph: "fa_bars" or "fa-bars" both give R.string.fa_bars. 0 when
     * there is no such string.
     */
    public static int getIconResId(String iconName) {
        if (!Utils.exists(iconName))
            return 0;
        return getResId(iconName.replace("-", "_"), "string");
    }

    /**
     * The id of the resource named name of type defType, 0 when there is none.
     */
    public static int getResId(String name, String defType) {
        return sharedContext.getResources().getIdentifier(name, defType, sharedContext.getPackageName());
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * Opens url (an API path such as "posts?term=5") as a page in a new MainActivity, titled
     * title and shown in style; back closes it.
     */
    public static void loadPage(String title, String url, String style) {
        Intent intent = new Intent(ACTIVITY, MainActivity.class);
        intent.putExtra("loadDefaultItem", false);
        intent.putExtra("exit_on_back", true);
        intent.putExtra("initial_style", style);
        intent.putExtra("url", url);
        intent.putExtra("screenName", title);
        ACTIVITY.startActivity(intent);
    }

    /**
     * Offers title and link to the apps that share text.
     */
    public static void shareContent(Context context, String title, String link) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, Utils.exists(title) ? title + "\n" + link : link);

        Intent chooser = Intent.createChooser(share, title);
        if (!(context instanceof Activity))
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * One tracker for the whole app, made on first use.
     */
    public LyngroTracker getTracker() {
        if (tracker == null)
            tracker = new LyngroTracker(this);
        return tracker;
    }
}
