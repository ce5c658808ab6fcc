// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): no key is ever set here,
// so every boolean is false, as the service answers for a key it does not have.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
