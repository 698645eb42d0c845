/*
 * Stores direct-message rooms, messages and invites in local SQLite tables through the
 * briteDatabase inherited from AbstractDao. Each row carries the viewing user's id and a few
 * lookup columns, and the object itself goes to payload_obj through
 * Daos.objectToContentValuesMapper. The three public mappers read payload_obj back into objects. A
 * single save returns true when the insert's row id is not -1. The list methods run many saves in
 * one transaction and stop at the first false. saveMessage and saveMessages call each other for
 * batches, so their transactions can nest.
 */
package com.dalviza.melribex.api.dm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.annimon.stream.Objects;
import com.dalviza.melribex.api.AbstractDao;
import com.dalviza.melribex.api.Daos;
import com.squareup.sqlbrite.BriteDatabase;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.functions.Func1;

public class DirectMessageDao extends AbstractDao {

    /**
     * Builds a ChatRoom from a cursor row's payload_obj column, the column saveRoom fills; the
     * message and invite mappers below read their own tables the same way.
     */
    public static Func1<Cursor, ChatRoom> chatRoomMapper =
            Daos.jsonColumnMapper(ChatRoom.class, "payload_obj");

    public static Func1<Cursor, DirectMessage> directMessageMapper =
            Daos.jsonColumnMapper(DirectMessage.class, "payload_obj");

    public static Func1<Cursor, ChatRoomInvite> chatRoomInviteMapper =
            Daos.jsonColumnMapper(ChatRoomInvite.class, "payload_obj");

    public DirectMessageDao(Context context) {
        super(context);
    }

