/*
 * Serializable audio entry made from post media. postAudioMapper goes through posts and keeps
 * those whose main media has type "audio". It converts each one with mediaAudioMapper, which
 * copies the media address, title and caption and adds sizing parameters to the thumbnail.
 */
package com.obvelin.tv.models.post;

import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Audio implements Serializable {
    private String url;
    private String title;
    private String postTitle;
    private String thumbnail;


    public Audio(String url, String title, String postTitle, String thumbnail) {
        this.url = url;
        this.title = title;
        this.postTitle = postTitle;
        this.thumbnail = thumbnail;
    }


    public static List<Audio> postAudioMapper(List<Post> posts) {
        // Returns null rather than an empty list when Utils.exists rejects posts; posts without
        // audio main media are skipped, so the result can still be empty.
        if (Utils.exists(posts)) {
            final List<Audio> audio = new ArrayList<>();
            for (Post post : posts) {
                Media mainMedia = post.getMainMedia();

                if (mainMedia != null && mainMedia.isAudio()) {
                    audio.add(mediaAudioMapper(mainMedia));
                }
            }
            return audio;
        }
        return null;
    }

    public static Audio mediaAudioMapper(Media media) {

        if (media != null) {
            String thumbnail = "";
            if (Utils.exists(media.thumbnail)) {
                // Uses & when the thumbnail already has a query string: "a.jpg" becomes
                // "a.jpg?quality=90&width=603&height=348", and "a.jpg?v=2" becomes
                // "a.jpg?v=2&quality=90&width=603&height=348".
                thumbnail = media.thumbnail + ((media.thumbnail.contains("?")) ? "&" : "?") + "quality=90&width=603&height=348";
            }
            // The address comes from getMediaURL, and the media caption becomes postTitle.
            return new Audio(media.getMediaURL(), media.Title, media.Caption, thumbnail);
        }

        return null;
    }

    public String getURL() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }
}
