/*
 * Opens a channel screen for a link whose last path segment is the numeric channel id, then
 * reports the link as handled.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.channel.ChannelActivity;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;

public class ChannelLinkHandler extends AbstractLinkHandler implements PreviewLoginLinkHandler {

    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        // A last segment of "42" opens channel 42. A non-numeric or missing segment makes
        // Long.parseLong throw NumberFormatException before HANDLED is returned.
        ChannelActivity.start(context, Long.parseLong(uri.getLastPathSegment()));
        return LinkHandleResult.HANDLED;
    }
}
