/*
 * Stand-in for the Lyngro SDK's heartbeat handler. No registry here serves the Lyngro SDK.
 * The time a tracked page is in the foreground, between start() and pause(), is read by no one,
 * so nothing is measured.
 */
package com.lyngro.android.sdk;

public class LyngroHeartbeatHandler {

    public void start() {
    }

    public void pause() {
    }
}
