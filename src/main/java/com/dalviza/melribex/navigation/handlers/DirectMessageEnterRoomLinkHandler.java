/*
 * Opens a specific direct-message thread from a link for a logged-in user. The room id is parsed
 * from the last path segment, and the inbox is queued ahead of the thread on one task stack.
 * Logged-out users get CALLBACK_AFTER_LOGIN.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.dm.thread.DirectMessageThreadActivity;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;

import java.util.UUID;

public class DirectMessageEnterRoomLinkHandler extends AbstractLinkHandler implements LandingLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            // Parsing happens before any activity starts. A segment that is not a UUID string
            // makes UUID.fromString throw, so nothing opens and no result is returned.
            UUID uuid = UUID.fromString(uri.getLastPathSegment());
            createMainTaskStack(context)
                .addNextIntent(new Intent(context, DirectMessageInboxActivity.class))
                .addNextIntent(new Intent(context, DirectMessageThreadActivity.class).putExtra(DirectMessageThreadActivity.EXTRA_CHAT_ROOM_ID, uuid))
                .startActivities();

            return LinkHandleResult.HANDLED;
        }
    }
}
