/*
 * Event signalling that a connect completed and the socket is set.
 */
package com.dalviza.melribex.websocket;

public class OpenEvent extends WebSocketEvent {
  public OpenEvent(MelribexWebSocketClient client) {
    super(client);
  }
}
