/*
 * Keeps a viewing user's direct-message data in step between the remote DirectMessageService and a
 * local sqlbrite database. Each server method captures the user id from requireUserId when it is
 * called, runs the request on the io scheduler and passes it through checkResponse. It then
 * unwraps the room or page, and rooms are written through dao in a doOnNext, so a failed write
 * ends the stream with DaoException. The observe methods return live queries filtered by user_id.
 * Fetched pages are stored only when the caller passes them to a save method.
 */
package com.dalviza.melribex.api.dm;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.annimon.stream.Objects;
import com.dalviza.melribex.api.AbstractApi;
import com.dalviza.melribex.api.ApiResponse;
import com.dalviza.melribex.api.ApiServices;
import com.dalviza.melribex.api.DaoException;
import com.dalviza.melribex.api.Page;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.db.CursorListAdapter;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.websocket.TextMessageEvent;
import com.squareup.sqlbrite.QueryObservable;

import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Direct message API.
 * <p/>
 * Loads chat rooms and invites from the server and keeps them in the local database.
 */
public class DirectMessageApi extends AbstractApi {

    /**
     * Used by the Branch short-link request and by the error transformer applied to fetched pages.
     */
    Context context;

    /**
     * Read directly by other classes in this package, which reach service and dao through a
     * captured DirectMessageApi.
     */
    public DirectMessageService service;

    public DirectMessageDao dao;

    private PaginatedData<ChatRoom> rooms;

    private PaginatedData<ChatRoomInvite> invites;

    public DirectMessageApi(Context context) {
        this.context = context;
        this.service = ApiServices.getService(DirectMessageService.class);
        this.dao = new DirectMessageDao(context);
        // Both paginated holders map cursor rows with the same mappers the dao exposes for room
        // and invite rows.
        this.rooms = new PaginatedData<>(new CursorListAdapter<>(DirectMessageDao.chatRoomMapper));
        this.invites = new PaginatedData<>(new CursorListAdapter<>(DirectMessageDao.chatRoomInviteMapper));
    }

    /**
     * Merges two sources into one stream: the stored row for this user and room, which re-emits on
     * each dm_room change, and a server fetch that is saved before it is emitted. An error from
     * either source, including a failed save, ends the merged stream.
     */
    @NonNull
    @SuppressWarnings("resource")
    public final Observable<ChatRoom> observeRoom(@NonNull UUID roomId) {
        // The user id is read when the method is called, not on subscribe, and a null id or roomId
        // throws here at once instead of arriving as onError.
        final String viewingUserId = requireUserId();
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(roomId, "roomId is required");
        return Observable.merge(
            dao.briteDatabase.createQuery("dm_room", "select * from dm_room    where user_id=?    and room_id=? ",
                    new String[]{viewingUserId, roomId.toString()})
                    .mapToOne(DirectMessageDao.chatRoomMapper)
                    .subscribeOn(Schedulers.io()),
            service.getRoom(roomId)
                    .subscribeOn(Schedulers.io())
                    .compose(checkResponse())
                    .map(extract(ChatRoom.class, "room"))
                    .doOnNext(room -> {
                        // Throwing inside doOnNext turns the failed save into onError for the
                        // subscriber.
                        if (!dao.saveRoom(viewingUserId, room)) {
                            throw new DaoException("Save room failed");
                        }
                    })
        );
    }

    /**
     * Live list of this user's invites with the newest invited_ts first; it runs the query again
     * after writes to dm_room_invite.
     */
    @NonNull
    public final QueryObservable observeRoomInvites() {
        final String viewingUserId = requireUserId();
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        return dao.briteDatabase.createQuery("dm_room_invite",
                "select * from dm_room_invite    where user_id=?    order by invited_ts desc ",
                new String[]{viewingUserId});
    }

    /**
     * Fetches one page of invites starting at token and converts the response with toPage under
     * the "invites" key; it stores nothing, so pair it with saveInvites.
     */
    @NonNull
    public final Observable<Page<List<ChatRoomInvite>>> fetchInvites(@Nullable String token) {
        return service.getInvites(token, null)
                .subscribeOn(Schedulers.io())
                .compose(RxErrors.<ApiResponse>errorTransformer(context))
                .compose(checkResponse())
                .map(toPage(ChatRoomInvite.class, "invites"));
    }

