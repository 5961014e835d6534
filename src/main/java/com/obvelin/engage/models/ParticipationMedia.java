package com.obvelin.engage.models;

import android.net.Uri;

/**
 * One picked file of a participation: the picked Uri for display, its file path for the upload and
 * its MIME type.
 */
public class ParticipationMedia {
    public Uri displayUri;
    public String fullPath;
    public String mediaType;

    public ParticipationMedia(Uri uri, String filePath, String mimeType) {
        this.displayUri = uri;
        this.fullPath = filePath;
        this.mediaType = mimeType;
    }
}
