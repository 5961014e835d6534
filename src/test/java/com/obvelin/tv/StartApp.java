package com.obvelin.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.obvelin.tv.activities.DynamicLinkActivity;
import com.obvelin.tv.activities.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app as its launcher does, against the stubs/ server, brings up
 * each activity that the app starts in turn, and prints its class and texts and saves a screenshot of it in
 * target/start/. -Dstart.link=URL opens a deep link instead; -Dstart.postid=ID (with -Dstart.title) starts
 * the splash screen as a notification's tap does. A screen that waits for the user gets a tap on the first view it
 * shows of -Dstart.taps (ids, comma-separated; the welcome screen's Skip by default).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent intent;
        String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), DynamicLinkActivity.class);
            intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.android.chrome"));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
            if (!System.getProperty("start.postid", "").isEmpty()) {
                intent.putExtra("postid", System.getProperty("start.postid"));
                intent.putExtra("title", System.getProperty("start.title", ""));
            }
        }
        File dir = new File("target/start");
        dir.mkdirs();
        ActivityController<? extends Activity> controller = launch(intent);
        for (int i = 1; controller != null && i <= 8; i++) {
            Activity activity = controller.get();
            settle(3000);
            View root = activity.getWindow().getDecorView();
            System.out.println("=== " + i + ": " + activity.getClass().getName());
            System.out.println(String.join(" | ", texts(root)));
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            root.draw(new Canvas(bitmap));
            File png = new File(dir, i + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getPath());
            controller = next(activity);
            for (String tap : System.getProperty("start.taps", "btn_skip").split(",")) {
                View view = root.findViewById(activity.getResources().getIdentifier(tap.trim(), "id", activity.getPackageName()));
                if (controller != null || view == null || !view.isShown())
                    continue;
                System.out.println("tap: " + tap.trim());
                view.performClick();
                controller = next(activity);
            }
        }
    }
}
