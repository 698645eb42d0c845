/*
 * Function adapting FacebookApi.requestUserInfo: apply takes an AccessToken and returns the
 * Observable of GraphResponse for that token.
 */
package com.dalviza.melribex.api.facebook;

import com.annimon.stream.function.Function;
import com.facebook.AccessToken;

public final class FacebookApi$$Lambda$11 implements Function {
   private final FacebookApi api;

    private FacebookApi$$Lambda$11(FacebookApi api) {
        this.api = api;
    }

    public static Function create(final FacebookApi api) {
        return new FacebookApi$$Lambda$11(api);
    }

    @Override
    public final Object apply(Object accessToken) {
        // A null token fails at once in requestUserInfo's null check.
        return FacebookApi.requestUserInfo((AccessToken) accessToken);
    }
}
