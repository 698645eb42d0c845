/*
 * Holds the HTTP upgrade request for a WebSocket URL and, once connected, the live socket used to
 * send text. The connect callback sets and clears socket, and listeners fans socket events out to
 * subscribers.
 */
package com.dalviza.melribex.websocket;

import android.net.Uri;

import com.annimon.stream.Optional;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;

import java.util.List;
import java.util.Map;

public class MelribexWebSocketClient {
  public final String protocol;
  public final AsyncHttpGet request;
  /**
   * Empty until a connect succeeds, and emptied again after close, end or a failed connect.
   */
  public Optional<WebSocket> socket = Optional.empty();

  private final Uri uri;
  final CompositeWebSocketClientListener listeners = new CompositeWebSocketClientListener();

  public MelribexWebSocketClient(String url, String protocol, Map<String, List<String>> headers) throws WebSocketException {
    this.protocol = protocol;
    this.uri = Uri.parse(url);
    this.request = new AsyncHttpGet(url.replace("wss://", "https://").replace("ws://", "http://"));
    // Each value is added separately, so a key with two values yields two header lines.
    for (Map.Entry<String, List<String>> headerEntry : headers.entrySet()) {
      for (String value : headerEntry.getValue()) {
        this.request.getHeaders().add(headerEntry.getKey(), value);
      }
    }
  }

  public final boolean isOpen() {
    // False while no socket is set.
    return socket.map(s -> s.isOpen()).orElse(false);
  }

  public final void send(String message) throws WebSocketException {
    if (!isOpen()) {
      throw new WebSocketException("Socket not open");
    }
    socket.get().send(message);
  }
}
