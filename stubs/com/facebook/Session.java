/*
 * Stand-in for com.facebook.Session of the Facebook SDK 3 (served SDK 4 lacks it), a sign-in
 * service that can't be had here. It sends nothing and keeps no token: a new session starts
 * CREATED, and opening it ends in CLOSED_LOGIN_FAILED with a FacebookException, told to the
 * status callback on the main thread.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class Session {
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;

    public Session(Context context) {
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    public final synchronized SessionState getState() {
        return state;
    }

    public final boolean isOpened() {
        return getState().isOpened();
    }

    public final boolean isClosed() {
        return getState().isClosed();
    }

    /** No token is ever granted here. */
    public final String getAccessToken() {
        return null;
    }

    public final List<String> getPermissions() {
        return Collections.emptyList();
    }

    public final void openForRead(OpenRequest openRequest) {
        fail(openRequest == null ? null : openRequest.callback, "Facebook login is not available");
    }

    public final void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
    }

    public final void closeAndClearTokenInformation() {
        synchronized (this) {
            state = SessionState.CLOSED;
        }
    }

    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void fail(final StatusCallback callback, String message) {
        final SessionState failed;
        synchronized (this) {
            state = SessionState.CLOSED_LOGIN_FAILED;
            failed = state;
        }
        if (callback == null) {
            return;
        }
        final FacebookException error = new FacebookException(message);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(Session.this, failed, error);
            }
        });
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static class OpenRequest {
        StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
        }

        public final OpenRequest setPermissions(String... permissions) {
            this.permissions = java.util.Arrays.asList(permissions);
            return this;
        }

        public final OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public final NewPermissionsRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }
    }
}
