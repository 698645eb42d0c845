/*
 * Accepts an external direct-message invite named by the link's last path segment and, for a
 * logged-in user, opens the joined room once the request succeeds. handleLink returns HANDLED at
 * once, before the asynchronous accept finishes, so any navigation happens later from the
 * subscriber callbacks. Both callbacks build the main task stack with the inbox first; only the
 * success callback adds the thread on top.
 */
package com.dalviza.melribex.navigation.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.dm.ChatRoom;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.dm.DirectMessageApi$$Lambda$18;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.dm.thread.DirectMessageThreadActivity;
import com.dalviza.melribex.navigation.AbstractLinkHandler;
import com.dalviza.melribex.navigation.LandingLoginLinkHandler;
import com.dalviza.melribex.navigation.LinkHandleResult;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DirectMessageExternalInviteLinkHandler extends AbstractLinkHandler implements LandingLoginLinkHandler {
    @Override
    public final LinkHandleResult handleLink(Context context, Uri uri) {
        if (!AuthApi.isLoggedIn()) {
            return LinkHandleResult.CALLBACK_AFTER_LOGIN;
        } else {
            handleInvite(context, uri);
            return LinkHandleResult.HANDLED;
        }
    }

    /**
     * Matching is left entirely to the AbstractLinkHandler base class.
     */
    @Override
    public final boolean matches(Context context, Uri uri) {
        return super.matches(context, uri);
    }

    // Accepts the invite, then opens the joined room; on failure falls back to the inbox.
    private void handleInvite(final Context context, Uri uri) {
        String lastPathSegment = uri.getLastPathSegment();
        DirectMessageApi api = new DirectMessageApi(context);
        // The id is read before the request so that the doOnNext step on the emitted room receives
        // it.
        String userId = DirectMessageApi.requireUserId();
        // The request is subscribed on the io scheduler and passes through the compose, map and
        // doOnNext steps before reaching the callbacks. The success callback casts each emitted
        // value to ChatRoom.
        api.service.acceptExternalInvite(lastPathSegment).subscribeOn(Schedulers.io()).compose(AbstractApi$$Lambda$10.lambdaFactory$())
            .map(AbstractApi$$Lambda$6.create(ChatRoom.class, "room")).doOnNext(DirectMessageApi$$Lambda$18.lambdaFactory$(api, userId))
            .subscribe(new Action1<Object>() {
                public final void call(Object o) {
                    ChatRoom room = (ChatRoom) o;

                    createMainTaskStack(context)
                        .addNextIntent(new Intent(context, DirectMessageInboxActivity.class))
                        .addNextIntent(new Intent(context, DirectMessageThreadActivity.class).putExtra(DirectMessageThreadActivity.EXTRA_CHAT_ROOM_ID, room.getId()))
                        .startActivities();
                }
            }, new Action1<Throwable>() {
                // Any error, including a failed accept, still opens the inbox, so the link never
                // ends with no visible screen.
                public final void call(Throwable throwable) {
                    createMainTaskStack(context)
                        .addNextIntent(new Intent(context, DirectMessageInboxActivity.class))
                        .startActivities();
                }
            });
    }
}
