/*
 * Opens a melribex detail screen without a login check and stamps the launch with the current
 * time. handleLink is handleWithPath with a null path. Both the launched id and extractMelribexId
 * use the URI's last path segment.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.navigation.AbstractDetailLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;

public class MelribexDetailLinkHandler extends AbstractDetailLinkHandler implements PreviewLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        return handleWithPath(context, uri, null);
    }

    @Override
    public final LinkHandleResult handleWithPath(Context context, Uri uri, String path) {
        // The time is taken when the link is handled, so the stamp marks handling time rather than
        // any value carried in the URI.
        long pushTime = System.currentTimeMillis();
        MelribexDetailActivity.launchWithPushTime(context, uri.getLastPathSegment(), path, pushTime);

        return LinkHandleResult.HANDLED;
    }

    @Override
    public final String extractMelribexId(Uri uri) {
        return uri.getLastPathSegment();
    }
}
