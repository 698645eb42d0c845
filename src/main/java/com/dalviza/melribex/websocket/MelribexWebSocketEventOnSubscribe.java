/*
 * Turns a client's callbacks into an Rx stream of WebSocketEvent objects. Each subscription
 * registers its own listener in the client's composite, which forwards every callback as onNext,
 * and unsubscribing removes that listener. Nothing here calls onCompleted or onError, so close and
 * error arrive as ordinary events and the stream stays open until unsubscribed.
 */
package com.dalviza.melribex.websocket;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class MelribexWebSocketEventOnSubscribe implements Observable.OnSubscribe {
  final MelribexWebSocketClient client;

  public MelribexWebSocketEventOnSubscribe(MelribexWebSocketClient client) {

    this.client = client;
  }

  @Override
  public void call(Object o) {
    // The OnSubscribe is raw, so the subscriber arrives untyped and is cast.
    Subscriber subscriber = (Subscriber) o;
    // Records only whether unsubscribe has run, for isUnsubscribed.
    AtomicBoolean subscribed = new AtomicBoolean(true);
    final WebSocketClientListener listener = new WebSocketClientListener() {
      @Override
      public final void onClose(MelribexWebSocketClient client, int code, String reason) {
        subscriber.onNext(new CloseEvent(client, code, reason));
      }

      @Override
      public final void onError(MelribexWebSocketClient client, Throwable ex) {
        subscriber.onNext(new ErrorEvent(client, ex));
      }

      @Override
      public final void onBinaryMessage(MelribexWebSocketClient client, ByteBuffer buffer) {
        subscriber.onNext(new BinaryMessageEvent(client, buffer));
      }

      @Override
      public final void onTextMessage(MelribexWebSocketClient client, String message) {
        subscriber.onNext(new TextMessageEvent(client, message));
      }

      @Override
      public final void onOpen(MelribexWebSocketClient client) {
        subscriber.onNext(new OpenEvent(client));
      }
    };
    // Same lock as dispatch, so the add never overlaps an iteration.
    synchronized (client.listeners.listeners) {
      client.listeners.listeners.add(listener);
    }
    // Attached to the subscriber, so unsubscribing the Rx subscription detaches the listener from
    // the client.
    subscriber.add(new Subscription() {
      @Override
      public void unsubscribe() {
        synchronized (client.listeners.listeners) {
          client.listeners.listeners.remove(listener);
        }
        subscribed.set(false);
      }

      @Override
      public boolean isUnsubscribed() {
        return !subscribed.get();
      }
    });

  }
}
