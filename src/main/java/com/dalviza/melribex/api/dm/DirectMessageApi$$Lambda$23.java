/*
 * Removes one stored message for the captured viewing user. It ignores the emitted item and
 * deletes the dm_room_message rows that match the user id and the captured message UUID in string
 * form.
 */
package com.dalviza.melribex.api.dm;

import com.annimon.stream.Objects;
import com.dalviza.melribex.api.DaoException;

import java.util.UUID;

import rx.functions.Action1;

public final class DirectMessageApi$$Lambda$23 implements Action1 {
    private final DirectMessageApi arg$1;
    private final String arg$2;
    private final UUID arg$3;

    private DirectMessageApi$$Lambda$23(DirectMessageApi directMessageApi, String viewingUserId, UUID uuid) {
        this.arg$1 = directMessageApi;
        this.arg$2 = viewingUserId;
        this.arg$3 = uuid;
    }

    public static Action1 lambdaFactory$(DirectMessageApi directMessageApi, String viewingUserId, UUID uuid) {
        return new DirectMessageApi$$Lambda$23(directMessageApi, viewingUserId, uuid);
    }

    @Override
    public final void call(Object obj) {
        // Both checks throw NullPointerException with the given text before the database is
        // touched.
        Objects.requireNonNull(this.arg$2, "viewingUserId is required");
        Objects.requireNonNull(this.arg$3, "messageId is required");
        // delete returns the number of rows removed, so zero passes and only a negative count
        // throws.
        if (this.arg$1.dao.briteDatabase.delete("dm_room_message", "user_id=? and message_id=?", this.arg$2, this.arg$3.toString()) < 0) {
            throw new DaoException("Remove message failed");
        }
    }
}
