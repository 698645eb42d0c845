/*
 * Shows the pending direct-message invites screen for a logged-in user, with the inbox queued
 * ahead of it. Logged-out users get CALLBACK_AFTER_LOGIN. The URI is not read.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.dm.invites.DirectMessagePendingInvitesActivity;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;

public class DirectMessageInvitesLinkHandler extends AbstractLinkHandler implements LandingLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            // Both intents are started in one startActivities call, with the inbox added first and
            // the invites screen last.
            createMainTaskStack(context)
                .addNextIntent(new Intent(context, DirectMessageInboxActivity.class))
                .addNextIntent(new Intent(context, DirectMessagePendingInvitesActivity.class))
                .startActivities();

            return LinkHandleResult.HANDLED;
        }
    }
}
