/*
 * Base of the events emitted to Rx subscribers, each tied to its client.
 */
package com.dalviza.melribex.websocket;

public abstract class WebSocketEvent {
  private MelribexWebSocketClient client;

  protected WebSocketEvent(MelribexWebSocketClient client) {
    this.client = client;
  }
}
