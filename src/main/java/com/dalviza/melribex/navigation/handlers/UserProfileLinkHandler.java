/*
 * Opens a profile from a link, treating its last path segment as the user id, with no login check
 * here; for example, a path ending in /users/42 opens the profile for id 42.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.navigation.PreviewLoginLinkHandler;
import com.dalviza.melribex.profile.ProfileActivity;

public class UserProfileLinkHandler extends AbstractLinkHandler implements PreviewLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        ProfileActivity.startWithUserId(context, uri.getLastPathSegment());
        return LinkHandleResult.HANDLED;
    }
}
