/*
 * Shows a full-screen WebView for the page in the "url" extra. Unless "isPortrait" is set, it
 * locks the screen to landscape, sizes the view 16:9 and passes touches to a pinch detector.
 * "enableZoom" picks either a zoomable, cache-first setup or a black-background setup with DOM
 * storage enabled. The progress bar hides once the page reports 100%, and the WebView is destroyed
 * with the activity.
 */
package com.obvelin.tv.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.PinchListener;

public class WebViewActivity extends AppCompatActivity {

    WebView webView;
    String url = "";
    ProgressBar progressBar;
    /**
     * Replaced after layout by calculateRation with nine sixteenths of the window width.
     */
    float ratio = 1.2f;

    private void calculateRation() {
        // The multiply and divide are done in int before widening to float, so the fraction is
        // dropped; a width of 1920 gives 17280 / 16 = 1080.
        ratio = (9 * getWindow().getDecorView().getWidth()) / 16;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.ACTIVITY = this;
        boolean enableZoom = getIntent().getBooleanExtra("enableZoom", false);
        boolean isPortrait = getIntent().getBooleanExtra("isPortrait", false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sticky immersive mode keeps the status and navigation bars hidden, and they hide again
        // after a swipe reveals them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        url = getIntent().getStringExtra("url");
        this.setTitle(getIntent().getStringExtra("post_title"));
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        if (!isPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.dimensionRatio = "16:9";
            webView.setLayoutParams(layoutParams);
            ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, new PinchListener(webView, findViewById(R.id.white_overlay)));
            webView.setOnTouchListener((v, event) -> {
                // The detector sees every touch, and returning false still lets the WebView scroll
                // and handle taps itself.
                scaleGestureDetector.onTouchEvent(event);
                return false;
            });
            // Measured once the window is laid out; its width is 0 before.
            webView.post(this::calculateRation);
        }
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = findViewById(R.id.progress_bar);

        if (enableZoom) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Pages come from the cache when present and from the network otherwise.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setUseWideViewPort(true);
        } else {
            webView.setBackgroundColor(Color.BLACK);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar only hides at full progress and is never shown again for later loads.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the WebView's native resources once the activity is gone.
        webView.destroy();
    }
}
