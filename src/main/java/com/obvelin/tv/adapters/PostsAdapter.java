/*
 * Turns a widget's posts into RecyclerView cards, and when the widget's ad is native it mixes
 * native-ad placeholder items into the same list. Each position picks a layout from the design's
 * styles, negated for ad slots, and onCreateViewHolder inflates its absolute value. Binding either
 * loads the ad into the holder once, or fills the post and wires its clicks. A click plays a
 * sound, may bounce the card, then after a short delay acts on the widget's action type.
 * prev_position, carried from one bind to the next, sets the direction of each entry animation.
 */
package com.obvelin.tv.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.adapters.viewholders.MiniPostViewHolder;
import com.obvelin.tv.enums.ActionType;
import com.obvelin.tv.enums.AdsType;
import com.obvelin.tv.helpers.AdsHelper;
import com.obvelin.tv.helpers.AnimationHelper;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.widget.Design;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.utils.SoundEffect;
import com.obvelin.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PostsAdapter extends RecyclerView.Adapter<MiniPostViewHolder> {

    /**
     * Layout resource ids, cycled by position in getItemViewType; the list needs at least one
     * entry for the modulus there.
     */
    private List<Integer> styles;
    private List<Post> dataSet = new ArrayList<>();
    private String loadMore, nav;
    /**
     * Milliseconds between a tap and its action, leaving room for the bounce. A tap made with
     * button animation off sets it to 1, and it stays 1 for later taps on this adapter.
     */
    private int animationDuration = 50;
    /**
     * Native ad unit id, taken from the widget by appendPosts; ad slots load only when
     * Utils.exists accepts it.
     */
    String adId = "";

    private Context context;
    private boolean isTight, isSchedule;
    private ViewOptions viewOptions;
    /**
     * Position of the previous bind; a higher next position plays up_from_bottom and any other
     * plays bottom_from_top. For example, binding 5 after 4 slides up, and binding 3 after 4
     * slides down.
     */
    private int prev_position = 0;

    public PostsAdapter(Context context, Design design, Widget widget) {
        isSchedule = false;
        // appendPosts reads only the widget and writes only dataSet and adId, so it does not
        // depend on the fields set below.
        appendPosts(widget);
        styles = design.styles;
        loadMore = widget.LoadMoreLink;
        this.context = context;
        isTight = design.isTight;
        this.viewOptions = widget.ViewOptions;
        nav = widget.nav;
    }
    /**
     * With native ads, a placeholder goes before post i whenever (i - 1) % (frequency - 1) == 0,
     * from post 1 on. For example, frequency 4 gives modulus 3, so placeholders go before posts 1,
     * 4, 7 and so on; frequency 2 (and 1, as no fewer than one post can go between two) puts one
     * before every post after the first. A frequency of 0 or less places none. Without a native ad,
     * posts are appended as they are.
     */
    public void appendPosts(Widget widget) {
        if (widget.Ad != null && widget.Ad.getType() == AdsType.NATIVE) {
            // Each call counts placeholders from its own first post, so a second batch gets the
            // same pattern again; no notify method is called here.
            adId = widget.Ad.adId;
            int every = Math.max(widget.Ad.frequency - 1, 1);
            for (int i = 0; i < widget.Posts.size(); i++) {
                if (widget.Ad.frequency > 0 && i > 0 && (i - 1) % every == 0) {
                    dataSet.add(new Post().setNativeAd());
                }
                dataSet.add(widget.Posts.get(i));
            }
        }
        else
            dataSet.addAll(widget.Posts);
    }
    @Override
    public int getItemViewType(int position) {
        // Styles repeat by position. With 3 styles, position 4 uses styles[1]. The returned value
        // is inflated directly as a layout; an ad slot gets it negated, so that a holder that has
        // shown a post is never reused for an ad slot, nor one that holds an ad for a post.
        int style = styles.get(position % styles.size());
        return dataSet.get(position).isNativeAd ? -style : style;
    }
    public void setIsSchedule(boolean isScheduled) {
        this.isSchedule = isScheduled;
    }

    @Override
    @NonNull
    public MiniPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Undoing the negation lets an ad slot inflate the same style layout as a post at that
        // position.
        View view = LayoutInflater.from(parent.getContext()).inflate(Math.abs(viewType), parent, false);
        MiniPostViewHolder vh = new MiniPostViewHolder(view);
        vh.viewOptions = viewOptions;
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull MiniPostViewHolder holder, int position) {
        Post post = dataSet.get(position);
        // An ad slot has no post for the heart.
        if(holder.favoriteButton != null)
            holder.favoriteButton.setVisibility(post.isNativeAd ? View.GONE : View.VISIBLE);
        if(post.isNativeAd) {
            // An ad holder loads its ad once, on its first bind; when reused for another ad slot
            // it keeps the ad already shown. The main layout's tag picks the ad layout: "big"
            // gives native_ad_big, and any other tag that Utils.exists accepts gives
            // native_ad_small.
            if(!holder.nativeAdLoaded && Utils.exists(adId) && holder.mainLayout != null && holder.mainLayout.getTag() != null && Utils.exists(holder.mainLayout.getTag().toString()))
            {
                AdsHelper.loadNativeAd(adId,
                        "big".equals(holder.mainLayout.getTag().toString()) ? R.layout.native_ad_big : R.layout.native_ad_small,
                        MyApp.ACTIVITY,
                        (ViewGroup) holder.mainLayout);

                holder.nativeAdLoaded = true;
            }
        }
        else {
            holder.nativeAdLoaded = true;
            // Schedule mode, switched by setIsSchedule, fills the card with setSchedule instead of
            // setValues.
            if(isSchedule)
                holder.setSchedule(post, context);
            else
                holder.setValues(post, context);

            setOnclickListeners(holder, post, position);
        }
        if(isTight)
            holder.setTight();

        if (context.getResources().getBoolean(R.bool.animate_transition)) {
            Animation animation = AnimationUtils.loadAnimation(context, position > prev_position ? R.anim.up_from_bottom : R.anim.bottom_from_top);
            holder.itemView.startAnimation(animation);
        }
        prev_position = position;
    }

    private void setOnclickListeners(MiniPostViewHolder holder, Post post, int position) {
        if(holder.parentLayout != null) {
            // The card, the title and the image get the same handler. Each one bounces the whole
            // card (parentLayout), whichever of them was tapped, and passes the position captured
            // at bind time.
            holder.parentLayout.setOnClickListener(v -> {
                SoundEffect.playSound(context);

                if (context.getResources().getBoolean(R.bool.animate_button_click))
                    AnimationHelper.bounceView(context, holder.parentLayout);
                else
                    animationDuration = 1;

                new Handler().postDelayed(() -> onClickEvent(post, position, holder), animationDuration);

            });
        }
        if(holder.title != null) {
            holder.title.setOnClickListener(v -> {
                SoundEffect.playSound(context);
                if (context.getResources().getBoolean(R.bool.animate_button_click))
                    AnimationHelper.bounceView(context, holder.parentLayout);
                else
                    animationDuration = 1;

                new Handler().postDelayed(() -> onClickEvent(post, position, holder), animationDuration);
            });
        }
        if(holder.image != null) {
            holder.image.setOnClickListener(v -> {
                SoundEffect.playSound(context);
                if (context.getResources().getBoolean(R.bool.animate_button_click))
                    AnimationHelper.bounceView(context, holder.parentLayout);
                else
                    animationDuration = 1;

                new Handler().postDelayed(() -> onClickEvent(post, position, holder), animationDuration);
            });
        }

        // The play buttons start media straight away only for a post that has main media in
        // DETAILS mode; otherwise they are made unclickable.
        if(post.getMainMedia() != null && (viewOptions != null && viewOptions.getActionType() == ActionType.DETAILS)) {
            if(holder.playNowText != null)
                holder.playNowText.setOnClickListener(v -> MediaHelper.startMedia(dataSet, position));

            if(holder.playNow != null)
                holder.playNow.setOnClickListener(v -> MediaHelper.startMedia(dataSet, position));
        }
        else {
            if(holder.playNow != null)
                holder.playNow.setClickable(false);
            if(holder.playNowText != null)
                holder.playNowText.setClickable(false);
        }
    }

    /**
     * Dispatches on the action type and does nothing without view options. PLAYSERIES roots the
     * series at the post itself. PLAYPEERS roots it at the parent when there is one and passes
     * true only when there is none, so a post with parent p1 and id e5 gives startSeries(p1, e5,
     * false, loadMore). PLAYLIST passes dataSet, placeholders included, with this position. Any
     * type not listed opens the post details.
     */
    private void onClickEvent(Post post, int position, MiniPostViewHolder holder) {
        if(viewOptions != null) {
            if(viewOptions.getActionType() == ActionType.PLAYSERIES) {
                MediaHelper.startSeries(post.PublicId, post.PublicId, false, loadMore);
            }
            else if(viewOptions.getActionType() == ActionType.PLAYPEERS) {
                MediaHelper.startSeries(Utils.exists(post.getParentId()) ? post.getParentId() : post.PublicId, post.PublicId, !Utils.exists(post.getParentId()), loadMore);
            }
            else if(viewOptions.getActionType() == ActionType.PLAYLIST) {
                MediaHelper.startPlaylist(dataSet, position, loadMore);
            }
            else if(viewOptions.getActionType() == ActionType.IMAGEVIEWER) {
                MediaHelper.startImageViewerGallery(post);
            }
            else
                post.startPostDetails(MyApp.ACTIVITY, holder.image, viewOptions, nav);
        }

    }

    @Override
    public void onViewDetachedFromWindow(@NotNull MiniPostViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an entry animation that is still running when the card leaves the screen, before
        // the holder is reused.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return Utils.exists(dataSet) ? dataSet.size() : 0;
    }
}
