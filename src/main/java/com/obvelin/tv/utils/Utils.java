package com.obvelin.tv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.CacheHelper;
import com.obvelin.tv.models.settings.NavigationMenuItem;
import com.obvelin.tv.models.widget.Design;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * False for null or "". The text is not trimmed.
     */
    public static boolean exists(String s) {
        return s != null && !s.isEmpty();
    }

    /**
     * False for a null or empty list.
     */
    public static boolean exists(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Grid columns for the screen: 3 on tablets (smallest width 600 dp and up), 2 otherwise.
     */
    public static int getGridColumns() {
        return MyApp.getSharedContext().getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 3 : 2;
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth() {
        return MyApp.getSharedContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Size of the default display in pixels.
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static boolean isYoutubeAppExisted(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Colours the status bar with the colour resource colorRes.
     */
    public static void setSystemBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Dark status bar icons, for light status bar colours.
     */
    public static void setLightStatusBar(View view, Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Greys the image out when greyscale is true, and restores its colours otherwise.
     */
    public static void setBlackAndWhite(ImageView imageView, boolean greyscale) {
        if (greyscale) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            imageView.clearColorFilter();
        }
    }

    public static GridLayoutManager generateGridLayout(Context context, Design design) {
        return new GridLayoutManager(context, design.numColumns);
    }

    /**
     * Shows a bottom sheet with an icon glyph (an R.string.fa_* id), a message and, when
     * showButton is set, a button made of buttonIcon and buttonText. The button does not dismiss
     * the sheet; its listener does that when it needs to.
     */
    public static BottomSheetDialog ShowSheetDialog(Activity activity, int message, int icon, boolean showButton, View.OnClickListener listener, int buttonText, int buttonIcon) {
        return ShowSheetDialog(activity, activity.getString(message), icon, showButton, listener, buttonText, buttonIcon);
    }

    public static BottomSheetDialog ShowSheetDialog(Activity activity, String message, int icon, boolean showButton, View.OnClickListener listener, int buttonText, int buttonIcon) {
        View view = View.inflate(activity, R.layout.sheet_dialog, null);
        // As in TextViewWithFont, a font that fails to load is only logged.
        Typeface iconFont = null;
        try {
            iconFont = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        TextView iconView = view.findViewById(R.id.sheet_icon);
        iconView.setTypeface(iconFont);
        iconView.setText(icon != 0 ? activity.getString(icon) : "");
        ((TextView) view.findViewById(R.id.sheet_message)).setText(message);

        if (showButton) {
            TextView buttonIconView = view.findViewById(R.id.sheet_button_icon);
            buttonIconView.setTypeface(iconFont);
            buttonIconView.setText(buttonIcon != 0 ? activity.getString(buttonIcon) : "");
            ((TextView) view.findViewById(R.id.sheet_button_text)).setText(buttonText != 0 ? activity.getString(buttonText) : "");

            View button = view.findViewById(R.id.sheet_button);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }

        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }

    /**
     * Asks once per install to leave the app out of battery optimisation, so notifications and
     * audio keep running in the background.
     */
    public static void startPowerSaverIntent(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || CacheHelper.getBoolean("power_saver_asked", false))
            return;
        CacheHelper.setBoolean("power_saver_asked", true);

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName()))
            return;

        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(intent);
    }

    /**
     * Arguments of the page opened for a menu item (read by BaseDialogFragment and PageFragment).
     * Special items open as dialogs.
     */
    public static Bundle toBundle(NavigationMenuItem item) {
        Bundle bundle = new Bundle();
        bundle.putString("url", item.url);
        bundle.putString("screenName", item.title);
        bundle.putString("nav_path", "/" + (exists(item.parent) ? item.parent + "/" : "") + item.title);
        bundle.putBoolean("load_initial_widgets", false);
        bundle.putBoolean("swipable", true);
        bundle.putBoolean("isDialog", item.isSpecial);
        return bundle;
    }

    /**
     * True when the time of day lies between startTime and endTime ("HH:mm"); an end before the
     * start runs over midnight. Unreadable times give false.
     */
    public static boolean isNow(String startTime, String endTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
            int start = minuteOfDay(format.parse(startTime));
            int end = minuteOfDay(format.parse(endTime));
            int now = minuteOfDay(new Date());

            return start <= end ? (now >= start && now < end) : (now >= start || now < end);
        } catch (Exception e) {
            return false;
        }
    }

    private static int minuteOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * Short count text, e.g. 950 gives "950", 1500 gives "1.5k" and 2000000 gives "2M".
     */
    public static String withSuffixInt(int count) {
        return withSuffix(count);
    }

    /**
     * Like withSuffixInt, keeping one decimal below 1000, e.g. 3.5 gives "3.5" and 4.0 gives "4".
     */
    public static String withSuffix(float count) {
        DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        String suffixes = "kMGTPE";
        double value = count;
        int index = -1;
        while (value >= 1000 && index < suffixes.length() - 1) {
            value /= 1000;
            index++;
        }
        return format.format(value) + (index >= 0 ? String.valueOf(suffixes.charAt(index)) : "");
    }
}
