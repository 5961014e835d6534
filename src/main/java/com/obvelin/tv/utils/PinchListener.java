package com.obvelin.tv.utils;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebView;

/**
 * Pinch handling of the landscape web player: spreading two fingers zooms the 16:9 view until it
 * fills the screen, pinching them together returns it to 16:9. The white overlay flashes over the
 * switch.
 */
public class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final WebView webView;
    private final View whiteOverlay;
    private float scaleFactor = 1f;
    private boolean filled = false;

    public PinchListener(WebView webView, View whiteOverlay) {
        this.webView = webView;
        this.whiteOverlay = whiteOverlay;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaleFactor = 1f;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scaleFactor *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (scaleFactor > 1f && !filled)
            setFilled(true);
        else if (scaleFactor < 1f && filled)
            setFilled(false);
    }

    private void setFilled(boolean fill) {
        filled = fill;
        View parent = (View) webView.getParent();
        // The larger of the two ratios covers the whole screen; the overflow is cut off.
        float scale = fill ? Math.max((float) parent.getWidth() / webView.getWidth(), (float) parent.getHeight() / webView.getHeight()) : 1f;

        whiteOverlay.setAlpha(1f);
        whiteOverlay.setVisibility(View.VISIBLE);
        whiteOverlay.animate().alpha(0f).setDuration(300).withEndAction(() -> whiteOverlay.setVisibility(View.GONE));
        webView.animate().scaleX(scale).scaleY(scale).setDuration(300);
    }
}
