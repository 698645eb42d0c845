/*
 * Callbacks through which a client's socket activity is delivered; implemented by the no-op
 * adapter, the composite fan-out and each Rx subscription's listener.
 */
package com.dalviza.melribex.websocket;

import java.nio.ByteBuffer;

interface WebSocketClientListener {
  void onOpen(MelribexWebSocketClient websocket);
  void onClose(MelribexWebSocketClient websocket, int i, String s);
  void onError(MelribexWebSocketClient websocket, Throwable throwable);
  void onTextMessage(MelribexWebSocketClient websocket, String s);
  void onBinaryMessage(MelribexWebSocketClient websocket, ByteBuffer byteBuffer);
}
