/*
 * Stand-in for Firebase Remote Config. firebase-config is not served by any registry here.
 * The app only applies its settings and the defaults resource; no value is read back, so this
 * keeps nothing.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(int resourceId) {
    }
}
