/*
 * Holds one post's engagement counts plus the current user's own rating and favorite flag.
 */
package com.obvelin.engage.models;

public class PostEngagement {
    public int CommentCount;
    public int FavoriteCount;
    public float Rating;
    public float UserRating = 0;
    public boolean IsFavorite = false;

    public PostEngagement() {
        UserRating = 0;
        IsFavorite = false;
    }
}
