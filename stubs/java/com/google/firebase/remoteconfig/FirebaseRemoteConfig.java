/*
 * Stand-in for Firebase Remote Config. firebase-config is not served by any registry here.
 * The app only applies its settings and the defaults resource; no value is read back, so this
 * keeps what it is given.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings configSettings;
    private int defaultsResId;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public void setDefaults(int resourceId) {
        defaultsResId = resourceId;
    }
}
