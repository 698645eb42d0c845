/*
 * Adapts LinkHandler.matches to the untyped stream Function interface: it captures one context and
 * URI, then apply casts each input to LinkHandler and returns the boxed Boolean result.
 */
package com.dalviza.melribex.navigation;

import android.content.Context;
import android.net.Uri;

import com.annimon.stream.function.Function;

public final class HandlerMatchFunction implements Function {
    private final Context context;
    private final Uri uri;

    private HandlerMatchFunction(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static Function create(Context context, Uri uri) {
        return new HandlerMatchFunction(context, uri);
    }

    @Override
    public final Object apply(Object handler) {
        return ((LinkHandler) handler).matches(this.context, this.uri);
    }
}
