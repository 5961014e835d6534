/*
 * Base for bottom sheet dialogs: a subclass's onCreateDialog builds its content view and passes it
 * to initializeDialog, which attaches the sheet behavior, a half-screen peek height and the state
 * callback. The initialize* helpers load arguments, the current user, a progress dialog and shared
 * views into protected fields. The default callback shows the app bar at action-bar height when
 * the sheet expands, shrinks it to zero height when collapsed, and dismisses the fragment once
 * hidden. onStart expands the sheet and needs mBehavior, so initializeDialog must have run before
 * it.
 */
package com.obvelin.engage.fragments;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.Attessia.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obvelin.engage.models.User;
import com.obvelin.tv.utils.Utils;

public class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    public String title;
    public static String SERVER_URL = "";
    protected String publicId = "";
    protected String postId;
    protected LinearLayout mainLayout;
    protected BottomSheetBehavior mBehavior;
    protected ProgressDialog progressDialog;
    protected User mUser = null;
    protected TextView toolbarTitle;
    protected AppBarLayout app_bar_layout;

    /**
     * Hides the view by setting its layout height to zero instead of changing visibility, so it
     * keeps its place and showView can restore it; the view must already have layout params.
     */
    protected void hideView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = 0;
        view.setLayoutParams(params);
    }

    protected void showView(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = size;
        view.setLayoutParams(params);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, returning 0 when the theme does not
     * define it.
     */
    protected int getActionBarSize() {
        final TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});
        return (int) styledAttributes.getDimension(0, 0);
    }


    /**
     * Reads "postid" and "publicid", each defaulting to an empty string; with no arguments both
     * keep their current values (publicId "" and postId null).
     */
    protected void initializeArgs() {
        Bundle bundle = getArguments(); // Get back arguments
        if (bundle != null) {
            postId = getArguments().getString("postid", "");
            publicId = getArguments().getString("publicid", "");
        }
    }

    protected void initializeProgressDialog(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * Fetches the current user once and caches it; a null result is not cached, so a later call
     * tries again and can pick up a user who has signed in since.
     */
    protected User initializeUser() {
        if (mUser == null)
            mUser = User.getCurrentUser();
        return mUser;
    }

    /**
     * main_layout and close must exist in the view or this throws; a missing app bar only leaves
     * the field null, which the callback tolerates.
     */
    protected void initializeViews(View contentView) {
        app_bar_layout = contentView.findViewById(R.id.app_bar_layout);
        mainLayout = contentView.findViewById(R.id.main_layout);

        Point screen = Utils.getDisplaySize(getContext());

        // main_layout is stretched to the full display height so the expanded sheet can fill the
        // screen.
        ViewGroup.LayoutParams params = mainLayout.getLayoutParams();

        params.height = screen.y;

        mainLayout.setLayoutParams(params);

        View closeDialogBtn = contentView.findViewById(R.id.close);

        closeDialogBtn.setOnClickListener(v -> dismiss());

    }

    protected BottomSheetDialog initializeDialog(View contentView, Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Content must be set before the behavior lookup below, because the sheet container only
        // becomes the content view's parent once setContentView has run.
        dialog.setContentView(contentView);

        mBehavior = BottomSheetBehavior.from((View) contentView.getParent());

        Point screen = Utils.getDisplaySize(getContext());

        // Peek height is half the display, so a 1920 px tall screen gives a collapsed sheet 960 px
        // high.
        mBehavior.setPeekHeight(screen.y / 2);

        // The field is read here, so a subclass must replace bottomSheetCallback before calling
        // this method.
        mBehavior.setBottomSheetCallback(bottomSheetCallback);

        return dialog;
    }

    /**
     * Default callback; CommentsFragment replaces it with one that only handles hiding.
     */
    protected BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {


            if (BottomSheetBehavior.STATE_EXPANDED == newState) {
                if (app_bar_layout != null) {//IMPORTANT check for not null
                    showView(app_bar_layout, getActionBarSize());
                }
            }

            if (BottomSheetBehavior.STATE_COLLAPSED == newState) {
                if (app_bar_layout != null) {
                    hideView(app_bar_layout);
                }
            }

            if (BottomSheetBehavior.STATE_HIDDEN == newState) {
                dismiss();
            }

        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Bottom Sheet Behaviour
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

}
