/*
 * Push notification payload with a post id, a version and display text, built from a JSON data
 * object or from plain values.
 */
package com.obvelin.tv.models.notification;

import org.json.JSONObject;

public class PushMessage {
    public String postid, title, body;
    public int version;

    public PushMessage(JSONObject data, String title, String body) {
        try {
            this.title = title;
            this.body = body;
            postid = data.getString("postid");
            version = data.getInt("version");
        } catch (Exception ex) {
            // title and body are set before parsing, so they survive a failure. A missing or
            // malformed key leaves version at -1, and postid stays null if that key was the one
            // that failed.
            version = -1;
        }
    }

    public PushMessage(int postId, int version, String title, String body) {
        this.title = title;
        this.body = body;
        this.postid = "" + postId;
        this.version = version;
    }

}
