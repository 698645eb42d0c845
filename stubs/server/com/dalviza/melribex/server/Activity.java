/*
 * Part of the stand-in for the app's own server (see MelribexServer): notifications and the badge, direct messages and their web socket, app versions, parameters, push tokens.
 */
package com.dalviza.melribex.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Activity {
    /** How many of a room's latest messages the socket sends on connect. */
    private static final int RECENT = 50;

    private final Store store;
    /** By user id: when the user last fetched the first page of notifications, and the lastViewed it answered. */
    private final Map<String, Date> seen = new HashMap<>();
    private final Map<String, Date> lastViewed = new HashMap<>();
    /** Push tokens by user id, or by access token for a device session. */
    private final Map<String, String> pushTokens = new HashMap<>();
    /** Direct message rooms by id, oldest first. */
    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** The rooms' web socket server, started when a room is first shown. */
    private ActivitySocket socket;

    Activity(Store store) {
        this.store = store;
    }

    /** A direct message room: its members, the users invited to it and its messages, oldest first. */
    static final class Room {
        final String id = UUID.randomUUID().toString();
        /** The last path segment of the room's external invite link. */
        final String inviteKey = UUID.randomUUID().toString();
        final Date dateCreated;
        /** The name a member gave it, or null: then it is named after the people in it. */
        String name;
        final Set<String> members = new LinkedHashSet<>();
        /** Invited user id → the invite. */
        final Map<String, Invite> invited = new LinkedHashMap<>();
        /** Display names of the contacts invited from outside the app. */
        final List<String> invitedExternal = new ArrayList<>();
        /** Ids of the members that turned its notifications off. */
        final Set<String> muted = new LinkedHashSet<>();
        /** By user id: the date of the latest message that member has seen. */
        final Map<String, Date> lastRead = new HashMap<>();
        final List<Message> messages = new ArrayList<>();

        Room(Date dateCreated) {
            this.dateCreated = dateCreated;
        }

        Date lastActivity() {
            return messages.isEmpty() ? dateCreated : messages.get(messages.size() - 1).date;
        }
    }

    static final class Invite {
        final String invitedBy;
        final Date date;

        Invite(String invitedBy, Date date) {
            this.invitedBy = invitedBy;
            this.date = date;
        }
    }

    /** A message a user sent to a room: USER_MESSAGE (text), EMOTICON (value) or a shared post (MELRIBEX). */
    static final class Message {
        final String id;
        final String type;
        final String userId;
        final Date date;
        final String content;

        Message(String id, String type, String userId, Date date, String content) {
            this.id = id;
            this.type = type;
            this.userId = userId;
            this.date = date;
            this.content = content;
        }
    }

    void routes(Router router) {
        router.on("GET", "/v2/users/self/activity/notifications", this::notifications);
        router.on("GET", "/v2/users/self/activity/notifications/unread_count", this::unreadCount);
        router.on("POST", "/v2/devices/push-token", this::pushToken);
        JsonNode catalog = store.catalog.path("activity");
        router.on("GET", "/v2/devices/app-versions", call -> Reply.ok(catalog.path("appVersions")));
        router.on("GET", "/v2/bytedance/parameters", call -> Reply.ok(catalog.path("parameters")));
        router.on("GET", "/v2/dm/rooms", this::rooms);
        router.on("GET", "/v2/dm/invites", this::invites);
        router.on("POST", "/v2/dm/rooms", this::createRoom);
        router.on("GET", "/v2/dm/rooms/{roomId}", call -> roomReply(member(call), call.user()));
        router.on("PUT", "/v2/dm/rooms/{roomId}", this::rename);
        router.on("DELETE", "/v2/dm/rooms/{roomId}", this::leave);
        router.on("PUT", "/v2/dm/rooms/{roomId}/invites", this::invite);
        router.on("POST", "/v2/dm/rooms/{roomId}/" + Store.P, this::sharePost);
        router.on("DELETE", "/v2/dm/rooms/{roomId}/messages/{messageId}", this::deleteMessage);
        router.on("PUT", "/v2/dm/rooms/{roomId}/notifications", call -> mute(call, false));
        router.on("DELETE", "/v2/dm/rooms/{roomId}/notifications", call -> mute(call, true));
        router.on("POST", "/v2/dm/invites/external", this::acceptExternal);
        router.on("POST", "/v2/dm/invites/{roomId}", call -> answerInvite(call, true));
        router.on("DELETE", "/v2/dm/invites/{roomId}", call -> answerInvite(call, false));
    }

    /**
     * L1: the user's notifications, newest first; data.lastViewed is when the user last fetched
     * the first page before this one, and fetching the first page marks them all seen.
     */
    private Reply notifications(Call call) {
        Store.User user = call.user();
        if (call.query("afterCursor") == null) {
            lastViewed.put(user.id, seen.getOrDefault(user.id, new Date(0)));
            seen.put(user.id, store.now());
        }
        List<Store.Notification> list = shownNotifications(user);
        Collections.reverse(list);
        ObjectNode data = store.page(call, "activities", list, n -> n.id, n -> notification(n, user), 20);
        data.put("lastViewed", Store.date(lastViewed.getOrDefault(user.id, new Date(0))));
        return Reply.ok(data);
    }

    /** L2: the notifications the user has not seen yet, by kind. */
    private Reply unreadCount(Call call) {
        Store.User user = call.user();
        Date since = seen.getOrDefault(user.id, new Date(0));
        int likes = 0;
        int comments = 0;
        int follows = 0;
        for (Store.Notification n : shownNotifications(user)) {
            if (n.dateCreated.after(since)) {
                likes += n.activityType.endsWith("LikedActivity") ? 1 : 0;
                comments += "MelribexCommentedActivity".equals(n.activityType)
                        || "CommentMentionedActivity".equals(n.activityType) ? 1 : 0;
                follows += "UserFollowedActivity".equals(n.activityType) ? 1 : 0;
            }
        }
        ObjectNode counts = Reply.object();
        counts.put("likes", likes);
        counts.put("comments", comments);
        counts.put("follows", follows);
        return Reply.ok("activityCounts", counts);
    }

    /** The user's notifications whose actor, post and comment are still there for the user to see. */
    private List<Store.Notification> shownNotifications(Store.User user) {
        List<Store.Notification> list = new ArrayList<>();
        for (Store.Notification n : store.notifications) {
            Store.Post post = n.postId == null ? null : store.posts.get(n.postId);
            if (user.id.equals(n.recipientId) && store.users.containsKey(n.actorId)
                    && (n.postId == null || (post != null && store.canSee(post, user)))
                    && (n.commentId == null || (post != null && post.comment(n.commentId) != null))) {
                list.add(n);
            }
        }
        return list;
    }

    /** A notification as NotificationActivity binds it: the actor is user (and follower for a follow). */
    private ObjectNode notification(Store.Notification n, Store.User viewer) {
        ObjectNode json = Reply.object();
        json.put("id", n.id);
        json.put("activityType", n.activityType);
        json.put("dateCreated", Store.date(n.dateCreated));
        ObjectNode actor = store.user(store.users.get(n.actorId), viewer);
        json.set("user", actor);
        if ("UserFollowedActivity".equals(n.activityType)) {
            json.set("follower", actor);
        }
        if (n.postId != null) {
            Store.Post post = store.posts.get(n.postId);
            json.set("melribex", store.post(post, viewer));
            if (n.commentId != null) {
                json.set("comment", store.comment(post.comment(n.commentId), viewer));
            }
        }
        return json;
    }

    /** A2: keeps the push token of the session's user, or of its device when no one is signed in. */
    private Reply pushToken(Call call) {
        String token = call.token();
        if (token == null || !store.sessions.containsKey(token)) {
            throw Reply.fail(403, "AUTHENTICATION_REQUIRED", "No session");
        }
        Store.User user = call.viewer();
        pushTokens.put(user != null ? user.id : token, call.form("pushToken"));
        return Reply.ok();
    }

    /** M1: the rooms the user is a member of, latest activity first. */
    private Reply rooms(Call call) {
        Store.User user = call.user();
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.contains(user.id)) {
                list.add(room);
            }
        }
        list.sort(Comparator.comparing(Room::lastActivity).reversed());
        return Reply.ok(store.page(call, "rooms", list, room -> room.id, room -> room(room, user), 20));
    }

    /** M2: the rooms the user is invited to, newest invite first. */
    private Reply invites(Call call) {
        Store.User user = call.user();
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.invited.containsKey(user.id)) {
                list.add(room);
            }
        }
        list.sort(Comparator.comparing((Room room) -> room.invited.get(user.id).date).reversed());
        return Reply.ok(store.page(call, "invites", list, room -> room.id, room -> {
            Invite invite = room.invited.get(user.id);
            ObjectNode json = Reply.object();
            json.set("room", room(room, user));
            json.set("invitedByUser", store.user(store.users.get(invite.invitedBy), user));
            json.put("dateInvited", Store.date(invite.date));
            json.set("user", store.user(user, user));
            return json;
        }, 20));
    }

    /** M4: a room of the user and the given users, naming the contacts invited from outside. */
    private Reply createRoom(Call call) {
        Store.User user = call.user();
        Room room = new Room(store.now());
        room.members.add(user.id);
        for (String userId : call.forms("userIds")) {
            room.members.add(store.user(userId).id);
        }
        room.invitedExternal.addAll(call.forms("invitedExternal"));
        rooms.put(room.id, room);
        return roomReply(room, user);
    }

    /** M5: names the room; no name gives it back the names of the people in it. */
    private Reply rename(Call call) {
        Room room = member(call);
        String name = call.form("name");
        room.name = name == null || name.trim().isEmpty() ? null : name.trim();
        return roomReply(room, call.user());
    }

    /** M6: the user leaves the room. */
    private Reply leave(Call call) {
        Room room = member(call);
        String userId = call.user().id;
        room.members.remove(userId);
        room.muted.remove(userId);
        room.lastRead.remove(userId);
        return Reply.ok();
    }

    /** M7: invites the given users who are not in the room yet. */
    private Reply invite(Call call) {
        Room room = member(call);
        Store.User user = call.user();
        for (String userId : call.forms("userIds")) {
            String id = store.user(userId).id;
            if (!room.members.contains(id) && !room.invited.containsKey(id)) {
                room.invited.put(id, new Invite(user.id, store.now()));
            }
        }
        return roomReply(room, user);
    }

    /** M8: shares a post the user can see to the room. */
    private Reply sharePost(Call call) {
        Room room = member(call);
        Store.User user = call.user();
        Store.Post post = store.post(call.form("melribexId"));
        if (!store.canSee(post, user)) {
            throw Reply.fail(404, "NOT_FOUND", "No post " + post.id);
        }
        Message message = add(room, null, "MELRIBEX", user.id, post.id);
        return Reply.ok("message", message(room, message, user));
    }

    /** M9: the sender deletes one of their messages; the room's sockets are told. */
    private Reply deleteMessage(Call call) {
        Room room = member(call);
        Message message = null;
        for (Message each : room.messages) {
            if (each.id.equals(call.var("messageId"))) {
                message = each;
            }
        }
        if (message == null) {
            throw Reply.fail(404, "NOT_FOUND", "No message " + call.var("messageId"));
        }
        if (!message.userId.equals(call.user().id)) {
            throw Reply.fail(403, "FORBIDDEN", "Not your message");
        }
        room.messages.remove(message);
        ObjectNode deleted = Reply.object();
        deleted.put("id", UUID.randomUUID().toString());
        deleted.put("type", "MESSAGE_DELETED");
        deleted.put("roomId", room.id);
        deleted.put("date", Store.date(store.now()));
        deleted.put("deletedMessageId", message.id);
        if (socket != null) {
            socket.send(room, viewer -> deleted);
        }
        return Reply.ok();
    }

    /** M10, M11: turns the room's notifications on or off for the user. */
    private Reply mute(Call call, boolean mute) {
        Room room = member(call);
        Store.User user = call.user();
        if (mute) {
            room.muted.add(user.id);
        } else {
            room.muted.remove(user.id);
        }
        return roomReply(room, user);
    }

    /** M12, M13: the invited user joins the room or declines. */
    private Reply answerInvite(Call call, boolean accept) {
        Store.User user = call.user();
        Room room = rooms.get(call.var("roomId"));
        if (room == null || room.invited.remove(user.id) == null) {
            throw Reply.fail(404, "NOT_FOUND", "No invite to room " + call.var("roomId"));
        }
        if (accept) {
            room.members.add(user.id);
        }
        return Reply.ok();
    }

    /** M14: the user joins the room whose external invite link names this key. */
    private Reply acceptExternal(Call call) {
        Store.User user = call.user();
        for (Room room : rooms.values()) {
            if (room.inviteKey.equals(call.form("inviteKey"))) {
                room.invited.remove(user.id);
                room.members.add(user.id);
                return roomReply(room, user);
            }
        }
        throw Reply.fail(404, "NOT_FOUND", "No room for invite " + call.form("inviteKey"));
    }

    /** The room of the path, of which the user is a member; else 404 or 403. */
    private Room member(Call call) {
        Store.User user = call.user();
        Room room = rooms.get(call.var("roomId"));
        if (room == null) {
            throw Reply.fail(404, "NOT_FOUND", "No room " + call.var("roomId"));
        }
        if (!room.members.contains(user.id)) {
            throw Reply.fail(403, "NOT_A_MEMBER", "Not a member of room " + room.id);
        }
        return room;
    }

    private Reply roomReply(Room room, Store.User viewer) {
        return Reply.ok("room", room(room, viewer));
    }

    /**
     * Stores a message the user sent to the room (id: the sender's, when it is a new UUID) and
     * sends it to every member connected to the room.
     */
    Message add(Room room, String id, String type, String userId, String content) {
        boolean fresh = id != null && id.matches("[0-9a-fA-F-]{36}");
        for (Message each : room.messages) {
            fresh &= !each.id.equals(id);
        }
        Message message = new Message(fresh ? id : UUID.randomUUID().toString(), type, userId, store.now(), content);
        room.messages.add(message);
        if (socket != null) {
            socket.send(room, viewer -> message(room, message, viewer));
        }
        return message;
    }

    /** The room as its member (or invited user) sees it. */
    ObjectNode room(Room room, Store.User viewer) {
        ObjectNode json = Reply.object();
        json.put("id", room.id);
        List<String> names = new ArrayList<>();
        ArrayNode members = json.putArray("members");
        for (String userId : room.members) {
            Store.User member = store.users.get(userId);
            members.add(store.user(member, viewer));
            if (!userId.equals(viewer.id)) {
                names.add(displayName(member));
            }
        }
        names.addAll(room.invitedExternal);
        ArrayNode invited = json.putArray("invited");
        for (String userId : room.invited.keySet()) {
            invited.add(store.user(store.users.get(userId), viewer));
        }
        json.put("name", room.name != null ? room.name
                : names.isEmpty() ? displayName(viewer) : String.join(", ", names));
        json.put("namedByUser", room.name != null);
        json.put("webSocketUri", socket().uri(room));
        json.put("shareDeeplinkUri", "melribex://dm/invites/" + room.inviteKey);
        json.put("dateCreated", Store.date(room.dateCreated));
        json.put("dateLastActive", Store.date(room.lastActivity()));
        json.put("lastActivityDate", Store.date(room.lastActivity()));
        json.put("notificationsEnabled", !room.muted.contains(viewer.id));
        Date read = room.lastRead.getOrDefault(viewer.id, new Date(0));
        boolean unread = false;
        for (Message message : room.messages) {
            unread |= message.date.after(read) && !message.userId.equals(viewer.id);
        }
        json.put("hasNewMessages", unread);
        json.set("latestMessage", room.messages.isEmpty() ? null
                : message(room, room.messages.get(room.messages.size() - 1), viewer));
        return json;
    }

    private static String displayName(Store.User user) {
        return user.name != null && !user.name.isEmpty() ? user.name : user.username;
    }

    /** A message as the viewer sees it; a shared post the viewer can no longer see is marked deleted. */
    ObjectNode message(Room room, Message message, Store.User viewer) {
        ObjectNode json = Reply.object();
        json.put("id", message.id);
        json.put("type", message.type);
        json.put("roomId", room.id);
        json.put("date", Store.date(message.date));
        json.set("user", store.user(store.users.get(message.userId), viewer));
        if ("USER_MESSAGE".equals(message.type)) {
            json.set("message", Store.richText(message.content));
        } else if ("EMOTICON".equals(message.type)) {
            json.put("value", message.content);
        } else {
            Store.Post post = store.posts.get(message.content);
            boolean visible = post != null && store.canSee(post, viewer);
            json.set("melribex", visible ? store.post(post, viewer) : null);
            json.put("melribexDeleted", !visible);
        }
        return json;
    }

    /** The MESSAGE_BATCH a member's socket gets on connect: the room and its latest messages. */
    ObjectNode batch(Room room, Store.User viewer) {
        ObjectNode json = Reply.object();
        json.put("id", UUID.randomUUID().toString());
        json.put("type", "MESSAGE_BATCH");
        json.put("roomId", room.id);
        json.put("date", Store.date(store.now()));
        json.set("room", room(room, viewer));
        ArrayNode messages = json.putArray("messages");
        int size = room.messages.size();
        for (Message message : room.messages.subList(Math.max(0, size - RECENT), size)) {
            messages.add(message(room, message, viewer));
        }
        return json;
    }

    /** Reads a frame the app sent over a room's socket (USER_MESSAGE or EMOTICON) and adds it. */
    void received(Room room, Store.User user, JsonNode frame) {
        String type = frame.path("type").asText();
        String content = "USER_MESSAGE".equals(type) ? frame.path("message").path("text").asText("")
                : "EMOTICON".equals(type) ? frame.path("value").asText("") : "";
        if (room.members.contains(user.id) && !content.isEmpty()) {
            add(room, frame.path("id").asText(null), type, user.id, content);
        }
    }

    private ActivitySocket socket() {
        if (socket == null) {
            socket = ActivitySocket.start(this, store);
            store.closers.add(socket::close);
        }
        return socket;
    }
}
