/*
 * Bottom sheet that lists a post's comments and lets the signed-in user add one. onCreateDialog
 * installs a callback that only dismisses on hide, builds the dialog through the base class, reads
 * the post, user and views, then requests the first page of comments when the engage channel is
 * configured. commentsRequestListener fills the adapter or shows the no-comments label. Submitting
 * runs onClickValidator, disables input and posts the text with post details;
 * commentSubmitListener then appends a locally built Comment. channelId is shared state, reset by
 * every hasChannelSetup call.
 */
package com.obvelin.engage.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Attessia.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.reflect.TypeToken;
import com.obvelin.engage.activities.LoginActivity;
import com.obvelin.engage.adapters.CommentsAdapter;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.models.Comment;
import com.obvelin.engage.models.CommentResult;
import com.obvelin.engage.models.User;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.enums.LoadMode;
import com.obvelin.tv.helpers.ApiHelper;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.utils.Utils;

import java.util.List;

import okhttp3.RequestBody;

public class CommentsFragment extends BaseBottomSheetFragment {

    protected BottomSheetDialog dialog;
    protected View progress;
    protected EditText commentText;
    protected RecyclerView commentsRecycler;
    protected CommentsAdapter commentsAdapter;
    protected View submitComment;
    protected String channelId;
    protected Post post;
    protected int commentsPage = 1;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = View.inflate(getContext(), R.layout.fragment_comments, null);

