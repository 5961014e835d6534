/*
 * Stand-in for the YouTube Android Player API's player view. No registry here serves the player
 * API (it was only ever a downloadable jar). This view plays a video in a WebView through
 * YouTube's public IFrame player, and reports the player's state changes to the listener.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private WebPlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Answers on the main thread, like the real player: success with this view's player, or
     * failure when no WebView can be made on this device.
     */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (player == null) {
            WebView webView;
            try {
                webView = new WebView(getContext());
            } catch (RuntimeException e) {
                main.post(() -> listener.onInitializationFailure(this, YouTubeInitializationResult.INTERNAL_ERROR));
                return;
            }
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            player = new WebPlayer(webView, main);
        }
        main.post(() -> listener.onInitializationSuccess(this, player, false));
    }

    /**
     * Public because the WebView calls its @JavascriptInterface methods by reflection.
     */
    public static class WebPlayer implements YouTubePlayer {

        private final WebView webView;
        private final Handler main;
        private PlayerStateChangeListener listener;
        private boolean showFullscreenButton = true;
        private String videoId;
        private boolean started;

        private WebPlayer(WebView webView, Handler main) {
            this.webView = webView;
            this.main = main;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setWebChromeClient(new WebChromeClient());
            webView.addJavascriptInterface(this, "AndroidPlayer");
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            showFullscreenButton = show;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            this.videoId = videoId;
            started = false;
            if (listener != null)
                listener.onLoading();
            String html = "<html><head><style>html,body{margin:0;height:100%;background:#000}</style></head>"
                    + "<body><div id=\"player\"></div>"
                    + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>"
                    + "var player;"
                    + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
                    + "videoId:" + JSONObject.quote(videoId) + ","
                    + "playerVars:{autoplay:1,playsinline:1,start:" + timeMillis / 1000 + ",fs:" + (showFullscreenButton ? 1 : 0) + "},"
                    + "events:{onReady:function(e){AndroidPlayer.onReady();e.target.playVideo();},"
                    + "onStateChange:function(e){AndroidPlayer.onStateChange(e.data);},"
                    + "onError:function(e){AndroidPlayer.onError(e.data);}}});}"
                    + "</script></body></html>";
            webView.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null);
        }

        @Override
        public void pause() {
            webView.evaluateJavascript("if(player&&player.pauseVideo)player.pauseVideo();", null);
        }

        @JavascriptInterface
        public void onReady() {
            main.post(() -> {
                if (listener != null)
                    listener.onLoaded(videoId);
            });
        }

        /**
         * IFrame player states: 1 is playing, 0 is ended.
         */
        @JavascriptInterface
        public void onStateChange(int state) {
            main.post(() -> {
                if (listener == null)
                    return;
                if (state == 1 && !started) {
                    started = true;
                    listener.onVideoStarted();
                } else if (state == 0)
                    listener.onVideoEnded();
            });
        }

        /**
         * IFrame player errors: 101 and 150 forbid embedding; 2, 5 and 100 are a bad id, an
         * HTML5 player error and a missing video.
         */
        @JavascriptInterface
        public void onError(int code) {
            ErrorReason reason = (code == 101 || code == 150) ? ErrorReason.EMBEDDING_DISABLED
                    : (code == 2 || code == 5 || code == 100) ? ErrorReason.NOT_PLAYABLE : ErrorReason.UNKNOWN;
            main.post(() -> {
                if (listener != null)
                    listener.onError(reason);
            });
        }
    }
}
