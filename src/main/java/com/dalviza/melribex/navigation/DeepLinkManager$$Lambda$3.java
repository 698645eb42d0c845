package com.dalviza.melribex.navigation;

import android.content.Context;
import android.net.Uri;

import com.annimon.stream.function.Function;

/**
 * Captures a context and a link; maps the link's handler to whether it handled the link
 * (CALLBACK_AFTER_LOGIN counts as handled, as in DeepLinkManager.handleUri).
 */
public final class DeepLinkManager$$Lambda$3 implements Function {
    private final Context arg$1;
    private final Uri arg$2;

    private DeepLinkManager$$Lambda$3(Context context, Uri uri) {
        this.arg$1 = context;
        this.arg$2 = uri;
    }

    public static Function create(Context context, Uri uri) {
        return new DeepLinkManager$$Lambda$3(context, uri);
    }

    @Override
    public final Object apply(Object handler) {
        return ((LinkHandler) handler).handleLink(this.arg$1, this.arg$2) != LinkHandleResult.NOT_HANDLED;
    }
}
