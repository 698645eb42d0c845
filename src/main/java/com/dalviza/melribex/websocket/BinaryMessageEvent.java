/*
 * Event carrying the payload buffer of one binary message, as the socket handed it over, for Rx
 * subscribers.
 */
package com.dalviza.melribex.websocket;

import java.nio.ByteBuffer;

public class BinaryMessageEvent extends WebSocketEvent {
  private ByteBuffer buffer;

  public BinaryMessageEvent(MelribexWebSocketClient client, ByteBuffer buffer) {
    super(client);
    this.buffer = buffer;
  }
}
