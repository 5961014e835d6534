/*
 * Renders a sub-post as an HTML page in a WebView, with an optional gallery beneath it. The
 * constructor configures the WebView once: JavaScript and DOM storage on, no cache, and a client
 * that intercepts every link. loadValues wraps the post's title and content in a full page styled
 * with the app font, the sub-post background colour and the text direction. It loads that page
 * against the asset base URL and then shows or hides the gallery.
 */
package com.obvelin.tv.adapters.viewholders;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.DynamicLinkActivity;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.GalleryLayout;

import java.net.URLDecoder;

public class SubPostViewHolder extends RecyclerView.ViewHolder {
    private WebView content;
    private GalleryLayout gallery;
    View rootView;

    @SuppressLint("SetJavaScriptEnabled")
    public SubPostViewHolder(View itemView) {
        super(itemView);

        gallery = itemView.findViewById(R.id.gallery);
        content = itemView.findViewById(R.id.web_content);
        content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        content.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        content.getSettings().setJavaScriptEnabled(true);
        content.getSettings().setDomStorageEnabled(true);
        content.getSettings().setAllowFileAccess(true);
        content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        content.setWebChromeClient(new WebChromeClient());
        rootView = itemView;

        content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 try {
                     if (url.contains("youtube") || url.contains("youtu.be")) {
                         String videoId;
                         int index = url.indexOf("?v=");
                         if (index > 0) {
                             videoId = url.substring(index + 3);
                         } else {
                             videoId = url.replace("https://www.youtube.com/embed/", "").replace("http://www.youtube.com/embed/", "");
                         }
                         MediaHelper.startYoutube(videoId);
                     } else {
                         if (url.contains(MyApp.ACTIVITY.getResources().getString(R.string.website_home))) {
                             // The decoded authority is checked again, so the home string must
                             // appear in the host. A URL that mentions it only in its path or
                             // query opens nothing. A URL with no authority throws here and ends
                             // up in the web view fallback.
                             String decodedURL = URLDecoder.decode(Uri.parse(url).getAuthority(), "UTF-8");
                             if (decodedURL.contains(MyApp.getSharedContext().getResources().getString(R.string.website_home))) {
                                 Intent intent = new Intent(MyApp.ACTIVITY, DynamicLinkActivity.class);
                                 intent.putExtra("deep_link", url);
                                 MyApp.ACTIVITY.startActivity(intent);
                             }
                         } else {
                             MediaHelper.startWebView(url, "", true, true, true);
                         }
                     }
                 }catch (Exception e) {
                     MediaHelper.startWebView(url, "", true, true, true);
                 }
                return true;
            }
        });
        content.getSettings().setAppCacheEnabled(true);
    }

    public void loadValues(Post currentPost) {
        //get post content
        int backColor = MyApp.getSharedContext().getResources().getColor(R.color.subpost_background);
        // For an ARGB colour with a full alpha byte, the hex string has 8 digits; for example,
        // 0xFFF5F5F5 gives "fff5f5f5". Dropping the first two digits leaves "#f5f5f5" for CSS. A
        // string shorter than 7 characters is kept whole.
        String bColor = "#"+Integer.toHexString(backColor).substring(Integer.toHexString(backColor).length()<7?0:2);
        String rtl = (rootView!= null && rootView.getResources().getBoolean(R.bool.is_rtl)) ? "direction:rtl;":"";
        // The font URL points into the app's assets, matching the asset base URL used when
        // loading. The Twitter widgets script is added only when the content embeds Twitter
        // widgets.
        String headTag = "<head><style type=\"text/css\">@font-face {font-family: 'normal';src: url('file:///android_asset/normal.ttf');} body,p,span,a {line-height:150%!important;font-family:'normal'!important;font-size: 16px!important;"+rtl+"background:"+bColor+";padding:0!important;} img {height: auto!important;max-width: 100%!important;}iframe {width:100%!important;height:auto;}</style>" + (Utils.exists(currentPost.Content) && currentPost.Content.contains("platform.twitter.com/widgets") ? "<script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script>":"") + "</head>";
        String startTag = "<html>"+headTag+"<body>";
        // The title is HTML-escaped, while the content below is inserted as markup.
        String headerTag = Utils.exists(currentPost.Title) ? "<h4 ><strong>"+TextUtils.htmlEncode(currentPost.Title)+"</strong></h4>" : "";
        headerTag = cleanHTML(headerTag);

        String localizedContent = "<p class='summary'>"+ cleanHTML(Utils.exists(currentPost.Content) ? currentPost.Content : "") +"</p>";
        String htmlString = (startTag+""+headerTag+localizedContent+"</body></html>");

        // With the asset base URL, relative references in the page resolve against the app's
        // assets.
        this.content.loadDataWithBaseURL("file:///android_asset", htmlString, "text/html", "UTF-8", "");

        // The gallery is hidden when the post has no media; otherwise it is shown and filled from
        // getGallery.
        if(!Utils.exists(currentPost.Medias))
            gallery.setVisibility(View.GONE);
        else {
            gallery.setVisibility(View.VISIBLE);
            gallery.loadGallery(currentPost.getGallery());
        }
    }

    private String cleanHTML(String html) {
        return html.replaceAll("src=\\\"//","src=\\\"http://");
    }
}
