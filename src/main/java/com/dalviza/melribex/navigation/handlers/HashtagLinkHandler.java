/*
 * Opens the hashtag screen for the tag named by the link's last path segment, with no login check.
 * The link always counts as handled.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.hashtag.HashtagActivity;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;

public class HashtagLinkHandler extends AbstractLinkHandler implements PreviewLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        HashtagActivity.launch(context, uri.getLastPathSegment());
        return LinkHandleResult.HANDLED;
    }
}
