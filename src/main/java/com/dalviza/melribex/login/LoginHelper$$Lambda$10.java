/*
 * Turns a Facebook access token into an authentication observable, using the user API of the
 * LoginHelper captured by lambdaFactory$.
 */
package com.dalviza.melribex.login;

import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.api.user.UserAuthenticationRequest;
import com.facebook.AccessToken;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final /* synthetic */ class LoginHelper$$Lambda$10 implements Func1 {
    private final LoginHelper arg$1;

    private LoginHelper$$Lambda$10(LoginHelper loginhelper) {
        this.arg$1 = loginhelper;
    }

    public static Func1 lambdaFactory$(LoginHelper loginhelper) {
        return new LoginHelper$$Lambda$10(loginhelper);
    }

    @Override
    public final Object call(Object arg0) {
        AccessToken token = (AccessToken) arg0;
        // A null token emits one default AuthResponse at once and makes no server call. Otherwise
        // the token string becomes a Facebook authentication request, and its result is delivered
        // on the io scheduler.
        return token != null
                ? this.arg$1.userApi.authenticate(UserAuthenticationRequest.forFacebook(token.getToken())).observeOn(Schedulers.io())
                : Observable.just(new UserApi.AuthResponse());
    }
}
