package com.obvelin.tv;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/** The app as a device installs it: the normal permissions of its manifest are granted before it starts. */
public class InstalledApp extends MyApp {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK);
        super.onCreate();
    }
}
