package com.obvelin.engage.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.Attessia.R;
import com.google.gson.Gson;
import com.obvelin.engage.interfaces.IParticipation;
import com.obvelin.engage.models.ParticipationMedia;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.models.settings.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads and submission of participations, on the participation server from the settings
 * (EngageConfigs.ParticipationApiUrl).
 */
public class ParticipationAPI {

    /**
     * Uploads the medias, in the given order, as the parts "files" of one multipart POST. The server
     * answers with a JSON array of their URLs, which go to callback.submitParticipation. Any failure
     * shows the upload error message instead. Callbacks run on the main thread.
     */
    public static void uploadMedia(String authHeader, List<ParticipationMedia> medias, IParticipation callback) {
        // A multipart body needs at least one part, so nothing to upload goes straight to submit.
        if (medias.isEmpty()) {
            callback.submitParticipation(new String[0]);
            return;
        }

        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (ParticipationMedia media : medias) {
            File file = new File(media.fullPath);
            body.addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse(media.mediaType), file));
        }
        Request.Builder request = new Request.Builder()
                .url(getBaseUrl() + "media")
                .post(body.build());
        if (authHeader != null)
            request.header("Authorization", authHeader);

        callback.setProgressbarVisibilty(true);
        EngageAPI.client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ParticipationAPI", "Error uploading: " + e.getMessage());
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String[] urls = null;
                try {
                    if (response.isSuccessful() && response.body() != null)
                        urls = new Gson().fromJson(response.body().string(), String[].class);
                } catch (Exception e) {
                    Log.e("ParticipationAPI", "Error reading the upload reply: " + e.getMessage());
                }
                deliver(callback, urls);
            }
        });
    }

    /**
     * A null urls means the upload failed.
     */
    private static void deliver(IParticipation callback, String[] urls) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.setProgressbarVisibilty(false);
            if (urls != null)
                callback.submitParticipation(urls);
            else
                callback.showMessage(MyApp.getSharedContext().getString(R.string.err_failed_upload));
        });
    }

    /**
     * The participation is posted here as JSON; the reply is its status code as text.
     */
    public static String getPostSubmissionURL() {
        return getBaseUrl() + "participations";
    }

    /**
     * The participation server address with a trailing slash, or "" without settings.
     */
    private static String getBaseUrl() {
        String url = AppSettings.getInstance() != null && AppSettings.getInstance().EngageConfigs != null
                ? AppSettings.getInstance().EngageConfigs.ParticipationApiUrl : null;
        if (url == null)
            return "";
        return url.endsWith("/") ? url : url + "/";
    }
}
