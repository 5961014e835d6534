/*
 * Flattens posts into a playable list: each post adds one item, then each of its sub-posts adds
 * one more. Sub-post items carry the parent post's id, title and cover crop. A YouTube id, when
 * found, gives a thumbnail built from a string resource.
 */
package com.obvelin.tv.models.post;

import com.obvelin.tv.MyApp;
import com.obvelin.tv.R;
import com.obvelin.tv.helpers.MediaHelper;
import com.obvelin.tv.utils.Utils;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class YouTubeItem implements Serializable {
    public String title, imageUrl, playlistImageUrl, postId, url, youTubeId;

    /**
     * The parameter order differs from the field order: youTubeId comes before playlistImageUrl,
     * and url comes last.
     */
    public YouTubeItem(String postId, String title, String imageUrl, String youTubeId, String playlistImageUrl, String url) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.playlistImageUrl = playlistImageUrl;
        this.postId = postId;
        this.url = url;
        this.youTubeId = youTubeId;
    }

    public static List<YouTubeItem> generateYouTubeItems(List<Post> posts) {
        List<YouTubeItem> result = new ArrayList<>();
        for (Post post : posts) {
            String youTubeId = MediaHelper.getYouTube(post), imageUrl, url;
            // The playlist image of a top-level item is its parent post's cover crop from
            // Relatives, not its own.
            String playlistImage = post.getParentCoverImageCrop();
            if (Utils.exists(youTubeId)) {
                // MessageFormat puts the id into the placeholder of the youtube_thumbnail_format
                // resource.
                imageUrl = MessageFormat.format(MyApp.getSharedContext().getString(R.string.youtube_thumbnail_format), youTubeId);
                url = null;
            } else if (post.getMainMedia() != null && (post.getMainMedia().isVideo() || post.getMainMedia().isAudio())) {
                imageUrl = post.getCoverImageCrop();
                url = (post.getMainMedia().mediaUrl.startsWith("//") ? "http:" : "") + post.getMainMedia().mediaUrl;
                youTubeId = null;
            } else {
                imageUrl = "";
                url = null;
            }
            result.add(new YouTubeItem(post.PublicId, post.Title, imageUrl, youTubeId, playlistImage, url));
            if (Utils.exists(post.SubPosts)) {
                for (Post subPost : post.SubPosts) {
                    // Sub-post ids come from getChildYouTube, not getYouTube; a sub-post's media
                    // branch uses the outer post's cover crop as its image.
                    youTubeId = MediaHelper.getChildYouTube(subPost);
                    if (Utils.exists(youTubeId)) {
                        imageUrl = MessageFormat.format(MyApp.getSharedContext().getString(R.string.youtube_thumbnail_format), youTubeId);
                        url = null;
                    } else if (subPost.getMainMedia() != null && (subPost.getMainMedia().isVideo() || subPost.getMainMedia().isAudio())) {
                        imageUrl = post.getCoverImageCrop();
                        url = (subPost.getMainMedia().mediaUrl.startsWith("//") ? "http:" : "") + subPost.getMainMedia().mediaUrl;
                        youTubeId = null;
                    }
                    // Each sub-post item uses the outer post's id and title, and its cover crop as
                    // the playlist image.
                    result.add(new YouTubeItem(post.PublicId, post.Title, imageUrl, youTubeId, post.getCoverImageCrop(), url));
                }
            }
        }
        return result;
    }
}
