package com.obvelin.engage.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.Attessia.R;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.fragments.CommentsFragment;
import com.obvelin.engage.models.PostEngagement;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.helpers.AnimationHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.TextViewWithFont;
import com.sackcentury.shinebuttonlib.ShineButton;

import okhttp3.RequestBody;

/**
 * Full engagement bar for a post: the base favorite toggle and count, a comment count that opens
 * CommentsFragment, a share icon, a view count, and a rating icon that slides a rating card up and
 * down. initializeViews finds every view and hides the card; initialize sets the base favorite
 * state, passes the post to the fragment, shows the view count and fetches stats. When stats
 * arrive, postEngagementListener fills the counts, checks the icons and only then attaches the
 * click listeners, so until then only the share icon responds. A rating change posts the star
 * count, and ratingPostListener slides the card away on success.
 */
public class SocialBar extends BaseSocialWidget {
    protected View icon_share;
    protected View ratingCard;
    protected android.widget.RatingBar ratingBar;
    protected TextViewWithFont commentsCount;
    protected View commentsIcon;
    /**
     * Hides the base field of the same name; initializeViews sets this one, so the base favorite
     * listener, which reads the base field, finds null and shows no progress for favorite
     * requests.
     */
    protected View progressBar;

    protected TextViewWithFont viewCount;
    protected TextViewWithFont ratingValue;
    protected ShineButton ratingIcon;

    /**
     * True while the rating card is slid up; reset to false when stats arrive or a rating is
     * saved.
     */
    protected boolean ratingBarVisible = false;


    public SocialBar(Context context) {
        super(context);
    }

