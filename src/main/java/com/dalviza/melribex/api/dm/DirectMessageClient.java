package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.websocket.MelribexWebSocketClient;
import com.dalviza.melribex.websocket.MelribexWebSocketClient$$Lambda$1;
import com.dalviza.melribex.websocket.WebSocketException;
import com.koushikdutta.async.http.AsyncHttpClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirectMessageClient {

    public final ChatRoom room;

    public final MelribexWebSocketClient socket;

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
        AsyncHttpClient.getDefaultInstance().a(socket.request, socket.protocol, MelribexWebSocketClient$$Lambda$1.lambdaFactory$(socket));
    }
}
