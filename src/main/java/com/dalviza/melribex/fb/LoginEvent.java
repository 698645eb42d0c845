/*
 * Immutable event that carries either a Facebook login result or a logout; the two factories set
 * the logged-out flag, and isLoggedIn returns its inverse.
 */
package com.dalviza.melribex.fb;

import com.facebook.login.LoginResult;

public class LoginEvent {
    public static LoginEvent forResult(LoginResult loginResult) {
        return new LoginEvent(false, loginResult);
    }

    public static LoginEvent forLogout() { return new LoginEvent(true, null); }

    private final boolean loggedOut;
    public final LoginResult loginResult;

    private LoginEvent(boolean loggedOut, LoginResult loginResult) {
        this.loggedOut = loggedOut;
        this.loginResult = loginResult;
    }

    public final boolean isLoggedIn() {
        return !loggedOut;
    }
}
