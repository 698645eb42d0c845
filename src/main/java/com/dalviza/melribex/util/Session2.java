package com.dalviza.melribex.util;

import android.support.v4.util.Pair;

import com.dalviza.melribex.model.User;

/**
 * The signed-in session as the profile prompts see it; the state itself is kept by
 * {@link UserManager}.
 */
public final class Session2 {

    private static final Session2 instance = new Session2();

    private Session2() {
    }

    public static Session2 getInstance() {
        return instance;
    }

    public boolean isLoggedIn() {
        return UserManager.getInstance().isLoggedIn();
    }

    /**
     * The signed-in user, or null when logged out.
     */
    public User getUser() {
        return UserManager.getInstance().currentUser;
    }

    public User getCurrentUser() {
        return getUser();
    }

    /**
     * Reloads the signed-in user from the server; a changed user is announced on the event bus.
     */
    public void refreshUser() {
        UserManager.getInstance().refreshCurrentUser();
    }

    /**
     * (true, null) for a valid username, otherwise (false, the message to show).
     */
    public static Pair<Boolean, String> validateUsername(String username) {
        return UserManager.validateUsername(username);
    }

    /**
     * A username to suggest: the one of the connected Twitter account, or null.
     */
    public static String defaultUsername() {
        return Prefs.getTwitterUserName();
    }

    /**
     * A full name to suggest: the one of the connected Facebook or Google account, or null.
     */
    public static String defaultFullName() {
        final String facebookName = Prefs.getFbUserName();
        if (!Strings.isEmpty(facebookName)) {
            return facebookName;
        }
        return Prefs.getGphUserName();
    }
}
