/*
 * Bridges the async HTTP client's WebSocket connect result into the client's listener fan-out. On
 * success it stores the socket, routes text, binary, close and end callbacks to the listeners,
 * then reports open; otherwise it reports the error and leaves socket empty.
 */
package com.dalviza.melribex.websocket;

import com.annimon.stream.Optional;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public final class MelribexWebSocketClientConnectCallback implements AsyncHttpClient.WebSocketConnectCallback {
  private final MelribexWebSocketClient client;

  private MelribexWebSocketClientConnectCallback(MelribexWebSocketClient client) {
    this.client = client;
  }

  public static AsyncHttpClient.WebSocketConnectCallback create(MelribexWebSocketClient client) {
    return new MelribexWebSocketClientConnectCallback(client);
  }

  @Override
  public final void onCompleted(Exception ex, WebSocket webSocket) {
    // A null socket is treated as a failed connect.
    if (webSocket != null) {
      // Set before onOpen fires, so a listener can call send from inside onOpen.
      client.socket = Optional.of(webSocket);
      webSocket.setStringCallback((String s) -> client.listeners.onTextMessage(client, s));
      webSocket.setDataCallback((DataEmitter emitter, ByteBufferList buffer) -> client.listeners.onBinaryMessage(client, buffer.getAll()));
      // Close and end are handled alike: any error is reported before the close event, and socket
      // is cleared only after the listeners have run.
      webSocket.setClosedCallback((Exception error) -> {
        if (error != null) {
          client.listeners.onError(client, error);
        }
        // No close code or reason is available here, so -1 and "unknown" are passed.
        client.listeners.onClose(client, -1, "unknown");
        client.socket = Optional.empty();
      });
      webSocket.setEndCallback((Exception error) -> {
        if (error != null) {
          client.listeners.onError(client, error);
        }
        client.listeners.onClose(client, -1, "unknown");
        client.socket = Optional.empty();
      });
      client.listeners.onOpen(client);
    } else {
      client.listeners.onError(client, ex);
      client.socket = Optional.empty();
    }
  }
}
