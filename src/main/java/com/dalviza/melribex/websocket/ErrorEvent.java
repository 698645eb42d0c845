/*
 * Event wrapping a failure reported by the socket or by a connect attempt that returned no socket.
 */
package com.dalviza.melribex.websocket;

public class ErrorEvent extends WebSocketEvent {
  private Throwable error;

  public ErrorEvent(MelribexWebSocketClient client, Throwable error) {
    super(client);
    this.error = error;
  }
}
