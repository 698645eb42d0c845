/*
 * Fans each socket callback out to every registered listener, so several Rx subscriptions can
 * watch one client at once. MelribexWebSocketEventOnSubscribe adds and removes listeners directly,
 * locking the same list that dispatch locks.
 */
package com.dalviza.melribex.websocket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class CompositeWebSocketClientListener extends WebSocketClientListenerAdapter {
  /**
   * Guarded by its own monitor, and package-visible so each subscription can add and remove its
   * listener.
   */
  final List<WebSocketClientListener> listeners = new ArrayList<>();

  // Iterates over a copy so a listener may change the list while being notified
  private void dispatch(Action1<WebSocketClientListener> action1) {
    // Holding the lock during the callbacks means an unsubscribe on another thread waits until the
    // current dispatch finishes.
    synchronized (this.listeners) {
      WebSocketClientListener[] __listeners = this.listeners.toArray(new WebSocketClientListener[0]);
      for (WebSocketClientListener listener : __listeners) {
        action1.call(listener);
      }
    }
  }

  /**
   * The overrides are final, so a subclass cannot skip the fan-out.
   */
  @Override
  public final void onClose(MelribexWebSocketClient websocket, int i, String s) {
    dispatch(listener -> listener.onClose(websocket, i, s));
  }

  @Override
  public final void onError(MelribexWebSocketClient websocket, Throwable throwable) {
    dispatch(listener -> listener.onError(websocket, throwable));
  }

  @Override
  public final void onBinaryMessage(MelribexWebSocketClient websocket, ByteBuffer byteBuffer) {
    dispatch(listener -> listener.onBinaryMessage(websocket, byteBuffer));
  }

  @Override
  public final void onTextMessage(MelribexWebSocketClient websocket, String s) {
    dispatch(listener -> listener.onTextMessage(websocket, s));
  }

  @Override
  public final void onOpen(MelribexWebSocketClient websocket) {
    dispatch(listener -> listener.onOpen(websocket));
  }
}
