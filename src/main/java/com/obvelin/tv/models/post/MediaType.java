/*
 * Media kinds that Media.getMediaType derives from a post's media fields.
 */
package com.obvelin.tv.models.post;

public enum MediaType {
    Image, Octivid, Stream, YouTube, DailyMotion, mp4, Soundcloud, WebStream, mp3, external
}
