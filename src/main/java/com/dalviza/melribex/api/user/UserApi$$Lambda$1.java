/*
 * Binds a UserApi so its Facebook authentication can run as an RxJava Func1, letting a flatMap
 * turn each access token into a stream of authentication results.
 */
package com.dalviza.melribex.api.user;

import com.facebook.AccessToken;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class UserApi$$Lambda$1 implements Func1 {
    private final UserApi arg$1;

    private UserApi$$Lambda$1(UserApi arg$1) {
        this.arg$1 = arg$1;
    }

    public static Func1 create(UserApi arg$1) {
        return new UserApi$$Lambda$1(arg$1);
    }

    /**
     * Authenticates with the Facebook token when there is one, otherwise emits an unauthenticated response.
     */
    @Override
    public final Object call(Object obj) {
        AccessToken token = (AccessToken) obj;
        // A null token emits one unauthenticated response without calling the service.
        return token != null ? arg$1.authenticate(UserAuthenticationRequest.forFacebook(token.getToken())).observeOn(Schedulers.io()) : Observable.just(new UserApi.AuthResponse());
    }
}
