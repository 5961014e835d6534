/*
 * Stand-in for the Lyngro SDK's heartbeat handler. No registry here serves the Lyngro SDK.
 * It measures the time a tracked page is in the foreground, between start() and pause().
 */
package com.lyngro.android.sdk;

import android.os.SystemClock;

public class LyngroHeartbeatHandler {

    private long startedAt = -1;
    private long engagedMillis = 0;

    public void start() {
        if (startedAt < 0)
            startedAt = SystemClock.elapsedRealtime();
    }

    public void pause() {
        if (startedAt >= 0) {
            engagedMillis += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }
}
