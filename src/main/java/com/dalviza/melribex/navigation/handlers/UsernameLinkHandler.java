/*
 * Opens a profile looked up by username, taken from the link's last path segment, and always
 * reports the link as handled without checking login itself.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.profile.ProfileActivity;

public class UsernameLinkHandler extends AbstractLinkHandler implements LandingLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        ProfileActivity.startByUsername(context, uri.getLastPathSegment());
        return LinkHandleResult.HANDLED;
    }
}
