/*
 * For each emitted ChatRoom, saves the room for the captured user id and then removes the invite
 * with the captured UUID for that user, throwing DaoException when either step fails.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.api.DaoException;

import java.util.UUID;

import rx.functions.Action1;

public final class DirectMessageApi$$Lambda$15 implements Action1 {
    private final DirectMessageApi arg$1;
    private final String arg$2;
    private final UUID arg$3;

    private DirectMessageApi$$Lambda$15(DirectMessageApi directMessageApi, String viewingUserId, UUID uuid) {
        this.arg$1 = directMessageApi;
        this.arg$2 = viewingUserId;
        this.arg$3 = uuid;
    }

    public static Action1 lambdaFactory$(DirectMessageApi directMessageApi, String viewingUserId, UUID uuid) {
        return new DirectMessageApi$$Lambda$15(directMessageApi, viewingUserId, uuid);
    }

    @Override
    public final void call(Object obj) {
        ChatRoom chatRoom = (ChatRoom) obj;
        // The invite is removed only after the room save succeeds, so a failed save leaves the
        // invite in place.
        if (!this.arg$1.dao.saveRoom(this.arg$2, chatRoom)) {
            throw new DaoException("Save room failed");
        } else if (this.arg$1.dao.removeInvite(this.arg$2, this.arg$3) < 0) {
            throw new DaoException("Remove invite failed");
        }
    }
}
