/*
 * Opens a single melribex detail from a link, but only after login. extractMelribexId reports the
 * same id that handleLink launches, since both take the URI's last path segment.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.feed.MelribexDetailActivity;
import com.dalviza.melribex.navigation.AbstractDetailLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;

public class DotcomMelribexLinkHandler extends AbstractDetailLinkHandler implements PreviewLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        // Unlike MelribexDetailLinkHandler, this handler needs login before showing the detail.
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            // The id comes straight from the path; for a URI with no segments it is null.
            MelribexDetailActivity.launchById(context, uri.getLastPathSegment(), null);
            return LinkHandleResult.HANDLED;
        }
    }

    @Override
    public final String extractMelribexId(Uri uri) {
        return uri.getLastPathSegment();
    }
}
