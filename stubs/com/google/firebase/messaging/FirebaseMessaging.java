// Stand-in for Firebase Cloud Messaging: the token is made once per process, with no server.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        return new Task<>(token, null);
    }
}