    /**
     * Unlike the observe methods, it does not null-check the user id before handing the page data
     * to dao.replaceInvites, and it returns whatever the dao returns.
     */
    public final boolean saveInvites(@NonNull Page<List<ChatRoomInvite>> page) {
        final String viewingUserId = requireUserId();
        List<ChatRoomInvite> rooms = page.data;
        return (dao.replaceInvites(viewingUserId, rooms));
    }

    /**
     * Rooms with the same last_activity fall back to created_ts, newest first, so two rooms last
     * active at the same moment are ordered by which was created later.
     */
    @NonNull
    @SuppressWarnings("resource")
    public final QueryObservable observeRooms() {
        final String viewingUserId = requireUserId();
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        return dao.briteDatabase.createQuery("dm_room",
                "select * from dm_room    where user_id=?    order by last_activity desc, created_ts desc ",
                new String[]{viewingUserId});
    }

    /**
     * Same pipeline as fetchInvites but reads the "rooms" key; errors raised by checkResponse
     * arise downstream of errorTransformer and so do not pass through it.
     */
    @NonNull
    public final Observable<Page<List<ChatRoom>>> fetchRooms(@Nullable String token) {
        return service.getRooms(token, null)
                .subscribeOn(Schedulers.io())
                .compose(RxErrors.<ApiResponse>errorTransformer(context))
                .compose(checkResponse())
                .map(toPage(ChatRoom.class, "rooms"));
    }

    /**
     * Stores the page through dao.replaceRooms, whereas saveNextPage and saveUpdatedPage go
     * through dao.insertRooms.
     */
    public final boolean saveRooms(@NonNull Page<List<ChatRoom>> page) {
        final String viewingUserId = requireUserId();
        List<ChatRoom> rooms = page.data;
        return (dao.replaceRooms(viewingUserId, rooms));
    }

    /**
     * Adds the rooms of a later page to the stored rooms.
     */
    public final boolean saveNextPage(@NonNull Page<List<ChatRoom>> page) {
        return dao.insertRooms(requireUserId(), page.data);
    }

    /**
     * Stores the rooms of a page fetched again (updated rooms) over the stored ones, keeping the
     * others.
     */
    public final boolean saveUpdatedPage(@NonNull Page<List<ChatRoom>> page) {
        return dao.insertRooms(requireUserId(), page.data);
    }

    public final boolean removeRooms(@NonNull Page<List<ChatRoom>> page) {
        final String viewingUserId = requireUserId();
        List<ChatRoom> rooms = page.data;
        return (dao.insertRooms(viewingUserId, rooms));
    }

    /**
     * Leaves the room on the server first and only then deletes the local row. The delete count
     * becomes the emitted Boolean, so if the room had no stored row the result is false and then
     * DaoException.
     */
    @NonNull
    public final Observable<Boolean> leaveRoom(@NonNull UUID roomId) {
        final String viewingUserId = requireUserId();
        return service.leaveRoom(roomId)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(response -> {
                    // These checks run when the response arrives, so a null id surfaces as onError
                    // rather than at call time.
                    Objects.requireNonNull(viewingUserId, "viewingUserId is required");
                    Objects.requireNonNull(roomId, "roomId is required");
                    return dao.briteDatabase.delete("dm_room", "user_id=? and room_id=?", viewingUserId, roomId.toString()) > 0;
                })
                .doOnNext(rs -> {
                    if (!rs) {
                        throw new DaoException("Remove room failed");
                    }
                });
    }

    /**
     * Sends the notification change and stores the room the server returns, so live dm_room
     * queries can reflect the new setting.
     */
    @NonNull
    public final Observable<ChatRoom> disableNotifications(@NonNull UUID roomId) {
        final String viewingUserId = requireUserId();
        return service.disableNotifications(roomId)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(extract(ChatRoom.class, "room"))
                .doOnNext(room -> {
                    if (!dao.saveRoom(viewingUserId, room)) {
                        throw new DaoException("Save room failed");
                    }
                });
    }

