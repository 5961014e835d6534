/*
 * Bottom-sheet form where the user picks up to a configured number of images and videos, writes a
 * summary, and submits a participation entry. onCreateDialog builds it in order: arguments give
 * the caps, the user and the progress dialog are set up, then the views and two
 * ParticipationSelectionAdapters are created, after which the counts are shown and submit starts
 * disabled. Picked files come back through onActivityResult, are checked against size and
 * extension limits from AppSettings, and go to the matching adapter. Submit uploads every picked
 * item through ParticipationAPI with this fragment as the callback. submitParticipation turns
 * media URLs into a JSON post, and the returned status string picks the dialog shown.
 */
package com.obvelin.engage.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Attessia.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.obvelin.engage.adapters.ParticipationSelectionAdapter;
import com.obvelin.engage.api.EngageAPI;
import com.obvelin.engage.api.ParticipationAPI;
import com.obvelin.engage.interfaces.IParticipation;
import com.obvelin.engage.models.ParticipationMedia;
import com.obvelin.engage.models.ParticipationPost;
import com.obvelin.tv.interfaces.PostListener;
import com.obvelin.tv.models.settings.AppSettings;
import com.obvelin.tv.services.notification.FirebaseMessagingService;
import com.obvelin.tv.utils.FilePath;
import com.obvelin.tv.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AddParticipationFragment extends BaseBottomSheetFragment implements IParticipation {


    protected EditText summary;

    /**
     * Set on each pick; validateMedia builds its File from this path.
     */
    protected String selectedFilePath;
    protected AddParticipationFragment participation;

    protected ImageView image;
    protected ImageView submitButton;

    /**
     * Incremented once per submitParticipation call. Retries from the server-error dialog go
     * straight to finalizeFormSubmission and are not counted.
     */
    int submissionCount;

    protected View addImagesButton;
    protected TextView imagesCount;
    protected View imageSelectionLayout;
    /**
     * Image and video picks share this request code; the mime type of the returned file tells them
     * apart.
     */
    private static final int PICK_FILE_REQUEST = 1;
    protected View videoSelectionLayout;
    protected View addVideosButton;
    protected TextView videosCount;

    protected ParticipationSelectionAdapter imagesAdapter;
    protected ParticipationSelectionAdapter videosAdapter;
    /**
     * The defaults of no videos and one image hold unless the arguments give other values.
     */
    protected int videoCount = 0;
    protected int imageCount = 1;

    public AddParticipationFragment() {
        submissionCount = 0;
    }


    /**
     * Uses the fragment's own startActivityForResult, so the pick comes back to this fragment's
     * onActivityResult with PICK_FILE_REQUEST.
     */
    protected void showFileChooser(String mimeType) {
        Intent intent = new Intent();

        intent.setType(mimeType);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getActivity().getString(R.string.browse_media)), PICK_FILE_REQUEST);
    }

    private void initializeImageSelection(View mainLayout) {
        this.imageSelectionLayout = this.mainLayout.findViewById(R.id.image_selection_layout);
        // A cap below 1 hides the section, but the adapter is still built. With a cap of 0 its
        // QueueFull is true at once (0 >= 0), so that kind never blocks submit.
        if (this.imageCount < 1) {
            imageSelectionLayout.setVisibility(View.GONE);
        }
        this.addImagesButton = mainLayout.findViewById(R.id.add_image);

        this.imagesCount = mainLayout.findViewById(R.id.images_count);
        RecyclerView imagesRecycler = mainLayout.findViewById(R.id.image_recycler);
        imagesAdapter = new ParticipationSelectionAdapter(imageCount, this, true);
        imagesRecycler.setAdapter(imagesAdapter);
        // Thumbnails are laid out two per row.
        imagesRecycler.setLayoutManager(new GridLayoutManager(this.getContext(), 2));

        this.addImagesButton.setOnClickListener(v -> {
            // Once the image cap is reached, the button does nothing.
            if (!imagesAdapter.QueueFull()) this.showFileChooser("image/*");
        });
    }

    /**
     * On API 23+ without read permission, it requests it (request code 3) and
     * closes the sheet, so the user has to reopen it after granting.
     */
    public void checkReadStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                dismiss();
            }
        }
    }

    @Override
    protected void initializeArgs() {
        if (getArguments() != null) {
            // The "image_count" and "video_count" values replace the defaults only when present.
            // The base class reads its arguments only when a bundle exists.
            this.imageCount = getArguments().getInt("image_count", imageCount);
            this.videoCount = getArguments().getInt("video_count", videoCount);
            super.initializeArgs();
        }
    }

    @Override
    protected void initializeViews(View mainLayout) {
        super.initializeViews(mainLayout);
        this.image = this.mainLayout.findViewById(R.id.image);
        this.submitButton = mainLayout.findViewById(R.id.submit);
        this.summary = mainLayout.findViewById(R.id.summary);
        initializeImageSelection(mainLayout);
        initializeVideoSelection(mainLayout);
        // Videos come first and images after them in the list handed to the upload.
        this.submitButton.setOnClickListener(view -> {
            List<ParticipationMedia> medias = new ArrayList<>();
            medias.addAll(videosAdapter.dataset);
            medias.addAll(imagesAdapter.dataset);
            ParticipationAPI.uploadMedia(mUser.getHeadAlt(), medias, AddParticipationFragment.this);
        });
    }

    private void initializeVideoSelection(View mainLayout) {
        this.videoSelectionLayout = this.mainLayout.findViewById(R.id.video_selection_layout);
        if (this.videoCount < 1) {
            this.videoSelectionLayout.setVisibility(View.GONE);
        }
        this.addVideosButton = mainLayout.findViewById(R.id.add_video);

        this.videosCount = mainLayout.findViewById(R.id.videos_count);
        RecyclerView videosRecycler = mainLayout.findViewById(R.id.video_recycler);
        videosAdapter = new ParticipationSelectionAdapter(videoCount, this, false);
        videosRecycler.setAdapter(videosAdapter);
        videosRecycler.setLayoutManager(new GridLayoutManager(this.getContext(), 2));

        this.addVideosButton.setOnClickListener(v -> {
            // Once the video cap is reached, the button does nothing.
            if (!videosAdapter.QueueFull()) this.showFileChooser("video/*");
        });
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View contentView = View.inflate(getContext(), R.layout.fragment_add_participation, null);
        BottomSheetDialog dialog = initializeDialog(contentView, savedInstanceState);
        // Arguments are read before initializeViews so the adapters are built with the right caps.
        initializeArgs();

        initializeUser();

        initializeProgressDialog(getActivity().getString(R.string.files_upload));
        initializeViews(contentView);
        // These calls need the adapters and count views, so they must run after initializeViews.
        // Both counters start as "0 / cap".
        updateMediaCount(false);
        updateMediaCount(true);
        // Passing false always disables submit, whatever the queues hold.
        setSubmitParticipationVisible(false);
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        participation = this;

        // Cancelled picks and other request codes are ignored, as is a null Intent.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_FILE_REQUEST) {
            if (data != null) {
                Uri uri = data.getData();
                this.selectedFilePath = FilePath.getPath(getActivity(), uri);
                if (uri != null) {
                    ParticipationMedia media = new ParticipationMedia(uri, selectedFilePath, getActivity().getContentResolver().getType(uri));

                    // The size message is shown for any rejection, including a disallowed
                    // extension.
                    if (!validateMedia(media)) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.err_file_too_big), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The mime type picks the adapter. A type that contains neither "image" nor
                    // "video" is dropped without a message, and a full adapter drops the item as
                    // well.
                    if (media.mediaType.contains("image")) {
                        this.imagesAdapter.addMedia(media);
                        this.updateMediaCount(true);
                    } else if (media.mediaType.contains("video")) {
                        this.videosAdapter.addMedia(media);
                        this.updateMediaCount(false);

                    }
                } else {
                    // Reached when the chooser returned an Intent with no URI.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.err_file_chooser), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Passes only when the file is strictly smaller than the configured maximum for its kind
     * (File.length is in bytes) and its lowercased extension appears in the lowercased extension list.
     * For example, "/sdcard/A.JPG" gives "jpg", checked as a substring of ImageExtensions. A path with
     * no dot makes lastIndexOf return -1, so the whole path is checked. Missing settings fail at
     * once.
     */
    public boolean validateMedia(ParticipationMedia media) {
        if (media == null || AppSettings.getInstance() == null || AppSettings.getInstance().EngageConfigs == null) return false;
        File file = new File(media.fullPath);

        final boolean isImage = media.mediaType.contains("image");
        // Example: with MaxImageSize 5000000, a 4999999-byte image passes and a 5000000-byte one
        // fails. A missing file has length 0, so it passes this part.
        boolean sizeAllowed = file.length() < (isImage ?
                AppSettings.getInstance().EngageConfigs.MaxImageSize :
                AppSettings.getInstance().EngageConfigs.MaxVideoSize);
        boolean extensionAllowed = false;
        // Any exception, such as a null extension list, leaves extensionAllowed false and rejects
        // the file.
        try {
            extensionAllowed = (isImage ?
                    AppSettings.getInstance().EngageConfigs.ImageExtensions :
                    AppSettings.getInstance().EngageConfigs.VideoExtensions)
                    .toLowerCase().contains(file.getAbsolutePath().substring(file.getAbsoluteFile().toString().lastIndexOf(".") + 1).toLowerCase());
        } catch (Exception e) {
        }

        return sizeAllowed && extensionAllowed;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The permission check runs every time the sheet starts. Without the permission, the sheet
        // closes at once.
        checkReadStoragePermission();
    }

    @Override
    public void setSubmitParticipationVisible(boolean visible) {
        // Needs visible and both queues full. Example: caps of 1 image and 0 videos with one image
        // picked gives full on both, so a true call enables submit.
        boolean isEnabled = visible && imagesAdapter.QueueFull() && videosAdapter.QueueFull();
        submitButton.setEnabled(isEnabled);
        // Greys the button out while it is disabled.
        Utils.setBlackAndWhite(submitButton, !isEnabled);
    }

    @Override
    public void submitParticipation(String[] mediaItemUrls) {
        ParticipationPost participationPost = new ParticipationPost();
        // The configured ChannelID is used only when it is positive; otherwise 0 is sent.
        participationPost.ChannelId = AppSettings.getInstance().EngageConfigs != null && AppSettings.getInstance().EngageConfigs.ChannelID > 0 ?
                AppSettings.getInstance().EngageConfigs.ChannelID :
                0;
        participationPost.MediaItems = mediaItemUrls;
        // The title is the user's display name, not typed text.
        participationPost.Title = mUser.DisplayName;
        participationPost.Summary = summary.getText().toString();
        participationPost.PostId = postId;
        this.submissionCount++;
        finalizeFormSubmission(participationPost);
    }

    public void finalizeFormSubmission(ParticipationPost participationPost) {
        // Serialises the post with Gson as a UTF-8 JSON body. A retry from the error dialog calls
        // this again with the same post object, so the same content is sent.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(participationPost));
        EngageAPI.PostData(ParticipationAPI.getPostSubmissionURL(),
                body, mUser.getHeadAlt(), new PostListener() {
                    String SUCCESS = "200";
                    String MANDATORY_MISSING = "400";
                    String UNAUTHORIZED = "401";
                    String LIMIT_EXCEEDED = "403";
                    String ERROR = "500";

                    @Override
                    public void onDataReady(String result) {
                        // The result is compared as a status string, and a value matching none of
                        // the five codes shows nothing. On success the participation is recorded,
                        // notifications are registered under the user's key, and the sheet closes.
                        // A 401 also closes the sheet, while 400 and 403 leave it open for
                        // editing.
                        if (result.equalsIgnoreCase(SUCCESS)) {
                            ParticipationPost.saveParticipation(publicId);
                            if (mUser != null) {
                                FirebaseMessagingService.Register(mUser.generateNotificationKey());
                            }
                            Utils.ShowSheetDialog(getActivity(), R.string.success_save, R.string.fa_thumbs_up, false, null, 0, 0);
                            dismiss();
                        } else if (result.equalsIgnoreCase(MANDATORY_MISSING)) {
                            Utils.ShowSheetDialog(getActivity(), R.string.text_missing, R.string.fa_text_width, false, null, 0, 0);
                        } else if (result.equalsIgnoreCase(UNAUTHORIZED)) {
                            Utils.ShowSheetDialog(getActivity(), R.string.unauthorized_user, R.string.fa_ban, false, null, 0, 0);
                            dismiss();
                        } else if (result.equalsIgnoreCase(LIMIT_EXCEEDED)) {
                            Utils.ShowSheetDialog(getActivity(), R.string.text_exceeded, R.string.fa_hand_paper_o, false, null, 0, 0);
                        } else if (result.equalsIgnoreCase(ERROR)) {
                            // Only the 500 case offers a retry button.
                            Utils.ShowSheetDialog(getActivity(), R.string.error, R.string.fa_warning, true,
                                    view -> finalizeFormSubmission(participationPost),
                                    R.string.retry, R.string.fa_refresh);
                        }
                    }

                    @Override
                    public void setProgressVisibility(boolean visible) {
                        // Passes the request's progress state to the upload progress dialog.
                        setProgressbarVisibilty(visible);
                    }

                    @Override
                    public void onResultEmpty() {
                        // Shown when the request returns no result.
                        showMessage(getActivity().getString(R.string.err_failed_upload));
                    }
                }
        );
    }

    @Override
    public void setProgressbarVisibilty(boolean visible) {
        // Uses the dialog that onCreateDialog prepares with initializeProgressDialog before the
        // views are built.
        if (visible) {
            this.progressDialog.show();
        } else {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        Utils.ShowSheetDialog(getActivity(), message, R.string.fa_warning, false, null, 0, 0);
    }

    @Override
    public void updateMediaCount(boolean isImage) {
        if (isImage) {
            // Example: one of two allowed images gives "1 / 2".
            this.imagesCount.setText(imagesAdapter.getItemCount() + " / " + imageCount);
        } else {
            this.videosCount.setText(videosAdapter.getItemCount() + " / " + videoCount);
        }
    }

}