        // Assigned before initializeDialog because that method reads the field; this version
        // leaves the app bar alone on expand and collapse.
        this.bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {


                if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                    dismiss();
                }

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        };

        BottomSheetDialog dialog = initializeDialog(contentView, savedInstanceState);

        // Calls this class's override, so post comes from the "post" argument; post is used below
        // without a null check, so that argument is required.
        initializeArgs();

        initializeUser();

        initializeProgressDialog(getActivity().getString(R.string.subitting_comment));

        // Calls this class's override, which skips the base lookup of the app bar and close
        // button, so app_bar_layout stays null and main_layout is not resized.
        initializeViews(contentView);

        setupOnClickListeners();

        // hasChannelSetup also sets channelId, which the request below needs.
        if (hasChannelSetup()) {
            // Loads page commentsPage (1 at first) from the web only, under a key made of "kmnt"
            // plus the post guid, parsed as CommentResult.
            ApiHelper.LoadData(EngageAPI.getComments(post.guid, channelId, commentsPage), ("kmnt" + post.guid), commentsRequestListener, LoadMode.ONLY_WEB, new TypeToken<CommentResult>() {
            }.getType());
        }

        return dialog;
    }

    @Override
    protected void initializeArgs() {
        Bundle bundle = getArguments(); // Get back arguments
        if (bundle != null) {
            post = (Post) getArguments().getSerializable("post");
        }
    }

    @Override
    public void initializeViews(View contentView) {

        mainLayout = contentView.findViewById(R.id.main_layout);

        progress = contentView.findViewById(R.id.progress_bar);

        commentText = contentView.findViewById(R.id.comment_text);

        submitComment = contentView.findViewById(R.id.submit_comment);

        commentsRecycler = contentView.findViewById(R.id.comments_recycler);
        commentsRecycler.setNestedScrollingEnabled(true);
        commentsAdapter = new CommentsAdapter();
        commentsRecycler.setAdapter(commentsAdapter);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    protected void setupOnClickListeners() {

        // The button and text are disabled while the request runs so the same comment is not sent
        // twice; commentSubmitListener enables them again.
        submitComment.setOnClickListener((v) -> {
            if (onClickValidator()) {
                submitComment.setEnabled(false);
                commentText.setEnabled(false);
                EngageAPI.PostData(
                        EngageAPI.makeComment(
                                commentText.getText().toString(),
                                post.guid, channelId,
                                post.Title,
                                post.Shortlink.replace("http://", "").replace("https://", ""),
                                post.getThumbnail().replace("http://", "").replace("https://", "")
                        ), RequestBody.create(null, new byte[]{}), mUser.getPostHead(), commentSubmitListener);
            }

        });

    }

    /**
     * Only the list form of onDataReady and the two display callbacks do work; the single-result
     * onDataReady, getData and onNoNewData are empty.
     */
    RequestListener<CommentResult> commentsRequestListener = new RequestListener<CommentResult>() {
        @Override
        public void onDataReady(List<CommentResult> results, boolean firstPage) {
            // A missing or empty response shows the no-comments label.
            boolean hasComments = false;
            // Needs a non-empty list whose first element has a result with a non-empty Comments
            // list; only that first element is used.
            if (Utils.exists(results) && results.get(0).result != null && Utils.exists(results.get(0).result.Comments)) {
                // The list is replaced rather than appended to, so the adapter shows only the
                // latest page.
                commentsAdapter.comments.clear();
                // commentsPage advances only for results that are not the first page, so the first
                // load leaves it at 1.
                if (!firstPage) {
                    commentsPage++;
                }
                commentsAdapter.comments.addAll(results.get(0).result.Comments);
                hasComments = (Utils.exists(commentsAdapter.comments)) && commentsAdapter.comments.size() > 0;
                commentsAdapter.notifyDataSetChanged();
            }

            // The label is only made visible here; it is hidden again only after a successful
            // submit.
            if (!hasComments) {
                mainLayout.findViewById(R.id.no_comments).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNoNewData() {

        }

        @Override
        public void setProgressVisibility(int visibility) {
            progress.setVisibility(visibility);
        }

        @Override
        public void onResultEmpty() {

            // An empty result shows a sheet dialog on the app's current activity instead of the
            // inline label.
            Utils.ShowSheetDialog(MyApp.ACTIVITY, R.string.no_comments, R.string.fa_circle_o, false, null, R.string.fa_circle, R.string.fa_circle);
        }

        @Override
        public void getData(String results) {

        }

        @Override
        public void onDataReady(CommentResult results) {

        }
    };

    PostListener commentSubmitListener = new PostListener() {
        @Override
        public void setProgressVisibility(boolean status) {
            submitComment.setEnabled(!status);
            commentText.setEnabled(!status);
            progress.setVisibility(status ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onDataReady(String results) {
            // Success is detected by the substring "true" in the raw response. Both inputs are
            // enabled again when the request ends, so a refused comment can be edited and resent.
            if (results.contains("true")) {
                submitComment.setEnabled(true);
                commentText.setEnabled(true);
                mainLayout.findViewById(R.id.no_comments).setVisibility(View.GONE);
                // The new comment is built locally from the still-filled text and the cached user
                // rather than reloaded, with the "recently" label as its date; the text is cleared
                // only after it is copied.
                Comment comment = new Comment();
                comment.ChannelId = channelId;
                comment.Content = commentText.getText().toString();
                comment.UserPhotoURL = mUser.PhotoURL;
                comment.Fullname = mUser.DisplayName;
                comment.CreationDate = getResources().getString(R.string.recently);
                commentsAdapter.comments.add(comment);
                commentsAdapter.notifyDataSetChanged();
                commentText.setText("");
            }
        }

        @Override
        public void onResultEmpty() {
            // Only the progress bar is hidden; the inputs keep the state setProgressVisibility
            // left them in.
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * Recomputes channelId on every call: the ChannelID as a string when EngageConfigs exists and
     * ChannelID is positive, else null, so ChannelID 0 returns false. The API URL is read only
     * when channelId is set, and both must be non-empty.
     */
    public boolean hasChannelSetup() {
        channelId = AppSettings.getInstance().EngageConfigs != null && AppSettings.getInstance().EngageConfigs.ChannelID > 0 ? "" + AppSettings.getInstance().EngageConfigs.ChannelID : null;
        String url = channelId != null ? AppSettings.getInstance().EngageConfigs.APIURL : null;
        return Utils.exists(channelId) && Utils.exists(url);
    }

    /**
     * Checks in order a signed-in user, channel setup and non-empty text; with no user only the
     * login prompt appears and the other checks are skipped.
     */
    public boolean onClickValidator() {
        boolean isValid = true;

        boolean isUserExist = initializeUser() != null;

        if (!isUserExist) {
            isValid = false;
            // Kept in the dialog field so the login button can dismiss it after starting
            // LoginActivity; this field is separate from the local dialog returned by
            // onCreateDialog.
            dialog = Utils.ShowSheetDialog(MyApp.ACTIVITY, R.string.user_not_logged_in, R.string.fa_user_circle, true, (v) -> {
                Intent intent = new Intent(MyApp.getSharedContext(), LoginActivity.class);
                MyApp.ACTIVITY.startActivity(intent);
                dialog.dismiss();
            }, R.string.login, R.string.fa_sign_in);
        }

        if (isUserExist && !hasChannelSetup())
            isValid = false;

        // Empty text fails validation without any message.
        if (isUserExist && !Utils.exists(commentText.getText().toString())) {
            isValid = false;
        }

        return isValid;

    }
}
