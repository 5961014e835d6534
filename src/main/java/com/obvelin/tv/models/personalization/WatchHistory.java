/*
 * Room entity for the watch_history table, with one row per post id holding progress, duration, an
 * image and a stream address.
 */
package com.obvelin.tv.models.personalization;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "watch_history")
public class WatchHistory {

    /**
     * Non-null primary key; this value alone identifies the row for a post.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "postId")
    public String postId;


    @ColumnInfo(name = "progress")
    public long progress;

    @ColumnInfo(name = "duration")
    public long duration;

    @ColumnInfo(name = "image")
    public String image;


    @ColumnInfo(name = "stream")
    public String stream;

}
