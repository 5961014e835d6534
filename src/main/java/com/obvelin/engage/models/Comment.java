package com.obvelin.engage.models;

/**
 * One comment of a post; Gson fills it from the comments reply, so field names match its JSON keys.
 */
public class Comment {
    public String ChannelId;
    public String Content;
    public String UserPhotoURL;
    public String Fullname;
    public String CreationDate;
}
