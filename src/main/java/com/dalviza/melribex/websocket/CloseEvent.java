/*
 * Event recording a socket close with its code and reason; the connect callback passes -1 and
 * "unknown".
 */
package com.dalviza.melribex.websocket;

public class CloseEvent extends WebSocketEvent {
  private int code;
  private String reason;

  public CloseEvent(MelribexWebSocketClient client, int code, String reason) {
    super(client);
    this.code = code;
    this.reason = reason;
  }
}
