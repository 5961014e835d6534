/*
 * Builds an overlay in code with a description bar along the bottom and a share label in the top
 * end corner. The share label stays hidden until setShareText receives non-empty text. The click
 * handler reads the description and shareText when it is clicked, so later calls to the setters
 * change what gets shared without rebinding the listener.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;

/**
 * Drawn over the image viewer: the description along the bottom and, once a share text is set, a
 * share button in the top corner that shares the description with that text.
 */
public class ImageOverlayView extends RelativeLayout {

    private TextView description;
    private TextView share;
    private String shareText;

    public ImageOverlayView(Context context) {
        super(context);

        description = new TextView(context);
        description.setTextColor(Color.WHITE);
        description.setBackgroundColor(0x80000000);
        // These paddings are raw pixels rather than dp, so they look smaller on denser screens.
        description.setPadding(24, 24, 24, 24);
        LayoutParams descriptionParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descriptionParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(description, descriptionParams);

        share = new TextView(context);
        share.setText(R.string.media_share);
        share.setTextColor(Color.WHITE);
        share.setPadding(24, 24, 24, 24);
        share.setVisibility(View.GONE);
        share.setOnClickListener(v -> MyApp.shareContent(getContext(), description.getText().toString(), shareText));
        LayoutParams shareParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        shareParams.addRule(ALIGN_PARENT_TOP);
        shareParams.addRule(ALIGN_PARENT_END);
        addView(share, shareParams);
    }

    public void setDescription(String text) {
        description.setText(text);
        // Null or empty text hides the bar completely, so no empty strip is drawn.
        description.setVisibility(Utils.exists(text) ? View.VISIBLE : View.GONE);
    }

    public void setShareText(String text) {
        shareText = text;
        // A null or empty share text hides the label, so a click can never share with an empty
        // text.
        share.setVisibility(Utils.exists(text) ? View.VISIBLE : View.GONE);
    }
}
