/*
 * Gson-mapped media attached to a post, with helpers that turn raw fields into a media kind and an
 * address. getMediaType classifies the item from the type string and whichever ids or URLs are
 * filled in. getUrl, getMediaUrl and isFile all branch on that result. getMediaURL, the cover and
 * thumbnail helpers and toBundle read the fields directly.
 */
package com.obvelin.tv.models.post;

import android.os.Bundle;

import com.google.gson.annotations.SerializedName;
import com.obvelin.tv.models.settings.OctipulseAd;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Media implements Serializable {

    public Media() {
    }

    /**
     * Builds a video item identified by a YouTube id, with mediaUrl set to an empty string rather
     * than left null.
     */
    public Media(String youtubeId) {
        YoutubeId = youtubeId;
        type = "video";
        mediaUrl = "";
    }

    /**
     * Prefers the stream field to mediaUrl and falls back to an empty string when Utils.exists
     * rejects both.
     */
    public String getMediaURL() {
        if (Utils.exists(Stream))
            return Stream;
        else if (Utils.exists(mediaUrl))
            return mediaUrl;
        return "";
    }

    /**
     * Gives an embeddable page address for YouTube, DailyMotion and SoundCloud ids and the raw
     * mediaUrl for images, web streams and mp4. Every other kind, such as mp3 and external, gets
     * the stream field.
     */
    public String getUrl() {
        switch (getMediaType()) {

            case YouTube:
                return "https://www.youtube.com/embed/" + YoutubeId;

            case DailyMotion:
                return "http://www.dailymotion.com/embed/video/" + DailyMotionId;

            case Stream:
                return Stream;

            case Soundcloud:
                return "https://w.soundcloud.com/player/?url=https%3A//api.soundcloud.com/tracks/" + SoundCloudId + "" +
                        "&amp;auto_play=false&amp;hide_related=false&amp;show_comments=true&amp;show_user=true&amp;show_reposts=false&amp;visual=true";
            case Image:
            case WebStream:
            case mp4:
                return mediaUrl;

            case Octivid:
                return Octivid;
            default:
                return Stream;
        }

    }

    public boolean isVideo() {

        if (!Utils.exists(type))
            return false;

        return type.equals("video");
    }

    public boolean isAudio() {
        if (!Utils.exists(type))
            return false;

        return type.equals("audio");
    }

    public boolean isImage() {
        if (!Utils.exists(type))
            return false;

        return type.equals("image");
    }

    public String getCoverImageCrop() {
        if (Utils.exists(thumbnail)) {
            return thumbnail + ((thumbnail.contains("?")) ? "&" : "?") + "quality=90&width=603&height=348";
        }

        return "";
    }

    @SerializedName("Type")
    public String type;

    @SerializedName("OctividStream")
    public String Stream;

    @SerializedName("Caption")
    public String Caption;

    @SerializedName("Description")
    public String Description;

    @SerializedName("Octivid")
    public String Octivid;

    @SerializedName("MediaUrl")
    public String mediaUrl;

    @SerializedName("Thumbnail")
    public String thumbnail;

    public String Title;

    public String postThumbnail;

    @SerializedName("YoutubeId")
    public String YoutubeId;

    @SerializedName("DailyMotionId")
    public String DailyMotionId;

    @SerializedName("SoundCloudId")
    public String SoundCloudId;

    @SerializedName("Duration")
    public String duration;

    @SerializedName("Placement")
    public String Placement;

    public String postID;

    @SerializedName("Subtitles")
    public String Subtitles;

    public String PostPublicURL;

    public List<OctipulseAd> vastAds;

    public boolean isLive = false;

    /**
     * type must be set, because it is dereferenced before any check. "file" in any letter case
     * means external. "live" is YouTube when a YouTube id exists and WebStream otherwise. "audio"
     * becomes Soundcloud only when a SoundCloud id exists. All other comparisons are
     * case-sensitive.
     */
    public MediaType getMediaType() {
        MediaType mediaType;
        if (type.equalsIgnoreCase("file")) {

            mediaType = MediaType.external;

        } else if (type.equals("live")) {
            if (Utils.exists(YoutubeId))
                mediaType = MediaType.YouTube;
            else
                mediaType = MediaType.WebStream;
        } else if (type.equals("image")) {

            mediaType = MediaType.Image;

        } else if (type.equals("audio")) {

            mediaType = Utils.exists(SoundCloudId) ? MediaType.Soundcloud : MediaType.mp3;

        } else {
            if (type.equals("video")) {
                // Video sources are checked in priority order and the first match returns: a
                // stream field or an .m3u8 mediaUrl, then Octivid, then YouTube, then DailyMotion.
                // A video with both an .m3u8 mediaUrl and a YouTube id is therefore Stream.
                if (Utils.exists(Stream) || (Utils.exists(mediaUrl) && mediaUrl.endsWith(".m3u8")))
                    return MediaType.Stream;
                else if (Utils.exists(Octivid))
                    return MediaType.Octivid;
                else if (Utils.exists(YoutubeId))
                    return MediaType.YouTube;
                else if (Utils.exists(DailyMotionId))
                    return MediaType.DailyMotion;
            }

            // An unrecognized type, or a video with none of those sources, falls back to mp4.
            mediaType = MediaType.mp4;
        }

        return mediaType;
    }

    public String getMediaUrl() {

        return getMediaUrl(getMediaType());

    }

    /**
     * YouTube and DailyMotion yield the bare id, not a full address. WebStream, mp3 and external
     * have no case and yield an empty string.
     */
    public String getMediaUrl(MediaType mediaType) {

        String url = "";

        switch (mediaType) {
            case YouTube:
                url = YoutubeId;
                break;
            case DailyMotion:
                url = DailyMotionId;
                break;
            case Stream:
                url = Stream;
                break;
            case Soundcloud:
                url = mediaUrl;
                break;
            case Image:
            case mp4:
                url = mediaUrl;
                break;
            case Octivid:
                url = Octivid;
                break;
        }

        return url;
    }

    /**
     * The url extra always carries the stream field, so items whose address lives in mediaUrl or
     * an id pass whatever Stream holds, possibly null.
     */
    public Bundle toBundle() {
        Bundle extra = new Bundle();
        extra.putString("url", Stream);
        extra.putString("post_title", Caption);
        extra.putString("post_summary", Description);
        extra.putString("thumbnail", thumbnail);
        extra.putString("post_thumbnail", postThumbnail);
        extra.putString("media_type", type);
        return extra;
    }

    public String getVastAd() {
        if (Utils.exists(vastAds)) {
            // Picks a random ad by shuffling vastAds in place, so the list's order changes on
            // every call. An empty string is returned when Utils.exists rejects the list.
            Collections.shuffle(vastAds);
            return vastAds.get(0).VideoUnits;
        }
        return "";
    }

    public boolean isFile() {
        return getMediaType() == MediaType.external;
    }
}
