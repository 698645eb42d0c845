/*
 * Does nothing on every callback, so a subclass overrides only the events it needs; the composite
 * extends it and overrides all of them.
 */
package com.dalviza.melribex.websocket;

import java.nio.ByteBuffer;

public class WebSocketClientListenerAdapter implements WebSocketClientListener {
  @Override
  public void onOpen(MelribexWebSocketClient websocket) {

  }

  @Override
  public void onClose(MelribexWebSocketClient websocket, int i, String s) {

  }

  @Override
  public void onError(MelribexWebSocketClient websocket, Throwable throwable) {

  }

  @Override
  public void onTextMessage(MelribexWebSocketClient websocket, String s) {

  }

  @Override
  public void onBinaryMessage(MelribexWebSocketClient websocket, ByteBuffer byteBuffer) {

  }
}
