/*
 * Gives the slider library the view for one slide, built anew on each getView call from the URLs
 * and flag passed to the constructor. The banner loads through Picasso, with no_image as both
 * placeholder and error image. A missing banner URL shows no_image directly. setClickListener has
 * to be called before getView, because the listener is attached only while the view is built.
 */
package com.obvelin.tv.widgets.gallery;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.obvelin.tv.R;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

/**
 * One slide of the big slider: the banner image filling the slide and, when showLogo is set and
 * there is a logo, the logo in the bottom corner. A tap goes to the click listener.
 */
public class GallerySlideView extends BaseSliderView {

    /**
     * This field is public and reassigned on every getView call, so it refers to the image of the
     * view built most recently.
     */
    public ImageView image;
    private String bannerImageUrl, logoImageUrl;
    private boolean showLogo;
    private View.OnClickListener clickListener;

    public GallerySlideView(Context context, String bannerImageUrl, String logoImageUrl, boolean showLogo) {
        super(context);
        this.bannerImageUrl = bannerImageUrl;
        this.logoImageUrl = logoImageUrl;
        this.showLogo = showLogo;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getView() {
        FrameLayout layout = new FrameLayout(getContext());

        image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Picasso rejects an empty path, so a missing banner goes straight to the fallback
        // drawable.
        if (Utils.exists(bannerImageUrl))
            Picasso.get().load(bannerImageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
        else
            image.setImageResource(R.drawable.no_image);

        if (showLogo && Utils.exists(logoImageUrl)) {
            ImageView logo = new ImageView(getContext());
            // The logo is a 64 dp square converted to pixels, e.g. 128 px at density 2.
            int size = (int) (64 * getContext().getResources().getDisplayMetrics().density);
            layout.addView(logo, new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.START));
            // No placeholder or error image is set here, so a logo that fails to load leaves an
            // empty square.
            Picasso.get().load(logoImageUrl).into(logo);
        }

        // The listener covers the whole slide, logo included, because it is set on the outer
        // frame.
        layout.setOnClickListener(clickListener);
        return layout;
    }
}