    /**
     * Mirror of disableNotifications with the opposite server call; the same save-or-throw step
     * follows.
     */
    @NonNull
    public final Observable<ChatRoom> enableNotifications(@NonNull UUID roomId) {
        final String viewingUserId = requireUserId();
        return service.enableNotifications(roomId)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(extract(ChatRoom.class, "room"))
                .doOnNext(room -> {
                    if (!dao.saveRoom(viewingUserId, room)) {
                        throw new DaoException("Save room failed");
                    }
                });
    }

    /**
     * Fetches the room from the server and saves it for the viewing user before emitting it.
     */
    @NonNull
    public final Observable<ChatRoom> getRoom(@NonNull UUID roomId) {
        // The user id is captured now, so the fetched room is saved under the user who made the
        // call.
        final String viewingUserId = requireUserId();
        return service.getRoom(roomId)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .map(extract(ChatRoom.class, "room"))
                .doOnNext(DirectMessageApi$$Lambda$18.lambdaFactory$(this, viewingUserId));
    }

    /**
     * Renames the room (a name that trims to nothing clears it) and saves the room the server
     * returns.
     */
    @NonNull
    public final Observable<ChatRoom> renameRoom(@NonNull UUID roomId, @Nullable String name) {
        final String viewingUserId = requireUserId();
        // In RxJava 1, Observable.just accepts a null name; the trimmed value feeds the flatMap,
        // which subscribes the request on the io scheduler.
        return Observable.just(name)
                .map(Strings::trimToNull)
                .flatMap(trimmed -> service.setRoomName(roomId, trimmed).subscribeOn(Schedulers.io()))
                .compose(checkResponse())
                .map(extract(ChatRoom.class, "room"))
                .doOnNext(DirectMessageApi$$Lambda$18.lambdaFactory$(this, viewingUserId));
    }

    /**
     * The stored messages of the room for the viewing user, newest first; emits again on every
     * change of dm_room_message.
     */
    @NonNull
    public final QueryObservable observeMessages(@NonNull UUID roomId) {
        final String viewingUserId = requireUserId();
        Objects.requireNonNull(viewingUserId, "viewingUserId is required");
        Objects.requireNonNull(roomId, "roomId is required");
        return dao.briteDatabase.createQuery("dm_room_message",
                "select * from dm_room_message    where user_id=?    and room_id=?    order by sent_ts desc ",
                new String[]{viewingUserId, roomId.toString()});
    }

    /**
     * Stores a message received for the viewing user (a batch stores its room and messages).
     */
    public final boolean saveMessage(@NonNull DirectMessage message) {
        return dao.saveMessage(requireUserId(), message);
    }

    /**
     * Deletes the message on the server, then from the local store; emits a single null.
     */
    @NonNull
    public final Observable<Void> deleteMessage(@NonNull UUID roomId, @NonNull UUID messageId) {
        final String viewingUserId = requireUserId();
        return service.deleteMessage(roomId, messageId)
                .subscribeOn(Schedulers.io())
                .compose(checkResponse())
                .doOnNext(response -> {
                    Objects.requireNonNull(viewingUserId, "viewingUserId is required");
                    // A message already absent locally is not an error.
                    if (dao.briteDatabase.delete("dm_room_message", "user_id=? and message_id=?", viewingUserId, messageId.toString()) < 0) {
                        throw new DaoException("Remove message failed");
                    }
                })
                .map(response -> (Void) null);
    }

    // Turns the text events of a web socket stream into the direct messages they carry.
    static Observable toDirectMessages(Observable observable) {
        // ofType drops non-text events before the text is extracted; each text is then logged and
        // parsed as a DirectMessage.
        return observable.ofType(TextMessageEvent.class)
                .map(DirectMessageApi$$Lambda$24.lambdaFactory$())
                .doOnNext(DirectMessageApi$$Lambda$25.lambdaFactory$())
                .map(Json.parseFunc(DirectMessage.class));
    }
}