    public SocialBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupOnClickListeners() {
        super.setupOnClickListeners();
        // A listener that does nothing still makes the card clickable, so taps on it stop at the
        // card.
        ratingCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ignore
            }
        });

        commentsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on initialize having already set the post arguments through
                // initializeCommentsFragment; an empty tag is used.
                commentsFragment.show(activity
                        .getSupportFragmentManager().beginTransaction(), "");
            }
        });
        ratingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean clearToSubmit = onClickValidator();
                if (clearToSubmit) {
                    // Each tap by a logged-in user reverses the card's position and the flag
                    // together.
                    if (ratingBarVisible) {
                        AnimationHelper.slideDownView(ratingCard);
                    } else {
                        AnimationHelper.slideUpView(ratingCard);
                    }
                    ratingBarVisible = !ratingBarVisible;

                }

            }
        });
        ratingBar.setOnRatingBarChangeListener(new android.widget.RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(android.widget.RatingBar ratingBar, float rating, boolean fromUser) {
                boolean clearToSubmit = onClickValidator();
                if (clearToSubmit) {
                    // The cast drops any fraction, so 4.5 stars is sent as 4; mUser is non-null
                    // because onClickValidator passed. fromUser is not checked, so a later
                    // setRating with this listener in place also sends a request.
                    EngageAPI.PostData(EngageAPI.addRating((int) rating, post.guid, channelId, post.Title,
                                    post.Shortlink.replace("http://", "").replace("https://", ""),
                                    post.getThumbnail().replace("http://", "").replace("https://", ""))
                            , RequestBody.create(null, new byte[0]), mUser.getHead(), ratingPostListener);
                }
            }
        });

    }

    public void initializeCommentsFragment() {
        Bundle bundle = new Bundle();
        // Stored under the key "post"; this.post must already be set, which initialize does before
        // calling this.
        bundle.putSerializable("post", this.post);
        commentsFragment.setArguments(bundle);
    }

    @Override
    protected void initializeViews() {
        inflateLayout(R.layout.social_bar);
        icon_share = mainLayout.findViewById(R.id.icon_share);

        icon_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the post given to initialize, so the share icon depends on initialize
                // having run.
                MyApp.shareContent(context, post.Title, post.getSharableLink());
            }
        });
        ratingCard = mainLayout.findViewById(R.id.rating_card);
        ratingBar = (android.widget.RatingBar) mainLayout.findViewById(R.id.rating_bar);

        favoriteCount = mainLayout.findViewById(R.id.favorites_count);
        favoriteIcon = mainLayout.findViewById(R.id.favorite_button);

        commentsCount = mainLayout.findViewById(R.id.comments_count);
        commentsIcon = mainLayout.findViewById(R.id.icon_comment);

        ratingValue = mainLayout.findViewById(R.id.rating);
        ratingIcon = mainLayout.findViewById(R.id.icon_rating);

        viewCount = mainLayout.findViewById(R.id.view_count);
        // The card starts hidden and waits for the rating icon to slide it up.
        ratingCard.setVisibility(INVISIBLE);

        progressBar = mainLayout.findViewById(R.id.progress_bar);

    }




    PostListener ratingPostListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            if (data.equals("True")) {

                // Tests the rating icon's visibility, not the card's, before sliding the card
                // down.
                if (ratingIcon.getVisibility()!= GONE) {
                    AnimationHelper.slideDownView(ratingCard);
                }
                ratingBarVisible = false;
                ratingBar.setEnabled(true);
                // Marks the icon as rated once the server accepts the rating.
                ratingIcon.setChecked(true);
            }
        }

        @Override
        public void setProgressVisibility(boolean isProgress) {
            ratingBar.setEnabled(!isProgress);
            progressBar.setVisibility(isProgress ? VISIBLE : GONE);
        }

        @Override
        public void onResultEmpty() {
            progressBar.setVisibility(GONE);
        }
    };

    @Override
    public void initialize(Post post, AppCompatActivity activity) {
        super.initialize(post, activity);
        // Must follow super.initialize so that this.post is set before it goes into the fragment
        // arguments.
        initializeCommentsFragment();
        // A null post shows a view count of 1 and asks for no stats.
        updateViewCount(post != null ? post.Views : 1);

        if (post != null)
            EngageAPI.PostData(EngageAPI.getPostStats(post.guid, channelId), RequestBody.create(null, new byte[0]), mUser != null ? mUser.getHead() : null, postEngagementListener);

    }

    public void updateViewCount(int count) {
        viewCount.setText(Utils.withSuffixInt(count));
    }

    /**
     * One fragment per bar, reused on each comments tap; its arguments are set in initialize.
     */
    CommentsFragment commentsFragment = new CommentsFragment();

    PostListener postEngagementListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            try {
                // The card is hidden and moved two of its heights downward with acceleration, and
                // the flag is reset to match.
                ratingCard.setVisibility(GONE);
                ratingBarVisible = false;
                ratingCard.animate().translationY(ratingCard.getHeight() * 2).setInterpolator(new AccelerateInterpolator(2)).start();
                // A null parse result, as Gson returns for empty input, falls back to a fresh
                // PostEngagement.
                engagement = gson.fromJson(data, PostEngagement.class) == null ? new PostEngagement() : gson.fromJson(data, PostEngagement.class);
                if (engagement != null) {
                    // On the first reply this runs before the listeners are attached below, so the
                    // restored rating is not posted.
                    ratingBar.setRating(engagement.UserRating);
                    setFavoriteCount(Utils.withSuffixInt(engagement.FavoriteCount));
                    commentsCount.setText(Utils.withSuffixInt(engagement.CommentCount));
                    // The average rating is a float, so withSuffix is used here while the counts
                    // use withSuffixInt.
                    ratingValue.setText(Utils.withSuffix(engagement.Rating));
                    // Icons are only ever checked here, never unchecked, so a favorite state set
                    // from local favorites in initialize stays when the server reports false.
                    if (engagement.IsFavorite)
                        favoriteIcon.setChecked(true);
                    if (engagement.UserRating > 0)
                        ratingIcon.setChecked(true);
                } else {
                    engagement = new PostEngagement();
                }

            } catch (Exception e) {
                engagement = new PostEngagement();
            }
            // Runs on every stats reply and after a parse failure; a repeat reply replaces the
            // listeners with equivalent ones.
            setupOnClickListeners();
            setProgressVisibility(false);
        }

        @Override
        public void setProgressVisibility(boolean isProgress) {
            progressBar.setVisibility(isProgress ? VISIBLE : GONE);

        }

        @Override
        public void onResultEmpty() {
            // Only hides the progress bar, so after an empty result no click listeners are
            // attached.
            setProgressVisibility(false);
        }
    };


}
