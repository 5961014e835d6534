/*
 * Resolves an incoming link into a screen of the app. onCreate takes the link from the launch
 * intent data, from the "deep_link" extra set by the splash screen, or from an App Invite lookup,
 * and labels where the visit came from with parseReferral. analyzeLink then sends the link to the
 * deep link endpoint and, from the reply, opens a post, shows a PageFragment of widgets, loads the
 * page in the WebView, or returns to the splash screen through gotoActivity. The deepLink,
 * referral and referralURL fields carry the link and its source between these steps.
 */
package com.obvelin.tv.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.fragments.PageFragment;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class DynamicLinkActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    String deepLink;
    GoogleApiClient mGoogleApiClient;
    ProgressBar progressBar;
    WebView webView;
    /**
     * Source label from parseReferral, passed on to the post or page that the link opens.
     */
    String referral = "";
    /**
     * The raw text parseReferral examined, passed with referral to referPostDetails.
     */
    String referralURL = "";

    private String parseReferral(String referrer_url) {
        try {
            referralURL = referrer_url;
            // Checks run in order, so text containing both "whatsapp" and "google" is labeled
            // whatsapp.
            if (referrer_url.contains("whatsapp"))
                return "whatsapp";
            if (referrer_url.contains("google"))
                return "google";
            if (referrer_url.contains("t.co"))
                return "twitter";
            if (referrer_url.contains("facebook"))
                return "facebook";

            List<ExtraContent> params = new Gson().fromJson(referrer_url.replaceFirst("Bundle", ""),
                    new TypeToken<List<ExtraContent>>() {
                    }.getType());
            if (Utils.exists(params) && Utils.exists(params.get(0).referrer)) {
                return params.get(0).referrer.replace("android-app://", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "external";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_link);
        Utils.setSystemBarColor(this, R.color.colorPrimary);

        MyApp.ACTIVITY = this;
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.web_view);
        if (getIntent().getData() != null) {
            deepLink = getIntent().getData().toString();
        }
        // With no extras String.valueOf yields "null", which matches no check and so ends as
        // "external".
        referral = parseReferral(String.valueOf(getIntent().getExtras()));
        if (Utils.exists(deepLink)) {
            analyzeLink();
        } else {
            // enableAutoManage ties the client's connection to this activity's lifecycle and
            // reports connection failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(AppInvite.API).build();
            // When the splash screen supplies this extra, it holds the full URL.
            if (getIntent().hasExtra("deep_link")) {
                deepLink = getIntent().getStringExtra("deep_link");
                analyzeLink();
            } else

                AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, false)
                        .setResultCallback(
                                result -> {
                                    // If no invitation is found, the launch intent's data string
                                    // is used instead.
                                    if (result.getStatus().isSuccess()) {
                                        // Extract information from the intent
                                        Intent i = result.getInvitationIntent();
                                        deepLink = AppInviteReferral.getDeepLink(i);
                                    } else {
                                        deepLink = getIntent().getDataString();
                                    }
                                    analyzeLink();
                                });
        }
    }

    void analyzeLink() {
        // A bare link to the website's home opens the app through the splash screen without asking
        // the server.
        if (isHomePageRequest(deepLink)) {
            gotoActivity("");
            return;
        }

        MediaType postMediaType = MediaType.parse("application/json; charset=utf-8");
        JsonObject requestJson = new JsonObject();
        requestJson.addProperty("url", deepLink);
        // The body is the JSON object {"url": deepLink} posted to the deep link endpoint.
        RequestBody body = RequestBody.create(postMediaType, requestJson.toString());
        EngageAPI.PostData(ApiHelper.getDeepLink(), body, null, new PostListener() {
            @Override
            public void onDataReady(String responseText) {
                // An empty reply means the server did not map the link: links on the website
                // itself open in the in-app WebView with JavaScript on, anything else goes back to
                // the app start.
                if (!Utils.exists(responseText)) {
                    if (!isWebsiteLink(deepLink)) {
                        gotoActivity("");
                        return;
                    }
                    webView.setWebViewClient(new WebViewClient());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(deepLink);
                } else {
                    try {
                        Page page = new Gson().fromJson(responseText, new TypeToken<Page>() {
                        }.getType());
                        if (page == null || !Utils.exists(page.widgets)) {
                            gotoActivity("");
                            return;
                        }

                        Post post = null;
                        // Only the first widget whose style contains "details" is checked; the
                        // loop stops there even when it has no posts, and the page is then shown
                        // as widgets instead.
                        for (Widget w : page.widgets) {
                            if (!w.Style.toLowerCase().contains("details"))
                                continue;

                            if (Utils.exists(w.Posts))
                                post = w.Posts.get(0);
                            break;
                        }

                        if (post != null) {
                            // The post opens its own details screen with the referral data, and
                            // this activity closes.
                            post.referPostDetails(DynamicLinkActivity.this, referral, referralURL);
                            finish();
                        } else {
                            if (page.widgets.size() > 0) {
                                Fragment pageFragment = new PageFragment();
                                Bundle bundle = new Bundle();
                                // The whole widget list goes to the fragment as a Serializable,
                                // together with the load_initial_widgets flag and the referral
                                // label.
                                bundle.putSerializable("widgets", (Serializable) page.widgets);
                                bundle.putBoolean("load_initial_widgets", true);
                                bundle.putString("referral", referral);
                                pageFragment.setArguments(bundle);

                                FragmentManager fragmentManager = getSupportFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                ft.replace(R.id.frame_layout, pageFragment, pageFragment.toString());
                                ft.commit();
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a widget without a style ends here and goes back to
                        // the app start.
                        gotoActivity("");
                    }
                }
            }

            @Override
            public void setProgressVisibility(boolean isVisible) {
                progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResultEmpty() {
                // The empty layout replaces the progress bar, and its go-home area leads back to
                // the app start.
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.result_empty_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.gohome_layout).setOnClickListener(v -> {
                    gotoActivity("");
                });
            }
        });
    }

    boolean isHomePageRequest(String url) {
        try {
            Uri uri = Uri.parse(url);
            return uri.getAuthority().contains(getResources().getString(R.string.website_home)) &&
                    (!Utils.exists(uri.getQuery())) &&
                    (!Utils.exists(uri.getPath()) || uri.getPath().equals("/"));
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean isWebsiteLink(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String home = getResources().getString(R.string.website_home).toLowerCase();
            if (scheme == null || host == null || !Utils.exists(home))
                return false;
            scheme = scheme.toLowerCase();
            host = host.toLowerCase();
            return (scheme.equals("http") || scheme.equals("https")) &&
                    (host.equals(home) || host.endsWith("." + home));
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * A non-empty query opens SearchActivity with it under "q"; otherwise the splash screen
     * restarts the app. Either way this activity finishes.
     */
    void gotoActivity(String query) {
        Intent main = new Intent(DynamicLinkActivity.this, Utils.exists(query) ? SearchActivity.class : SplashScreenActivity.class);
        if (Utils.exists(query))
            main.putExtra("q", query);
        startActivity(main);
        finish();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Gson target for one element of the parsed extras text, read from the key
     * "android.intent.extra.REFERRER".
     */
    public class ExtraContent {
        @SerializedName("android.intent.extra.REFERRER")
        public String referrer;
    }
}
