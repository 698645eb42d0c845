/*
 * Function that casts its argument to AccessToken and returns FacebookHelper.fetchUserInfo's
 * Observable for it; a null token makes fetchUserInfo throw NullPointerException.
 */
package com.dalviza.melribex.fb;

import com.annimon.stream.function.Function;
import com.facebook.AccessToken;

public final class FacebookHelper$$Lambda$8 implements Function {
    private final FacebookHelper arg$1;

    private FacebookHelper$$Lambda$8(FacebookHelper helper) {
        this.arg$1 = helper;
    }

    public static Function create(FacebookHelper helper) {
        return new FacebookHelper$$Lambda$8(helper);
    }

    @Override
    public final Object apply(Object accessToken) {
        return FacebookHelper.fetchUserInfo((AccessToken) accessToken);
    }
}
