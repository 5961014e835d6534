package com.obvelin.engage.models;

import android.content.Context;
import android.content.Intent;

import com.obvelin.tv.activities.PostDetailsActivity;
import com.obvelin.tv.models.post.Post;

/**
 * A favourite as kept in UserFavorites: the engage id of the post (its guid), its public id, title
 * and thumbnail without the scheme.
 */
public class EngagePost {
    public String ChannelPostId;
    public String PostId;
    public String PostTitle;
    public String PostImage;

    public EngagePost(Post post) {
        ChannelPostId = post.guid;
        PostId = post.PublicId;
        PostTitle = post.Title;
        String thumbnail = post.getThumbnail();
        PostImage = thumbnail != null ? thumbnail.replace("http://", "").replace("https://", "") : "";
    }

    /**
     * Opens the details screen by id, as a notification does, since no full Post is kept here; the
     * screen then loads the post.
     */
    public void startPostDetails(Context context) {
        context.startActivity(new Intent(context, PostDetailsActivity.class)
                .putExtra("postid", PostId)
                .putExtra("post_title", PostTitle)
                .putExtra("nav_path", "/")
                .putExtra("referral", "internal"));
    }
}
