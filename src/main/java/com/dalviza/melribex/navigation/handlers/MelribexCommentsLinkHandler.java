package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.navigation.AbstractDetailLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;

public class MelribexCommentsLinkHandler extends AbstractDetailLinkHandler implements PreviewLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            // The comment id is the last path segment and the melribex id is the first. A
            // one-segment path gives the same value for both.
            MelribexDetailActivity.launchWithCommentId(context, extractMelribexId(uri),
                uri.getPathSegments().get(uri.getPathSegments().size() - 1));
            return LinkHandleResult.HANDLED;
        }
    }

    @Override
    public final String extractMelribexId(Uri uri) {
        // An empty path makes get(0) throw IndexOutOfBoundsException.
        return uri.getPathSegments().get(0);
    }
}
