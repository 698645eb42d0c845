/*
 * Finishes a Facebook login for the captured LoginHelper: it logs the user in through AuthApi,
 * labels the response and emits it on the helper's authResponses relay.
 */
package com.dalviza.melribex.login;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.UserApi;

import rx.functions.Action1;

public final /* synthetic */ class LoginHelper$$Lambda$11 implements Action1 {
    private final LoginHelper arg$1;

    private LoginHelper$$Lambda$11(LoginHelper loginhelper) {
        this.arg$1 = loginhelper;
    }

    public static Action1 lambdaFactory$(LoginHelper loginhelper) {
        return new LoginHelper$$Lambda$11(loginhelper);
    }

    @Override
    public final void call(Object arg0) {
        UserApi.AuthResponse authResponse = (UserApi.AuthResponse) arg0;
        // The value AuthApi.logIn returns becomes newUser, so authResponses subscribers receive it
        // together with the response.
        authResponse.newUser = AuthApi.logIn(this.arg$1.activity, authResponse.user, authResponse.accessToken, true);
        authResponse.loginName = "Facebook";
        this.arg$1.authResponses.call(authResponse);
    }
}