    /**
     * Inserts one dm_room row. The lambda gets the room as an untyped first argument, hence the
     * casts, and adds user_id, room_id and last_activity to the values the mapper builds. The
     * room's id must be non-null.
     */
    public final boolean saveRoom(@NonNull String viewingUserId, @NonNull ChatRoom room) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(room, "room is required");
        return briteDatabase.insert("dm_room",
                Daos.objectToContentValuesMapper("payload_obj", (chatRoom, values) -> {
                    values.put("user_id", viewingUserId);
                    values.put("room_id", ((ChatRoom)chatRoom).getId().toString());
                    // last_activity falls back in order: lastActivityDate, then dateLastActive,
                    // then dateCreated. For example, a room with only dateCreated set stores that
                    // date's epoch milliseconds; with all three null the column is left out.
                    Date lastActivityDate = ((ChatRoom)chatRoom).getLastActivityDate();
                    if (lastActivityDate == null) {
                        lastActivityDate = ((ChatRoom)chatRoom).getDateLastActive();
                    }
                    if (lastActivityDate == null) {
                        lastActivityDate = ((ChatRoom)chatRoom).getDateCreated();
                    }
                    if (lastActivityDate != null) {
                        values.put("last_activity", lastActivityDate.getTime());
                    }
                    return values;
                }).call(room)) != -1L;
    }

    public final boolean replaceRooms(@NonNull String viewingUserId, @NonNull List<ChatRoom> rooms) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(rooms, "rooms is required");
        // The delete and all inserts share t. Any early false return skips t.markSuccessful(), while t.end()
        // always runs from finally.
        BriteDatabase.Transaction t = briteDatabase.newTransaction();
        try {
            // drop the user's stored rooms before saving the new ones
            Objects.requireNonNull(viewingUserId, "viewingUserId is required");
            // Only rows whose user_id matches are deleted, so other users' rooms stay. With an
            // empty rooms list, the delete alone is marked successful and true is returned.
            briteDatabase.delete("dm_room", "user_id=?", viewingUserId);
            for (ChatRoom room : rooms) {
                // saveRoom inserts inside t, so a false here ends t unmarked and, with SQLite's
                // nested transactions, the delete is rolled back together with the earlier
                // inserts.
                if (!saveRoom(viewingUserId, room)) {
                    return false;
                }
            }
            t.markSuccessful();
            return true;
        } finally {
            t.end();
        }
    }

    /**
     * Adds rooms without deleting stored ones; an empty list writes nothing and returns true. The
     * first failed save returns false with t unmarked, so earlier inserts in this call roll back.
     */
    public final boolean insertRooms(@NonNull String viewingUserId, @NonNull List<ChatRoom> rooms) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(rooms, "rooms is required");
        BriteDatabase.Transaction t = briteDatabase.newTransaction();
        try {
            for (ChatRoom room : rooms) {
                if (!saveRoom(viewingUserId, room)) {
                    return false;
                }
            }
            t.markSuccessful();
            return true;
        } finally {
            t.end();
        }
    }

    /**
     * A DirectMessageBatch is split into its room and its messages, and both are saved under one
     * transaction; any other message becomes a single dm_room_message row.
     */
    public final boolean saveMessage(@NonNull String viewingUserId, @NonNull DirectMessage message) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(message, "message is required");
        if (DirectMessageBatch.class.isInstance(message)) {
            DirectMessageBatch batch = DirectMessageBatch.class.cast(message);
            BriteDatabase.Transaction t = briteDatabase.newTransaction();
            try {
                if (!saveRoom(viewingUserId, batch.getRoom())) {
                    return false;
                }
                // saveMessages calls back into saveMessage for each entry, so a batch inside a
                // batch takes this same path with one more nested transaction.
                if (!saveMessages(viewingUserId, batch.getMessages())) {
                    return false;
                }
                t.markSuccessful();
                return true;
            } finally {
                t.end();
            }
        }
        // The message's id, roomId and date must all be non-null, since each is dereferenced;
        // sent_ts holds the date in epoch milliseconds.
        return briteDatabase.insert("dm_room_message",
                Daos.objectToContentValuesMapper("payload_obj", (chatMessage, values) -> {
                    values.put("user_id", viewingUserId);
                    values.put("message_id", ((DirectMessage)chatMessage).getId().toString());
                    values.put("room_id", ((DirectMessage)chatMessage).getRoomId().toString());
                    values.put("sent_ts", ((DirectMessage)chatMessage).getDate().getTime());
                    return values;
                }).call(message)) != -1L;
    }

    /**
     * Saves each message through saveMessage inside one transaction and stops at the first
     * failure. Being private, it is reached only from the batch branch of saveMessage.
     */
    private boolean saveMessages(@NonNull String viewingUserId, @NonNull List<DirectMessage> messages) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(messages, "messages is required");
        BriteDatabase.Transaction t = briteDatabase.newTransaction();
        try {
            for (DirectMessage message : messages) {
                if (!saveMessage(viewingUserId, message)) {
                    return false;
                }
            }
            t.markSuccessful();
            return true;
        } finally {
            t.end();
        }
    }

    /**
     * Inserts one dm_room_invite row keyed by the invite's room id. The invite's room, that room's
     * id and dateInvited must be non-null. Callers reach it through insertInvites or
     * replaceInvites.
     */
    private boolean saveInvite(@NonNull String viewingUserId, @NonNull ChatRoomInvite invite) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(invite, "invite is required");
        return briteDatabase.insert("dm_room_invite",
                Daos.objectToContentValuesMapper("payload_obj", (chatRoomInvite, values) -> {
                    values.put("user_id", viewingUserId);
                    values.put("room_id", ((ChatRoomInvite)chatRoomInvite).getRoom().getId().toString());
                    values.put("invited_ts", ((ChatRoomInvite)chatRoomInvite).getDateInvited().getTime());
                    return values;
                }).call(invite)) != -1L;
    }

    /**
     * Adds invites without clearing stored ones. It stops at the first failure, and t.markSuccessful() is then
     * skipped.
     */
    public final boolean insertInvites(@NonNull String viewingUserId, @NonNull List<ChatRoomInvite> invites) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(invites, "invites is required");
        BriteDatabase.Transaction t = briteDatabase.newTransaction();
        try {
            for (ChatRoomInvite invite : invites) {
                if (!saveInvite(viewingUserId, invite)) {
                    return false;
                }
            }
            t.markSuccessful();
            return true;
        } finally {
            t.end();
        }
    }

    /**
     * Same shape as replaceRooms: the delete and the re-inserts share one t, and any failure skips
     * t.markSuccessful().
     */
    public final boolean replaceInvites(@NonNull String viewingUserId, @NonNull List<ChatRoomInvite> invites) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(invites, "invites is required");
        BriteDatabase.Transaction t = briteDatabase.newTransaction();
        try {
            // drop the user's stored invites before saving the new ones
            Objects.requireNonNull(viewingUserId, "viewingUserId is required");
            // Only this user's invite rows are deleted; with an empty invites list, the user ends
            // with no stored invites once t commits.
            briteDatabase.delete("dm_room_invite", "user_id=?", viewingUserId);
            for (ChatRoomInvite invite : invites) {
                if (!saveInvite(viewingUserId, invite)) {
                    return false;
                }
            }
            t.markSuccessful();
            return true;
        } finally {
            t.end();
        }
    }

    /**
     * Deletes the invite rows matching both this user and this room, and returns how many rows
     * went, which is 0 when none matched.
     */
    public final int removeInvite(@NonNull String viewingUserId, @NonNull UUID roomId) {
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(roomId, "roomId is required");
        return briteDatabase.delete("dm_room_invite",
                "user_id=? and room_id=?",
                viewingUserId,
                roomId.toString());
    }

}
