/*
 * Opens the artist profile screen for a link, taking the artist identifier from the URI's last
 * path segment, with no login check.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.music.ArtistProfileActivity;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;

public class ArtistProfileLinkHandler extends AbstractLinkHandler implements PreviewLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        // Only the last path segment is passed, and the two trailing createIntent arguments stay
        // null; for a URI with no path segments the identifier passed is null.
        Activities.startActivity(context,
                ArtistProfileActivity.createIntent(context, uri.getLastPathSegment(), null, null));
        return LinkHandleResult.HANDLED;
    }
}
