/*
 * Save step for a room stream: each emitted ChatRoom is stored for the captured viewing user
 * through dao.saveRoom. A false result becomes DaoException "Save room failed", so the failure
 * surfaces as an error instead of a skipped save.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.api.DaoException;

import rx.functions.Action1;

public final class DirectMessageApi$$Lambda$6 implements Action1 {
    private final DirectMessageApi arg$1;
    private final String arg$2;

    private DirectMessageApi$$Lambda$6(DirectMessageApi directMessageApi, String viewingUserId) {
        this.arg$1 = directMessageApi;
        this.arg$2 = viewingUserId;
    }

    public static Action1 lambdaFactory$(DirectMessageApi directMessageApi, String viewingUserId) {
        return new DirectMessageApi$$Lambda$6(directMessageApi, viewingUserId);
    }

    @Override
    public final void call(Object room) {
        if (!this.arg$1.dao.saveRoom(this.arg$2, (ChatRoom) room)) {
            throw new DaoException("Save room failed");
        }
    }
}
