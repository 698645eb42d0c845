/*
 * Given a token-error callback, calls it with the stored scope and a new GoogleAuthException
 * saying sign-in failed.
 */
package com.dalviza.melribex.util;

import com.annimon.stream.function.Consumer;
import com.google.android.gms.auth.GoogleAuthException;

import rx.functions.Action2;

public final class TokenErrorConsumer implements Consumer {

    private final String scope;

    private TokenErrorConsumer(String scope) {
        this.scope = scope;
    }

    public static Consumer create(String scope) {
        return new TokenErrorConsumer(scope);
    }

    /**
     * The argument must be an Action2 of scope and exception, such as the value held in
     * tokenErrorCallback; anything else fails the cast.
     */
    @Override
    public final void accept(Object o) {
        ((Action2<String, GoogleAuthException>) o)
                .call(scope, new GoogleAuthException("SignIn Failed so no token available"));
    }
}
