/*
 * Engage endpoints, accepted file extensions, size limits, channel id and login flag.
 */
package com.obvelin.tv.models.settings;

public class EngageConfigs {
    public String APIURL, ParticipationApiUrl, VideoExtensions,
            ImageExtensions;
    public long MaxVideoSize, MaxImageSize;
    public int ChannelID;
    public boolean HasLogin;

}
