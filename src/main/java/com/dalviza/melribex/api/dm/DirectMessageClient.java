package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.api.melribex.RichText;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.Json;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.websocket.MelribexWebSocketClient;
import com.dalviza.melribex.websocket.MelribexWebSocketClientConnectCallback;
import com.dalviza.melribex.websocket.MelribexWebSocketEventOnSubscribe;
import com.dalviza.melribex.websocket.WebSocketException;
import com.koushikdutta.async.http.AsyncHttpClient;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import rx.Observable;

public class DirectMessageClient {

    public final ChatRoom room;

    public final MelribexWebSocketClient socket;

    /**
     * Set by disconnect(); a disconnected client is not reconnected.
     */
    private volatile boolean disconnected = false;

    /**
     * Headers are fixed at construction. The access token, app version and locale current at that
     * moment are used for the whole life of this socket.
     */
    public DirectMessageClient(ChatRoom room) {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("X-Melribex-ApiKey", Collections.singletonList("YOUR_API_KEY"));
        headers.put("X-Melribex-AccessToken", Collections.singletonList(Prefs.getFgAccessToken()));
        headers.put("X-Melribex-AppVersion", Collections.singletonList("" + Android.getVersionCode()));
        headers.put("X-Melribex-Locale", Collections.singletonList(Android.getLocale()));

        this.room = room;
        this.socket = new MelribexWebSocketClient(room.getWebSocketUri(), "v1.dm", headers);
    }

    /**
     * Throws when the socket is closed instead of reconnecting.
     */
    public final void ensureConnected() {
        if (! socket.isOpen()) {
            throw new IllegalStateException("WebSocket not connected");
        }
    }

    /**
     * Only one connect is allowed while the socket is open; a second call throws.
     */
    public final void connect() {
        if (socket.isOpen()) {
            throw new WebSocketException("Socket is open");
        }
        disconnected = false;
        AsyncHttpClient.getDefaultInstance().websocket(socket.request, socket.protocol, MelribexWebSocketClientConnectCallback.create(socket));
    }

    public final boolean isConnected() {
        return socket.isOpen();
    }

    /**
     * True while the socket is closed (dropped or never opened) and disconnect() was not called.
     */
    public final boolean needsReconnect() {
        return !disconnected && !socket.isOpen();
    }

    /**
     * Closes the socket; the client stays closed until connect() is called again.
     */
    public final void disconnect() {
        disconnected = true;
        socket.socket.ifPresent(webSocket -> webSocket.close());
    }

    /**
     * The messages of the room as the server sends them over the socket, from the moment of
     * subscription.
     */
    @SuppressWarnings("unchecked")
    public final Observable<DirectMessage> messages() {
        return Observable.create(new MelribexWebSocketEventOnSubscribe(socket))
                .compose(DirectMessageClient$$Lambda$1.lambdaFactory$());
    }

    /**
     * Sends a text message to the room; throws when the socket is not open.
     */
    public final void sendText(String text) {
        final UserTextMessage message = new UserTextMessage();
        message.setMessage(new RichText(text));
        send(message);
    }

    /**
     * Sends an emoticon (e.g. the heart) to the room; throws when the socket is not open.
     */
    public final void sendEmoticon(String value) {
        final EmoticonMessage message = new EmoticonMessage();
        message.setValue(value);
        send(message);
    }

    /**
     * Sends the message as the JSON the server sends messages in, with a new id, the room and the
     * current time, from the current user.
     */
    private void send(UserMessage message) {
        message.setId(UUID.randomUUID());
        message.setRoomId(room.getId());
        message.setDate(new Date());
        message.setUser(AuthApi.getCurrentUser());
        socket.send(Json.toJson(message));
    }
}
