/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, push
 * registration), which is not served here. It sends nothing and registers with no server, so
 * there is never a push token: getToken() answers null, as Firebase does before a token exists.
 */
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }

    public void deleteInstanceId() throws IOException {
        // No instance id was ever created, so there is nothing to delete.
    }
}
