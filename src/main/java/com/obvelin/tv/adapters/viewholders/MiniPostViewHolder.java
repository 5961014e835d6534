/*
 * Binds a post into a compact row whose layout may lack any looked-up view, so every step checks
 * for null first. setValues fills the row from the post: title, summary, date, media icon, cover
 * image, favourite button, location meta, main term, urgent marker and the first related post.
 * setSchedule instead draws a schedule entry from the post's metas and highlights it while it is
 * airing. viewOptions is read but never assigned here, so it has to be set before either call for
 * its colours and image choice to take effect.
 */
package com.obvelin.tv.adapters.viewholders;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obvelin.engage.widgets.FavoriteButton;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.enums.ColorType;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.Meta;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.Term;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class MiniPostViewHolder extends RecyclerView.ViewHolder {
    public TextView title, content, upRelative, mainTerm, postDate, playNowText, runType, views, metaLocation;
    public View details, share, urgent, mainLayout, playNow, contentLayout, progressBar, metaLocationIcon, parentLayout;
    public ImageView image, upRelativeImage;
    /**
     * Supplies the item background colour, the dark text choice and the cover image selection; it
     * can be null, and each use checks for that.
     */
    public ViewOptions viewOptions;
    public FavoriteButton favoriteButton;
    public boolean nativeAdLoaded = false;
    /**
     * Assigned by setValues; the share, long-click and term listeners read this field when
     * clicked, so they act on the post bound most recently.
     */
    public Post post;
    // The layout's own background and text colours, which a schedule row that is not on now gets back.
    private final Drawable background;
    private final ColorStateList titleColors, contentColors, runTypeColors;

    public MiniPostViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        favoriteButton = itemView.findViewById(R.id.favorite_button);
        upRelative = itemView.findViewById(R.id.up_relative);
        contentLayout = itemView.findViewById(R.id.content_layout);
        progressBar = itemView.findViewById(R.id.progress_bar);
        postDate = itemView.findViewById(R.id.post_date);
        upRelativeImage = itemView.findViewById(R.id.up_relative_image);
        content = itemView.findViewById(R.id.content);
        runType = itemView.findViewById(R.id.run_type);
        metaLocation = itemView.findViewById(R.id.meta_location);
        views = itemView.findViewById(R.id.view_count);
        mainTerm = itemView.findViewById(R.id.main_term);
        image = itemView.findViewById(R.id.image);
        details = itemView.findViewById(R.id.details);
        playNow = itemView.findViewById(R.id.play_now);
        playNowText = itemView.findViewById(R.id.play_now_text);
        share = itemView.findViewById(R.id.share);
        metaLocationIcon = itemView.findViewById(R.id.meta_location_icon);
        urgent = itemView.findViewById(R.id.urgent);
        mainLayout = itemView.findViewById(R.id.main_layout);
        parentLayout = itemView.findViewById(R.id.parent_layout);
        // These are read once at construction, before any setter has changed them, so a recycled
        // row can be restored to the layout's own look.
        background = mainLayout != null ? mainLayout.getBackground() : null;
        titleColors = title != null ? title.getTextColors() : null;
        contentColors = content != null ? content.getTextColors() : null;
        runTypeColors = runType != null ? runType.getTextColors() : null;
    }

    public void setTitle(String title) {
        // A non-null title is required whenever the layout has a title view, because it is
        // trimmed.
        if(this.title != null)
            this.title.setText(title.trim());
    }

    public void setDate(String date) {
        if(this.postDate != null)
            this.postDate.setText(date);
    }

    public void setTight() {
        if(this.mainLayout != null) {
            // Relies on mainLayout already having layout params. getDimension returns pixels,
            // which are truncated to an int here.
            ViewGroup.LayoutParams layoutParams = this.mainLayout.getLayoutParams();
            layoutParams.width = (int) MyApp.getSharedContext().getResources().getDimension(R.dimen.row_tight_width);
            this.mainLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Static, so one value is shared by every instance; each setSchedule call overwrites it before
     * reading it.
     */
    static  boolean isNow = false;
    public void setSchedule(Post currentPost, Context context) {
        // A post without metas leaves the row exactly as its previous binding left it.
        if(currentPost.Metas != null && !currentPost.Metas.isEmpty()) {
            // Each local starts out as the meta key it looks for and is replaced by that meta's
            // value when found. A missing meta therefore leaves the key name itself, so a post
            // with no itemtype meta shows "itemtype".
            String startTime="starttime", dayOfWeek="dow", itemType="itemtype", endTime="endtime";
            for(Meta m: currentPost.Metas) {
                if(m.Key.equals(startTime)){
                    startTime = m.Value;
                }else if(m.Key.equals(dayOfWeek)) {
                    dayOfWeek = m.Value;
                }else if(m.Key.equals(itemType)){
                    itemType = m.Value;
                }else if(m.Key.equals(endTime)){
                    endTime = m.Value;
                }
            }
            //if schedule is now
            isNow = dayOfWeek.contains(""+ Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) && Utils.isNow(startTime, endTime);

            //set background layout
            if(this.mainLayout != null) {
                // isNow requires two things. Today's Calendar day number (1 = Sunday to 7 =
                // Saturday) must appear as a substring of the dow value, so "1,7" matches on a
                // Saturday through "7". Utils.isNow must also accept the start and end times. A
                // live row gets colorPrimary, and any other row gets back its captured background.
                if(isNow)
                    this.mainLayout.setBackgroundColor(this.mainLayout.getResources().getColor(R.color.colorPrimary));
                else
                    this.mainLayout.setBackground(background);
                // This runs after the live/not-live choice, so a configured item background
                // replaces the live highlight as well.
                if(viewOptions != null && Utils.exists(viewOptions.itembackground))
                    this.mainLayout.setBackgroundColor(Color.parseColor(viewOptions.itembackground));
            }

            //set runtype
            if(this.runType != null) {
                this.runType.setVisibility(View.VISIBLE);
                // A live entry shows the localized "now" text in the toolbar title colour; any
                // other entry shows its itemtype value in the original colours.
                if(isNow) {
                    this.runType.setTextColor(context.getResources().getColor(R.color.toolbar_title));
                    this.runType.setText(context.getResources().getString(R.string.schedule_now));
                }
                else {
                    this.runType.setTextColor(runTypeColors);
                    this.runType.setText(itemType);
                }
            }

            //set post title
            if(this.title != null) {
                // Unlike setValues, this trims without checking, so the post must have a title.
                this.title.setText(currentPost.Title.trim());
                if(isNow)
                    this.title.setTextColor(this.title.getResources().getColor(R.color.toolbar_title));
                else
                    this.title.setTextColor(titleColors);
            }

            //set post start time
            if(this.content != null) {
                this.content.setVisibility(View.VISIBLE);
                // The raw starttime meta value is shown as it is, with no formatting.
                this.content.setText(startTime);
                if(isNow)
                    this.content.setTextColor(this.content.getResources().getColor(R.color.toolbar_title));
                else
                    this.content.setTextColor(contentColors);
            }

            //set calendar icon
            if(this.details != null) {
                ((TextView) this.details).setText(context.getResources().getString(R.string.fa_calendar_plus_o));
                this.details.setOnClickListener(view -> {
                });
            }
        }
    }

    /**
     * The steps run in a fixed order and later ones can override earlier ones. For example, the
     * Dark colour step below can replace the title colour set by video tinting.
     */
    public void setValues(Post currentPost, Context context) {
        post = currentPost;
        // Null when the post has no main media; that single check decides whether the play label
        // and the playNow view are shown.
        Media coverImage = post.getMainMedia();

        if (this.favoriteButton != null) {
            this.favoriteButton.initialize(post, MyApp.ACTIVITY);
        }

        //sets row colors
        if(this.mainLayout != null) {
            if(this.viewOptions != null && Utils.exists(this.viewOptions.itembackground)) {
                // On a CardView, setBackgroundColor would replace the rounded card background, so
                // the card's own background colour is set instead.
                if(this.mainLayout instanceof CardView)
                    ((CardView) this.mainLayout).setCardBackgroundColor(Color.parseColor(viewOptions.itembackground));
                else
                    this.mainLayout.setBackgroundColor(Color.parseColor(viewOptions.itembackground));
            }
        }

        //sets play now text
        if(coverImage != null) {
            // The type comparison ignores case, so "Video" also matches. Tinting also needs the
            // enable_video_widget_coloring boolean resource to be true.
            if (coverImage.type.equalsIgnoreCase("video") && context.getResources().getBoolean(R.bool.enable_video_widget_coloring)) {
                if(this.contentLayout !=null) {
                    this.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.video_background_color));
                    this.title.setTextColor(context.getResources().getColor(R.color.video_text_color));
                }
                if(this.playNowText !=null)
                    this.playNowText.setBackgroundColor(context.getResources().getColor(R.color.video_background_color));
            }

            if(this.playNowText != null) {
                this.playNowText.setText(MediaHelper.generateMediaIcon(coverImage));
                this.playNowText.setVisibility(View.VISIBLE);
            }
        } else if(this.playNowText != null) {
            this.playNowText.setVisibility(View.GONE);
        }

        //sets content
        if(this.content != null) {
            // Hidden when there is no summary, so an empty line does not take up space.
            if (!Utils.exists(post.Summary))
                this.content.setVisibility(View.GONE);
            else {
                this.content.setVisibility(View.VISIBLE);
                this.content.setText(post.Summary);
            }
        }

        if(this.postDate != null) {
            this.postDate.setVisibility(View.VISIBLE);
            this.postDate.setText(post.getDisplayDate());
        }

        if(this.playNow != null) {
            if(coverImage != null)
                this.playNow.setVisibility(View.VISIBLE);
            else
                this.playNow.setVisibility(View.GONE);
        }



        if(this.image != null) {
            // Naming the image "img" plus the post's PublicId lets a shared-element transition
            // pair it with a view of the same name elsewhere. The call only exists from Lollipop
            // on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                this.image.setTransitionName(("img" + post.PublicId));

            // When no cover image or URL is found, the image view is left as it was.
            if(MediaHelper.getCoverImage(post, viewOptions) != null) {
                String imagePath = MediaHelper.generateImageURL(MediaHelper.getCoverImage(post, viewOptions), 90, 500, viewOptions);
                if(Utils.exists(imagePath)) {
                    Picasso.get().load(imagePath).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
                }
            }
        }



        if (this.title != null && post != null && Utils.exists(post.Title)) {
            this.title.setText(post.Title.trim());
            if(viewOptions != null && viewOptions.getColor() == ColorType.Dark)
                this.title.setTextColor(MyApp.getSharedContext().getResources().getColor(R.color.text_color_dark));

            // Returning false reports the long click as not consumed.
            this.title.setOnLongClickListener(view -> {
                MyApp.shareContent(context, post.Title, post.getSharableLink());
                return false;
            });

        }

        if (this.share != null) {
            this.share.setOnClickListener(view -> MyApp.shareContent(context, post.Title, post.getSharableLink()));
        }

        // Both location views are hidden first, so a recycled row does not keep the previous
        // post's location.
        if (this.metaLocation != null && this.metaLocationIcon != null) {
            metaLocation.setVisibility(View.GONE);
            metaLocationIcon.setVisibility(View.GONE);
        }
        if (Utils.exists(post.Metas) && this.metaLocation != null && this.metaLocationIcon != null) {
            String location="";
            for(Meta m: post.Metas) {
                // If several location metas exist, the last one with a non-null value wins. An
                // empty result keeps both views hidden.
                if(m.Value != null && m.Key.equals("location"))
                    location = m.Value;
            }
            if(!location.isEmpty()) {
                metaLocation.setVisibility(View.VISIBLE);
                metaLocation.setText(location);
                metaLocationIcon.setVisibility(View.VISIBLE);
            }
        }
        // The term link also needs a PostType. A click opens a post list filtered by term code and
        // type code, titled "<type name>: <term name>"; for example, type News with term Sport
        // opens "posts?term=sport&type=news".
        if(post.PostType != null && this.mainTerm != null && Utils.exists(post.Terms)) {
            Term mainTerm = post.getMainTerm();
            this.mainTerm.setVisibility(mainTerm != null ? View.VISIBLE : View.GONE);
            if(mainTerm != null) {
                this.mainTerm.setText(mainTerm.name);
                this.mainTerm.setOnClickListener(view -> MyApp.loadPage(post.PostType.Name + ": " + mainTerm.name, "posts?term=" + mainTerm.code + "&type=" + post.PostType.Code, ""));
            }
        } else {
            if(this.mainTerm != null)
                this.mainTerm.setVisibility(View.GONE);
        }

        // The marker is hidden first, then shown in the urgent colour as soon as any term has the
        // code "urgent"; the loop stops at that first match.
        if(urgent != null)
            urgent.setVisibility(View.GONE);
        if(Utils.exists(post.Terms) && urgent != null) {
            for(Term term: post.Terms) {
                if(Utils.exists(term.code) && term.code.equals("urgent")) {
                    this.urgent.setVisibility(View.VISIBLE);
                    this.urgent.setBackgroundColor(context.getResources().getColor(R.color.list_tiny_urgent));
                    break;
                }
            }
        }

        // Only the first post of the first relative group is shown. Utils.exists is checked on
        // both lists before each get(0).
        if(Utils.exists(post.Relatives) && Utils.exists(post.Relatives.get(0).Posts)) {
            Post upPost = post.Relatives.get(0).Posts.get(0);
            if(this.upRelative != null) {
                this.upRelative.setText(upPost.Title);
                this.upRelative.setOnClickListener(view -> upPost.startPostDetails(MyApp.ACTIVITY));
            }
            if(this.upRelativeImage != null) {
                upRelativeImage.setVisibility(View.VISIBLE);
                String imagePath = MediaHelper.generateImageURL(upPost.getCoverImage(), 90, 100, viewOptions);
                if(Utils.exists(imagePath))
                    Picasso.get().load(imagePath).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(upRelativeImage);
                this.upRelativeImage.setOnClickListener(view -> upPost.startPostDetails(MyApp.ACTIVITY));
            }
        }
    }
}
