/*
 * Turns posts and media items into on-screen actions. It picks an icon glyph, builds sized and
 * cropped image URLs, and launches a viewer: external browser, Custom Tab or in-app web view,
 * YouTube player, image gallery, streaming player or the background audio service. Activities
 * start from MyApp.ACTIVITY, while toasts, storage and services use the shared application
 * context. startMedia dispatches on the media type and routes YouTube links found in other URLs to
 * startYoutube. Audio launchers write the queue and start index through StorageUtil before
 * starting or signalling the service. startSeries loads a page asynchronously and hands its video
 * posts to a playlist launcher.
 */
package com.obvelin.tv.helpers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.gson.reflect.TypeToken;
import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.activities.OctividPlayer;
import com.obvelin.tv.activities.WebViewActivity;
import com.obvelin.tv.activities.YouTubeActivity;
import com.obvelin.tv.interfaces.RequestListener;
import com.obvelin.tv.models.post.Audio;
import com.obvelin.tv.models.post.Media;
import com.obvelin.tv.models.post.MediaType;
import com.obvelin.tv.models.post.Post;
import com.obvelin.tv.models.post.YouTubeItem;
import com.obvelin.tv.models.widget.Page;
import com.obvelin.tv.models.widget.ViewOptions;
import com.obvelin.tv.models.widget.Widget;
import com.obvelin.tv.services.audio.MediaPlayerService;
import com.obvelin.tv.utils.StorageUtil;
import com.obvelin.tv.utils.Utils;
import com.obvelin.tv.widgets.ImageOverlayView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaHelper {
    /**
     * Checks are made in the order image, video, audio, file, so the first match wins; a media
     * item matching none gets the same play glyph as video.
     */
    public static String generateMediaIcon(Media m) {

        if (m.isImage())
            return MyApp.getSharedContext().getResources().getString(R.string.fa_eye);

        if (m.isVideo())
            return MyApp.getSharedContext().getResources().getString(R.string.fa_play);

        if (m.isAudio())
            return MyApp.getSharedContext().getResources().getString(R.string.fa_music);

        if (m.isFile())
            return MyApp.getSharedContext().getResources().getString(R.string.fa_download);

        return MyApp.getSharedContext().getResources().getString(R.string.fa_play);
    }

    public static void downloadFile(Post p) {
        if (p != null)
            downloadFile(p.getMainMedia());
    }

    /**
     * Only file media is opened; any other kind is silently ignored, as is a null item.
     */
    protected static void downloadFile(Media m) {
        if (m != null)
            if (m.isFile())
                gotoURL(m.mediaUrl);
    }

    /**
     * Nothing happens when Utils.exists rejects the url; otherwise the system chooses the app that
     * handles ACTION_VIEW for it.
     */
    public static void gotoURL(String url) {
        if (Utils.exists(url)) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            MyApp.ACTIVITY.startActivity(i);
        }
    }

    public static String generateImageURL(Media media, int quality, int width, ViewOptions viewOptions) {

        String url = "";

        if (media == null)
            return url;

        String crop = getCropSize(viewOptions);

        if (media.thumbnail != null) {

            url = media.thumbnail.contains("http") ? media.thumbnail : "http://" + media.thumbnail;
            // The extension is matched in any case; the url keeps its own case.
            url = url.replaceAll("(?i)(\\.(gif|png|jpg|jpeg))", Matcher.quoteReplacement(crop) + "$1");
        }

        // With a null thumbnail the url is still empty here, so the result is only the query, such
        // as "?quality=90&width=500". A thumbnail that already has a query gets "&" instead.
        url += url.contains("?") ? "&" : "?";
        url += ("quality=" + quality + "&width=" + width);

        return url;
    }

    public static String generateImageURL(Media media, int quality, int width) {
        return generateImageURL(media, quality, width, null);
    }

    public static String generateImageURL(Media media) {
        return generateImageURL(media, 90, 500);
    }

    /**
     * Returns null when the post or its media list is missing. A coverimage option selects the
     * first media whose Placement matches it, ignoring case; otherwise the post's own cover is
     * used.
     */
    public static Media getCoverImage(Post post, ViewOptions viewOptions) {

        if (post == null || !Utils.exists(post.Medias))
            return null;

        if (viewOptions != null && Utils.exists(viewOptions.coverimage)) {
            for (Media m : post.Medias)
                if (viewOptions.coverimage.equalsIgnoreCase(m.Placement))
                    return m;
        }

        return post.getCoverImage();
    }

    /**
     * Defaults to "/1" when no crop size is set. "free" in any case gives an empty segment, so the
     * image path stays unchanged; any other value, such as "16x9", becomes "/16x9".
     */
    public static String getCropSize(ViewOptions viewOptions) {
        String crop = "/1";

        if (viewOptions != null && Utils.exists(viewOptions.cropsize))
            crop = viewOptions.cropsize.equalsIgnoreCase("free") ? "" : "/" + viewOptions.cropsize;

        return crop;
    }

    /**
     * A URL that yields a YouTube video ID opens in the YouTube player; any other URL goes to the
     * system through ACTION_VIEW.
     */
    public static void startNativeWebBrowser(String url) {
        if (Utils.exists(url)) {

            String youtubeID = extractYouTubeId(url);

            if (Utils.exists(youtubeID)) {
                startYoutube(youtubeID);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                MyApp.ACTIVITY.startActivity(i);
            }
        }
    }

    private static String extractYouTubeId(String url) {

        // Live stream links have no video ID; they open as they are.
        if (url.contains("youtu") && url.contains("live_stream"))
            return "";

        // Only YouTube links give an ID. The lookbehind keeps the URL prefix out of the match, so
        // the group is only the ID. It stops at '#', '&', '?' or a newline.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(url);

        // The "youtu" check keeps short prefixes such as "/v/" or "/e/" from pulling an ID out of
        // URLs on other hosts.
        if (url.contains("youtu") && matcher.find())
            return matcher.group();

        return "";
    }

    /**
     * The post must not be null. The main media leads the gallery only when it is an image, and
     * the gallery items follow. The viewer loads each item from its thumbnail field.
     */
    public static void startImageViewerGallery(Post post) {
        List<Media> galleryMedia = new ArrayList<>();

        if (post.getMainMedia() != null && post.getMainMedia().isImage())
            galleryMedia.add(post.getMainMedia());

        if (post.getGallery() != null)
            galleryMedia.addAll(post.getGallery());

        ImageOverlayView overlayView = new ImageOverlayView(MyApp.getSharedContext());
        overlayView.setDescription(post.Title);

        new ImageViewer.Builder<>(MyApp.ACTIVITY, galleryMedia)
                .setFormatter(copy -> copy.thumbnail)
                .setOverlayView(overlayView)
                .show();
    }

    /**
     * The list is shown reversed, so the start index size - 1 - position points at the same item
     * that sat at position in the input. With three items and position 0, the viewer opens at
     * index 2, which is the original first item. A missing or empty list shows nothing.
     */
    public static void startImageViewerGallery(List<Media> galleryMedia, int position) {
        List<Media> copylist = new ArrayList<>();

        if (Utils.exists(galleryMedia)) {
            copylist.addAll(galleryMedia);
            Collections.reverse(copylist);

            ImageOverlayView overlayView = new ImageOverlayView(MyApp.getSharedContext());
            overlayView.setDescription(copylist.get(copylist.size() - 1 - position).Caption);

            new ImageViewer.Builder<>(MyApp.ACTIVITY, copylist)
                    .setFormatter(copy -> copy.thumbnail)
                    .setStartPosition(copylist.size() - 1 - position)
                    .setOverlayView(overlayView)
                    .show();
        }
    }

    /**
     * Shows a single image; the overlay carries the description and the text used for sharing.
     */
    public static void startImageViewer(String imageURL, String description, String shareUrl) {
        ImageOverlayView overlayView = new ImageOverlayView(MyApp.ACTIVITY);
        overlayView.setDescription(description);
        overlayView.setShareText(shareUrl);
        new ImageViewer.Builder<>(MyApp.ACTIVITY, new String[]{imageURL})
                .setOverlayView(overlayView)
                .show();
    }

    /**
     * A Custom Tab is used only when both isPortrait and showActionbar are true; every other
     * combination opens WebViewActivity with the flags passed as extras. Any exception during
     * launch is printed and swallowed.
     */
    public static void startWebView(String url, String post_title, boolean enableZoom, boolean isPortrait, boolean showActionbar) {
        if (!Utils.exists(url))
            return;
        try {
            String fixedUrl = fixLink(url);

            if (isPortrait && showActionbar) {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(MyApp.getSharedContext(), Uri.parse(fixedUrl));
            } else {

                Intent i = new Intent(MyApp.getSharedContext(), WebViewActivity.class);
                i.setData(Uri.parse(fixedUrl));
                i.putExtra("url", fixedUrl);
                i.putExtra("enableZoom", enableZoom);
                i.putExtra("isPortrait", isPortrait);
                i.putExtra("showActionbar", showActionbar);
                i.putExtra("post_title", post_title);

                MyApp.ACTIVITY.startActivity(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An audio main media queues the whole list so playback can move on through the other audio
     * posts; other media start alone. A position past the end, or a post with no main media, does
     * nothing.
     */
    public static void startMedia(List<Post> posts, int position) {

        if (Utils.exists(posts) && posts.size() > position) {

            Post post = posts.get(position);
            Media m = post.getMainMedia();

            if (m != null) {
                if (m.isAudio()) {
                    startAudioFile(posts, position);
                } else
                    startMedia(post.getMainMedia());
            }
        }
    }

    public static void startMedia(Media media) {

        if (media == null)
            return;

        MediaType type = media.getMediaType();

        switch (type) {
            case YouTube:
                startYoutube(media.YoutubeId);
                break;
            case Image:
                // Sharing prefers the post's public URL and falls back to the thumbnail.
                String sharetxt = Utils.exists(media.PostPublicURL) ? media.PostPublicURL : media.thumbnail;
                startImageViewer(media.getUrl(), media.Caption, sharetxt);
                break;
            case Octivid:
            case Soundcloud:
            case DailyMotion:
            case mp4:
            case WebStream:
                // A web or stream URL that points at a YouTube video still opens in the YouTube
                // player rather than in the web view.
                if (Utils.exists(media.getUrl())) {
                    String youtubeID = extractYouTubeId(media.getUrl());

                    if (Utils.exists(youtubeID))
                        startYoutube(youtubeID);
                    else
                        startWebView(media.getUrl(), media.Title, false, false, false);
                }
                break;
            case mp3:
                startAudioFile(media);
                break;
            case external:
                downloadFile(media);
                break;
            case Stream:
                startStreamingPlayer(media);
                break;
        }

        // Tracking runs after the switch for every type, including types that no case handles.
        AnalyticsHelper.TrackMediaClick(type.toString(), media.getUrl(), media.Placement, media.Title, media.postID);
    }

    /**
     * Stores a queue of one item at index 0. The storage must be written before the service is
     * started or signalled.
     */
    public static void startAudioFile(Media media) {
        Toast.makeText(MyApp.getSharedContext(), MyApp.getSharedContext().getResources().getString(R.string.audio_starting), Toast.LENGTH_SHORT).show();

        List<Audio> audio = new ArrayList<>();
        audio.add(Audio.mediaAudioMapper(media));

        StorageUtil storage = new StorageUtil(MyApp.getSharedContext());
        storage.storeAudio(audio);
        storage.storeAudioIndex(0);

        Intent playerIntent = new Intent(MyApp.getSharedContext(), MediaPlayerService.class);

        // A running service is told through the PLAY_NEW_AUDIO broadcast to switch tracks;
        // otherwise starting it begins playback.
        if (MyApp.isServiceRunning(MyApp.getSharedContext(), MediaPlayerService.class)) {
            //Service is active
            //Send a broadcast to the service -> PLAY_NEW_AUDIO
            Intent broadcastIntent = new Intent(MediaPlayerService.PLAY_NEW_AUDIO);
            MyApp.getSharedContext().sendBroadcast(broadcastIntent);
        } else {
            //Service is not active
            //Start a new service
            MyApp.getSharedContext().startService(playerIntent);
        }
    }

    private static void startAudioFile(List<Post> posts, int position) {
        Toast.makeText(MyApp.getSharedContext(), MyApp.getSharedContext().getResources().getString(R.string.audio_starting), Toast.LENGTH_SHORT).show();

        // With posts [audio A, video V, audio B, audio C] and position 2, this gives three audios
        // and the tail [B, C] gives two, so the stored index is 3 - 2 = 1, which points at B.
        List<Audio> audios = Audio.postAudioMapper(posts);

        StorageUtil storage = new StorageUtil(MyApp.getSharedContext());
        storage.storeAudio(audios);
        // The index refers to the list stored just above, which holds the audio posts only: the
        // tapped post's place is counted among the audio posts from it to the end.
        storage.storeAudioIndex(audios.size() - Audio.postAudioMapper(posts.subList(position, posts.size())).size());

        Intent playerIntent = new Intent(MyApp.getSharedContext(), MediaPlayerService.class);

        if (MyApp.isServiceRunning(MyApp.getSharedContext(), MediaPlayerService.class)) {
            //Service is active
            //Send a broadcast to the service -> PLAY_NEW_AUDIO
            Intent broadcastIntent = new Intent(MediaPlayerService.PLAY_NEW_AUDIO);
            MyApp.getSharedContext().sendBroadcast(broadcastIntent);
        } else {
            //Service is not active
            //Start a new service
            MyApp.getSharedContext().startService(playerIntent);
        }
    }

    /**
     * The standalone player is used only when the YouTube app is installed and the ID is
     * non-empty. Otherwise the embed page autoplays in WebViewActivity with zoom, portrait and
     * action bar off.
     */
    public static void startYoutube(String videoId) {

        if (Utils.isYoutubeAppExisted(MyApp.getSharedContext()) && Utils.exists(videoId)) {
            try {
                Intent intent = YouTubeStandalonePlayer.createVideoIntent(MyApp.ACTIVITY, "YOUR_YOUTUBE_API_KEY", videoId);
                MyApp.ACTIVITY.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MediaHelper.startWebView("https://www.youtube.com/embed/" + videoId + "?autoplay=1&rel=0&modestbranding=1&showinfo=0&color=white", "", false, false, false);
        }
    }

    /**
     * Plays one media item in OctividPlayer.
     */
    public static void startStreamingPlayer(Media media) {
        Intent intent = OctividPlayer.createSingleMediaIntent(MyApp.ACTIVITY, media);
        MyApp.ACTIVITY.startActivity(intent);
    }

    /**
     * Each related post becomes a YouTube item, and position is passed to YouTubeActivity
     * unchanged.
     */
    public static void startYouTubePlaylist(List<Post> relatedPosts, int position, String loadMore) {
        if (Utils.exists(relatedPosts)) {

            List<YouTubeItem> videos = YouTubeItem.generateYouTubeItems(relatedPosts);
            Intent intent = YouTubeActivity.createVideosIntent(MyApp.ACTIVITY, videos, position, loadMore);
            MyApp.ACTIVITY.startActivity(intent);
        }
    }

    /**
     * A loading dialog is shown at once. The listener is built inline and its getData is called
     * immediately, so the request starts before the method returns. A video post whose PublicId
     * equals seriesID becomes the starting item.
     */
    public static void startSeries(String postID, String seriesID, boolean parent, String loadMore) {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(MyApp.ACTIVITY, "", MyApp.ACTIVITY.getResources().getString(R.string.loading), true);
        RequestListener<Page> pager = new RequestListener<Page>() {

            @Override
            public void getData(String postId) {
                // A parent fetches the post details; otherwise the post's relations are fetched.
                // The cache key is "post" plus the ID. LoadPage reads no cached copy and delivers
                // the answer as one Page to onDataReady(Page).
                String url = parent ? ApiHelper.getPostDetails(postId) : ApiHelper.getPostRelations(postId);

                ApiHelper.LoadPage(
                        url
                        , "post" + postId
                        , this
                        , new TypeToken<Page>() {
                        }.getType()
                );

            }

            @Override
            public void setProgressVisibility(int progressVisibility) {
                // Only GONE closes the dialog; other visibility values are ignored because the
                // dialog is already showing.
                if (progressVisibility == ProgressBar.GONE)
                    ringProgressDialog.dismiss();
            }

            @Override
            public void onResultEmpty() {
                // An empty answer must also close the dialog, or it would stay on screen.
                ringProgressDialog.dismiss();
            }

            @Override
            public void onDataReady(List<Page> data, boolean isFromCache) {
            }

            @Override
            public void onDataReady(Page data) {

                // Video posts from every widget are gathered in order, each followed by those
                // sub-posts whose first media entry is a video.
                List<Post> posts = new ArrayList<>();
                int selected = 0;

                if (Utils.exists(data.widgets)) {

                    for (Widget w : data.widgets)
                        if (Utils.exists(w.Posts))
                            for (Post post : w.Posts) {

                                if (post.getMainMedia() != null && post.getMainMedia().isVideo())
                                    posts.add(post);

                                // Selected is the matching post's index, when it was added just
                                // above as a video; else the list starts at 0.
                                if (Utils.exists(post.PublicId) && post.PublicId.equals(seriesID)
                                        && Utils.exists(posts) && posts.get(posts.size() - 1) == post)
                                    selected = posts.size() - 1;

                                for (Post subPost : post.SubPosts)
                                    if (Utils.exists(subPost.Medias) && subPost.Medias.get(0).isVideo())
                                        posts.add(subPost);
                            }

                    try {
                        // When the first gathered post has a YouTube ID, the whole list opens as a
                        // YouTube playlist; otherwise startPlaylist chooses the player.
                        if (Utils.exists(posts) && Utils.exists(getYouTube(posts.get(0))))
                            MediaHelper.startYouTubePlaylist(posts, selected, loadMore);
                        else
                            MediaHelper.startPlaylist(posts, selected, loadMore);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNoNewData() {

            }
        };

        pager.getData(postID);
    }

    /**
     * Returns null, not an empty string, when there is no post, main media or YouTube ID.
     */
    public static String getYouTube(Post p) {
        return (p != null && p.getMainMedia() != null && Utils.exists(p.getMainMedia().YoutubeId)) ? p.getMainMedia().YoutubeId : null;
    }

    /**
     * True when the main media has either a Stream or an Octivid value.
     */
    public static boolean isStream(Post p) {
        return (p != null && p.getMainMedia() != null) &&
                (Utils.exists(p.getMainMedia().Stream) || Utils.exists(p.getMainMedia().Octivid));
    }

    /**
     * Reads the first entry of Medias rather than the main media; returns null when the list or
     * the ID is missing.
     */
    public static String getChildYouTube(Post p) {
        if (p != null && Utils.exists(p.Medias))
            return (Utils.exists(p.Medias.get(0).YoutubeId)) ? p.Medias.get(0).YoutubeId : null;

        return null;
    }

    /**
     * Choice: the YouTube playlist when the chosen post has a YouTube ID, or has main media while
     * the first post is not a stream. Otherwise, when the first post is a stream, OctividPlayer
     * opens the list. An index out of range is printed and swallowed.
     */
    public static void startPlaylist(List<Post> posts, int position, String loadMore) {
        try {
            if (Utils.exists(posts)) {

                if (Utils.exists(getYouTube(posts.get(position)))
                        || (posts.get(position).getMainMedia() != null && !isStream(posts.get(0)))) {

                    MediaHelper.startYouTubePlaylist(posts, position, loadMore);

                } else if (isStream(posts.get(0))) {

                    Intent intent = OctividPlayer.createPlaylistIntent(MyApp.ACTIVITY, posts, position, loadMore);
                    MyApp.ACTIVITY.startActivity(intent);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String fixLink(String link) {
        return Utils.exists(link) ? (link.startsWith("//") ? "http:" : (!link.startsWith("http") ? "http://" : "")) + link : "";
    }

}
