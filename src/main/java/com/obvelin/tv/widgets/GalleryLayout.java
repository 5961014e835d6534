/*
 * Builds image galleries inside a LinearLayout, adding each one as a new child. loadGallery
 * inflates a grid of media, and tapping a cell opens the image viewer on the whole list at that
 * position. loadPosts inflates a slider with one slide per post, and tapping a slide opens that
 * post's details. Both return without adding anything when the list fails Utils.exists. Because
 * each call appends a child, calling them again stacks another gallery below the first.
 */
package com.obvelin.tv.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Transformers.BaseTransformer;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.MediaAdapter;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.interfaces.onItemClickListener;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.gallery.GallerySlideView;

import java.util.List;

public class GalleryLayout extends LinearLayout {


    View mainLayout;
    List<Post> posts;
    SliderLayout sliderShow;
    /**
     * Per-slide duration handed to setDuration, used only when there is more than one post.
     */
    int SLIDER_DURATION = 8000;
    int SHOW_DELAY = 800;
    /**
     * Kept from the constructor; used to build slides and by getString.
     */
    Context context;

    public GalleryLayout(Context context) {
        super(context);
        this.context = context;
    }

    public GalleryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GalleryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void loadGallery(List<Media> medias) {
        if (!Utils.exists(medias)) return;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RecyclerView view = (RecyclerView) inflater.inflate(R.layout.gallery_images, null);
        view.setAdapter(new MediaAdapter(medias));
        // Columns equal the item count up to four: 3 images give 3 columns in one row, while 7
        // images give 4 columns, with a full row of 4 and a second row of 3.
        view.setLayoutManager(new GridLayoutManager(MyApp.getSharedContext(), Utils.exists(medias) && medias.size() < 5 ? medias.size() : 4));
        view.getAdapter().notifyDataSetChanged();
        view.addOnItemTouchListener(
                new CustomTouchListener(MyApp.getSharedContext(), new onItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Passes the full list together with the tapped index.
                        MediaHelper.startImageViewerGallery(medias, position);
                    }
                })
        );
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        addView(view);
    }


    public void loadPosts(final List<Post> posts) {
        if (!Utils.exists(posts)) return;
        this.posts = posts;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLayout = inflater.inflate(R.layout.gallery, null);
        addView(mainLayout);
        sliderShow = mainLayout.findViewById(R.id.media_slider);
        // Hidden while slides are added and shown again once the loop ends.
        sliderShow.setVisibility(View.GONE);
        for (final Post post : posts) {
            final GallerySlideView slide = new GallerySlideView(context, post.getBannerImage(), post.getLogoImage(), true);
            slide.bundle(new Bundle());
            // Each slide carries its own post in its bundle under the key post.
            slide.getBundle().putSerializable("post", post);
            slide.setClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    post.startPostDetails(MyApp.ACTIVITY, slide.image, null);
                }
            });
            sliderShow.addSlider(slide);
        }
        sliderShow.setVisibility(View.VISIBLE);

        // With one post the slider stops cycling, hides its indicator and gets a transformer whose
        // onTransform does nothing, so no page animation is applied.
        if (posts.size() == 1) {
            sliderShow.stopAutoCycle();
            sliderShow.getPagerIndicator().setVisibility(View.GONE);
            sliderShow.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {

                }
            });
        } else {
            sliderShow.setPresetTransformer(SliderLayout.Transformer.Default);
            sliderShow.setPresetIndicator(SliderLayout.PresetIndicators.Center_Top);
            sliderShow.setCustomAnimation(new DescriptionAnimation());
            sliderShow.setDuration(SLIDER_DURATION);
            // The indicator from the inflated layout is set after the preset one.
            PagerIndicator indicator = mainLayout.findViewById(R.id.custom_indicator);
            sliderShow.setCustomIndicator(indicator);
        }
    }

    /**
     * Returns an empty string instead of throwing when no context is held.
     */
    public String getString(int res) {
        return (context == null) ? "" : context.getResources().getString(res);
    }

}
