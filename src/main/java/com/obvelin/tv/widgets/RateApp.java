/*
 * Decides at each app launch whether to show a rating prompt, and builds that prompt. app_launched
 * counts launches and stores the first launch time in CacheHelper. Once the count reaches
 * LAUNCHES_UNTIL_PROMPT and PERIOD_UNTIL_PROMPT periods of PERIOD hours have passed since the
 * stored time, it resets that time to now and shows the dialog. Rate now and no thanks set
 * disable_rate, after which app_launched returns early; remind later only dismisses, so the prompt
 * comes back after another full period.
 */
package com.obvelin.tv.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.obvelin.tv.R;
import com.obvelin.tv.helpers.AnalyticsHelper;
import com.obvelin.tv.helpers.CacheHelper;

public class RateApp {

    private static long LAUNCHES_UNTIL_PROMPT = 3L;  // Triggers rating popup after this many launches
    private static long PERIOD = 24;  // Each "period" is 24 hours
    private static long PERIOD_UNTIL_PROMPT = 30;  // Display prompt after this many periods

    private static String APP_PNAME;
    private static String APP_TITLE = "";

    ////////////////////////////////////////////////////////////////////////////
    public static void app_launched(Context mContext) {
        // Stored on every call, ahead of the early return, for the dialog title built in
        // showRateDialog.
        APP_TITLE = mContext.getResources().getString(R.string.app_name);
        boolean disableRate = CacheHelper.getBoolean("user_rated", false)
                || CacheHelper.getBoolean("disable_rate", false);
        if (disableRate){
            return;
        }

        // Incremented and saved on every launch that gets past the disable check, whether or not a
        // prompt follows.
        long launch_count = CacheHelper.getLong("launch_count", 0L) + 1;
        CacheHelper.setLong("launch_count", launch_count);

        // Get date of first launch, kept from the first counted launch on
        long date_firstLaunch = CacheHelper.getLong("first_launch_date", 0L);
        if (date_firstLaunch == 0L) {
            date_firstLaunch = System.currentTimeMillis();
            CacheHelper.setLong("first_launch_date", date_firstLaunch);
        }
        // 30 periods × 24 hours × 3600000 ms gives 2592000000 ms, about 30 days; the long operands
        // keep this value, which exceeds the int range, from overflowing.
        long millisecondsUntilPrompt = (PERIOD_UNTIL_PROMPT * PERIOD * 3600000L);

        // The first prompt needs 3 launches and 30 days since the first one.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= date_firstLaunch + millisecondsUntilPrompt) {
            // Resetting the start time means the next prompt waits a further full period, since
            // the launch count is already past the threshold.
            CacheHelper.setLong("first_launch_date", System.currentTimeMillis());
            showRateDialog(mContext);
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    public static void showRateDialog(final Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);
        dialog.setContentView(R.layout.rate_app_dialog);
        LinearLayout rateNow = dialog.findViewById(R.id.optionRight);
        rateNow.setOnClickListener(v -> {
                CacheHelper.setBoolean("disable_rate", true);
                AnalyticsHelper.TrackAppLike(5);
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                dialog.dismiss();
        });

        LinearLayout remindLater = dialog.findViewById(R.id.optionCenter);
        remindLater.setOnClickListener(v -> {
                dialog.dismiss();
                AnalyticsHelper.TrackAppLike(3);
        });

        LinearLayout noThanks = dialog.findViewById(R.id.optionLeft);
        noThanks.setOnClickListener(v -> {
                CacheHelper.setBoolean("disable_rate", true);
                AnalyticsHelper.TrackAppLike(1);
                dialog.dismiss();
        });
        dialog.show();
    }
}
