/*
 * For a logged-in user, opens the group-chat creation screen with the direct-message inbox queued
 * ahead of it on the stack from createMainTaskStack. Logged-out users get CALLBACK_AFTER_LOGIN.
 * The link's URI is not read.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.dm.create.ChatRoomHelper;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;

public class DirectMessageCreateRoomLinkHandler extends AbstractLinkHandler implements LandingLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            // The inbox intent is added first and the create-group screen second, and both are
            // started together in one startActivities call.
            createMainTaskStack(context)
                .addNextIntent(new Intent(context, DirectMessageInboxActivity.class))
                .addNextIntent(ChatRoomHelper.forCreateGroup(context).createIntent(context))
                .startActivities();

            return LinkHandleResult.HANDLED;
        }
    }
}
