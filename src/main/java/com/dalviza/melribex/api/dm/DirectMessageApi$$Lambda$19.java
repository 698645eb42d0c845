/*
 * Saves each emitted DirectMessage for the captured viewing user through dao.saveMessage and turns
 * a false result into a DaoException.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.api.DaoException;

import rx.functions.Action1;

public final class DirectMessageApi$$Lambda$19 implements Action1 {
    private final DirectMessageApi arg$1;
    private final String arg$2;

    private DirectMessageApi$$Lambda$19(DirectMessageApi directMessageApi, String viewingUserId) {
        this.arg$1 = directMessageApi;
        this.arg$2 = viewingUserId;
    }

    public static Action1 lambdaFactory$(DirectMessageApi directMessageApi, String viewingUserId) {
        return new DirectMessageApi$$Lambda$19(directMessageApi, viewingUserId);
    }

    @Override
    public final void call(Object message) {
        // Its exception text differs from the room-saving steps, so a failed message save can be
        // told apart from a failed room save.
        if (!this.arg$1.dao.saveMessage(this.arg$2, (DirectMessage) message)) {
            throw new DaoException("Save melribex message failed");
        }
    }
}
