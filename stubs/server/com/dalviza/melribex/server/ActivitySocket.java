/*
 * Part of the stand-in for the app's own server (see MelribexServer): the web socket of the direct
 * message rooms (subprotocol v1.dm) at ws://127.0.0.1:<port>/dm/rooms/{roomId}. A member connects
 * with its X-Melribex-AccessToken and gets a MESSAGE_BATCH of the room and its latest messages;
 * every message sent to the room then goes to each member connected to it.
 */
package com.dalviza.melribex.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

final class ActivitySocket extends WebSocketServer {
    private static final String PATH = "/dm/rooms/";

    private final Activity activity;
    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);

    /** What a connection is for: a room and one of its members. */
    private static final class Member {
        final Activity.Room room;
        final String userId;

        Member(Activity.Room room, String userId) {
            this.room = room;
            this.userId = userId;
        }
    }

    private ActivitySocket(Activity activity, Store store) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0),
                Collections.<Draft>singletonList(new Draft_6455(Collections.<IExtension>emptyList(),
                        Collections.<IProtocol>singletonList(new Protocol("v1.dm")))));
        this.activity = activity;
        this.store = store;
    }

    /** Starts a socket server on a free loopback port, once it listens. */
    static ActivitySocket start(Activity activity, Store store) {
        ActivitySocket socket = new ActivitySocket(activity, store);
        socket.setDaemon(true);
        socket.start();
        try {
            socket.started.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return socket;
    }

    /** The webSocketUri of the room. */
    String uri(Activity.Room room) {
        return "ws://127.0.0.1:" + getPort() + PATH + room.id;
    }

    /** Sends each member connected to the room what render makes for them; they have then seen the room. */
    void send(Activity.Room room, Function<Store.User, JsonNode> render) {
        for (WebSocket conn : getConnections()) {
            Member member = conn.getAttachment();
            if (member != null && member.room == room && room.members.contains(member.userId)) {
                try {
                    conn.send(json(render.apply(store.users.get(member.userId))));
                    room.lastRead.put(member.userId, room.lastActivity());
                } catch (WebsocketNotConnectedException e) {
                    // closed meanwhile: nothing to tell
                }
            }
        }
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        synchronized (store) {
            String path = conn.getResourceDescriptor();
            Activity.Room room = path.startsWith(PATH) ? activity.rooms.get(path.substring(PATH.length())) : null;
            Store.User user = store.userForToken(handshake.getFieldValue("X-Melribex-AccessToken"));
            if (room == null || user == null || !room.members.contains(user.id)) {
                conn.close(CloseFrame.POLICY_VALIDATION, "Not a member of this room");
                return;
            }
            conn.setAttachment(new Member(room, user.id));
            room.lastRead.put(user.id, room.lastActivity());
            conn.send(json(activity.batch(room, user)));
        }
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        synchronized (store) {
            Member member = conn.getAttachment();
            if (member == null) {
                return;
            }
            try {
                activity.received(member.room, store.users.get(member.userId), Reply.MAPPER.readTree(text));
            } catch (IOException e) {
                conn.close(CloseFrame.UNEXPECTED_CONDITION, "Not JSON");
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        if (conn == null) {
            started.countDown();
        }
    }

    private static String json(JsonNode node) {
        try {
            return Reply.MAPPER.writeValueAsString(node);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
