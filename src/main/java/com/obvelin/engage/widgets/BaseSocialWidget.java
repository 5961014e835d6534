package com.obvelin.engage.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.Attessia.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.models.PostEngagement;
import com.obvelin.engage.models.User;
import com.obvelin.engage.models.UserFavorites;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.TextViewWithFont;
import com.sackcentury.shinebuttonlib.ShineButton;

import okhttp3.RequestBody;

/**
 * Base view for the engagement widgets: it inflates a layout into itself, reads the channel id
 * from app settings and drives the favorite toggle. Each constructor calls initializeViews, which
 * subclasses override to inflate their own layout and find favoriteIcon and progressBar, and then
 * hasChannelSetup to fill channelId. initialize must come next to supply the post and activity and
 * to set the icon from the saved favorites. A click on favoriteIcon checks for a logged-in user,
 * after which setFavorite updates UserFavorites, sends the change through EngageAPI and adjusts
 * the shown count, while favoritePostListener enables or disables the icon as the request runs.
 */
public class BaseSocialWidget extends RelativeLayout {
    protected BottomSheetDialog dialog;
    protected User mUser;
    protected ShineButton favoriteIcon;
    protected TextViewWithFont favoriteCount;
    protected View mainLayout;
    protected String channelId;
    public AppCompatActivity activity;
    protected Context context;
    public Post post;
    protected View progressBar;
    /**
     * Each constructor starts it as a fresh PostEngagement; subclasses replace it when server
     * stats arrive.
     */
    protected PostEngagement engagement;
    protected Gson gson = new Gson();


    public BaseSocialWidget(Context context) {
        super(context);
        this.engagement = new PostEngagement();
        this.context = context;
        initializeViews();
        hasChannelSetup();
    }

    public BaseSocialWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.engagement = new PostEngagement();
        this.context = context;
        initializeViews();
        hasChannelSetup();
    }

    public BaseSocialWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.engagement = new PostEngagement();
        this.context = context;
        initializeViews();
        hasChannelSetup();
    }

    protected void setFavoriteCount(String newNumber) {
        // Does nothing when the layout has no count view or the text fails Utils.exists.
        if (favoriteCount != null) {
            if (Utils.exists(newNumber)) {
                favoriteCount.setText(newNumber);
            }
        }
    }

    protected void inflateLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and then added, so the layout root's own XML layout params are
        // not applied.
        mainLayout = inflater.inflate(layoutId, null);
        this.addView(mainLayout);
    }

    public boolean hasChannelSetup() {
        // channelId stays null unless settings and EngageConfigs exist and ChannelID is positive;
        // ChannelID 42, for example, gives the string "42".
        channelId = AppSettings.getInstance() != null && AppSettings.getInstance().EngageConfigs != null && AppSettings.getInstance().EngageConfigs.ChannelID > 0
                ? AppSettings.getInstance().EngageConfigs.ChannelID + "" : null;

        String apiAddress = channelId != null ? AppSettings.getInstance().EngageConfigs.APIURL : null;

        // The constructors ignore this result and rely only on the channelId it sets.
        return Utils.exists(channelId) && Utils.exists(apiAddress);
    }


    protected void initializeViews() {
        inflateLayout(R.layout.social_bar);
    }

    /**
     * Updates the local list first and calls the server only if the list actually changed, with
     * the same change. engagement.IsFavorite decides whether the count goes down or up.
     */
    protected void setFavorite(boolean isFavorite) {
        try {

            // success is false when the post was already saved on add or not found on remove; then
            // no request is sent and the count stays the same.
            boolean success = isFavorite ? UserFavorites.getInstance().addToFavorites(post) :
                    UserFavorites.getInstance().removeFavorite(post);


            // The icon follows the requested state even when the list did not change.
            favoriteIcon.setChecked(isFavorite);
            if (success) {
                EngageAPI.PostData(!isFavorite ? EngageAPI.removeFavorite(post.guid, channelId)
                                : EngageAPI.addFavorite(post.guid, channelId, post.Title,
                                post.Shortlink.replace("http://", "").replace("https://", ""),
                                post.getThumbnail().replace("http://", "").replace("https://", ""))
                        , RequestBody.create(null, new byte[0]), mUser.getHead(), favoritePostListener);

                // The direction uses IsFavorite before the flip at the end of this method: with
                // IsFavorite false a count of 10 becomes 11, with true it becomes 9.
                engagement.FavoriteCount += engagement.IsFavorite ? -1 : 1;
                setFavoriteCount(Utils.withSuffixInt(engagement.FavoriteCount));
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Any exception while updating or sending shows the server error sheet and re-enables
            // the icon.
            Utils.ShowSheetDialog(activity, R.string.server_error, R.string.fa_server, false, null, 0, 0);
            favoriteIcon.setEnabled(true);
        }


        // Runs after an exception too, and when nothing changed, so IsFavorite flips on every
        // call.
        engagement.IsFavorite = !engagement.IsFavorite;
    }

    protected User initializeUser() {
        // The first non-null user found is kept and reused by later calls.
        if (mUser == null) {
            mUser = User.getCurrentUser();
        }
        return mUser;
    }

    protected void setupOnClickListeners() {
        favoriteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean clearToSubmit = onClickValidator();
                if (clearToSubmit) {
                    // The new state is the reverse of whether the post is saved locally right now.
                    boolean isFavorite = UserFavorites.getInstance() == null ? false : !UserFavorites.getInstance().isFavorite(post);

                    setFavorite(isFavorite);
                } else {
                    // Without a user the icon is forced back to unchecked, undoing the tap.
                    favoriteIcon.setChecked(false);
                }
            }
        });

    }

    protected boolean onClickValidator() {
        boolean clearToSubmit = initializeUser() != null;
        if (!clearToSubmit) {
            // The sheet is kept in dialog so its login button can dismiss it after opening
            // LoginActivity.
            dialog = Utils.ShowSheetDialog(activity, R.string.user_not_logged_in, R.string.fa_user_circle, true, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    dialog.dismiss();
                }
            }, R.string.login, R.string.fa_sign_in);

        }

        return clearToSubmit;
    }

    public void initialize(Post post, AppCompatActivity activity) {
        this.post = post;
        this.activity = activity;
        this.mUser = User.getCurrentUser();
        // Checked only when a user is logged in and the post is in the saved favorites.
        favoriteIcon.setChecked(mUser != null && UserFavorites.getInstance() != null && UserFavorites.getInstance().isFavorite(post));
    }

    PostListener favoritePostListener = new PostListener() {
        @Override
        public void onDataReady(String data) {
            // Only the exact reply "True" enables the icon here.
            if (data.equals("True")) {
                favoriteIcon.setEnabled(true);
            }
        }

        @Override
        public void setProgressVisibility(boolean isProgress) {
            // The icon cannot be tapped while a request is in progress.
            favoriteIcon.setEnabled(!isProgress);
            if (progressBar != null) {
                progressBar.setVisibility(isProgress ? VISIBLE : GONE);
            }
        }

        @Override
        public void onResultEmpty() {
            progressBar.setVisibility(GONE);
        }
    };
}
