/*
 * Opens the follower screen for the signed-in user when a link matches, or asks to be called back
 * after login when nobody is signed in.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.activity.follower.FollowerActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;

public class PendingFollowersLinkHandler extends AbstractLinkHandler implements LandingLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        }
        // The uri is never read, so every matching link opens the same screen for the current
        // user.
        FollowerActivity.start(context, 1, AuthApi.getCurrentUser());
        return LinkHandleResult.HANDLED;
    }
}
