/*
 * Shows social and website links from the aboutUs info in AppSettings, inflating the social_icons
 * layout and adding it as a child. For YouTube, Facebook and Twitter, a link that fails
 * Utils.exists hides both the icon and its separator; otherwise a tap opens the link in the native
 * browser. The website icon is never hidden here and opens the website string resource in a web
 * view titled with the app name. Each constructor runs initializeViews, so aboutUs must be
 * non-null when the view is created.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.models.settings.OrganizationInfo;
import com.obvelin.tv.utils.Utils;

public class SocialIcons extends LinearLayout {

    View facebookIcon;
    View twitterIcon;
    View youTubeIcon;
    View website;
    OrganizationInfo organizationInfo;

    View mainLayout;

    public SocialIcons(Context context) {
        super(context);
        initializeViews();
    }

    public SocialIcons(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews();
    }

    public SocialIcons(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews();
    }

    public void initializeViews(){
        // Only the reference is taken here; the click handlers read its link fields at tap time.
        organizationInfo = AppSettings.getInstance().aboutUs;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and attached by the addView at the end, after every listener
        // and visibility is set.
        mainLayout = inflater.inflate(R.layout.social_icons, null);

        facebookIcon = mainLayout.findViewById(R.id.facebook_icon);
        twitterIcon = mainLayout.findViewById(R.id.twitter_icon);
        youTubeIcon = mainLayout.findViewById(R.id.youtube_icon);
        website = mainLayout.findViewById(R.id.website_icon);


        // Each separator is hidden along with its icon so no stray divider remains.
        if(!Utils.exists(organizationInfo.youtube)){
            youTubeIcon.setVisibility(View.GONE);
            mainLayout.findViewById(R.id.youtube_separator).setVisibility(View.GONE);
        } else {
            youTubeIcon.setOnClickListener(v -> {
                MediaHelper.startNativeWebBrowser(organizationInfo.youtube);
            });
        }

        if(!Utils.exists(organizationInfo.facebook)){
            facebookIcon.setVisibility(View.GONE);
            mainLayout.findViewById(R.id.facebook_separator).setVisibility(View.GONE);
        } else {
            facebookIcon.setOnClickListener(v -> {
                MediaHelper.startNativeWebBrowser(organizationInfo.facebook);
            });
        }

        if(!Utils.exists(organizationInfo.twitter)){
            twitterIcon.setVisibility(View.GONE);
            mainLayout.findViewById(R.id.twitter_separator).setVisibility(View.GONE);
        } else {
            twitterIcon.setOnClickListener(v -> {
                MediaHelper.startNativeWebBrowser(organizationInfo.twitter);
            });
        }

        website.setOnClickListener(v -> {
            MediaHelper.startWebView(getResources().getString(R.string.website), getResources().getString(R.string.app_name), true, true, true);
        });

        addView(mainLayout);

    }
}
