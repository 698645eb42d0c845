/*
 * Event carrying one text message received from the socket, exposed as text.
 */
package com.dalviza.melribex.websocket;

public class TextMessageEvent extends WebSocketEvent {
  public String text;

  public TextMessageEvent(MelribexWebSocketClient client, String text) {
    super(client);
    this.text = text;
  }
}
