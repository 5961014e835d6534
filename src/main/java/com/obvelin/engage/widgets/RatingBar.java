package com.obvelin.engage.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.Attessia.R;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.models.PostEngagement;
import com.obvelin.engage.models.User;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.post.Post;
import com.willy.ratingbar.BaseRatingBar;
import com.willy.ratingbar.ScaleRatingBar;

import okhttp3.RequestBody;

/**
 * Star-rating widget that posts the user's rating for a post. initializeViews only finds the
 * rating bar and progress bar; the change listener is attached after initialize has fetched the
 * post's stats and postEngagementListener has set the bar to the user's earlier rating. Each
 * change, when a user is logged in, sends the whole number of stars with the post's title and
 * scheme-stripped links, and ratingPostListener disables the bar while that request runs.
 */
public class RatingBar extends BaseSocialWidget {
    protected ScaleRatingBar ratingBar;

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setupOnClickListeners() {
        ratingBar.setOnRatingChangeListener(new BaseRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(BaseRatingBar ratingBar, float rate) {
                boolean clearToSubmit = onClickValidator();
                if (clearToSubmit) {
                    // The cast drops any fraction, so 3.5 stars is sent as 3; mUser is non-null
                    // here because onClickValidator returned true.
                    EngageAPI.PostData(EngageAPI.addRating((int) rate, post.guid, channelId, post.Title,
                                    post.Shortlink.replace("http://", "").replace("https://", ""),
                                    post.getThumbnail().replace("http://", "").replace("https://", ""))
                            , RequestBody.create(null, new byte[0]), mUser.getHead(), ratingPostListener);
                }
            }
        });
    }

    @Override
    protected void initializeViews() {
        inflateLayout(R.layout.rating_bar);
        ratingBar = mainLayout.findViewById(R.id.rating_bar);
        // No click listeners are attached yet; postEngagementListener does that once stats arrive.
        progressBar = mainLayout.findViewById(R.id.progress_bar);


    }


    PostListener ratingPostListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            // Only the exact reply "True" enables the bar here.
            if (data.equals("True")) {
                ratingBar.setEnabled(true);
            }
        }

        @Override
        public void setProgressVisibility(boolean isProgress) {
            // The bar cannot be changed while a rating request is in progress.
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
        this.post = post;
        this.activity = activity;
        this.mUser = User.getCurrentUser();

        // Does not call the base initialize, which uses favoriteIcon, a view this layout never
        // sets. With nobody logged in, stats are requested with a null user header, and channelId
        // comes from hasChannelSetup during construction.
        EngageAPI.PostData(EngageAPI.getPostStats(post.guid, channelId), RequestBody.create(null, new byte[0]), mUser != null ? mUser.getHead() : null, postEngagementListener);
    }

    PostListener postEngagementListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            try {
                // A null parse result, as Gson returns for empty input, falls back to a fresh
                // PostEngagement.
                engagement = gson.fromJson(data, PostEngagement.class) == null ? new PostEngagement() :
                        gson.fromJson(data, PostEngagement.class);
                if (engagement != null) {
                    // Restores the user's earlier rating before the change listener exists, so it
                    // is not posted again.
                    ratingBar.setRating(engagement.UserRating);
                } else {
                    engagement = new PostEngagement();
                }

            } catch (Exception e) {
                // Unparseable data also falls back to defaults, and the listener is still attached
                // below.
                engagement = new PostEngagement();
            }
            // Runs on both the success and the failure path; when the request ends in
            // onResultEmpty instead, no listener is ever attached and ratings are not sent.
            setupOnClickListeners();
            setProgressVisibility(false);
        }

        @Override
        public void setProgressVisibility(boolean isProgress) {
            progressBar.setVisibility(isProgress ? VISIBLE : GONE);

        }

        @Override
        public void onResultEmpty() {
            setProgressVisibility(false);
        }
    };

}
