/*
 * Opens a friend-finding screen from a link for a logged-in user, choosing between two screens by
 * a stored preference. Logged-out users get CALLBACK_AFTER_LOGIN.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.net.Uri;

import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;
import com.dalviza.melribex.util.Prefs;

public class FindFriendsLinkHandler extends AbstractLinkHandler implements LandingLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            // When Prefs.isFindFriendsFacebookEnabled is true, the follow-friends screen opens
            // with the source label "Navigation Bar - Explore". Otherwise the suggested-users
            // screen opens. Both pass LoginLocationType.NOT_LOGIN.
            if (Prefs.isFindFriendsFacebookEnabled()) {
                Activities.startActivity(context,
                    FollowFriendsActivity.newIntent(context, LoginLocationType.NOT_LOGIN, "Navigation Bar - Explore"));
            } else {
                Activities.startActivity(context, SuggestedUsersActivity.createIntent(context, LoginLocationType.NOT_LOGIN));
            }
            return LinkHandleResult.HANDLED;
        }
    }
}
