/*
 * Carries messages posted by native code onto its own background thread, then through the
 * interceptors and on to a single listener. start creates the thread and handler. Until then, and
 * again after shutdown, postMessage drops messages. shutdown stops the thread, drops queued
 * messages, resets and clears the interceptors and forgets the listener. All static methods
 * synchronize on the class.
 */
package com.bytedance.effectsdk.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public class MessageCenter {
   private static Handler handler;
   private static List interceptors = new ArrayList();
   private static MessageCenter.Listener listener;
   private static HandlerThread handlerThread;

   public static synchronized void setListener(MessageCenter.Listener newListener) {
      listener = newListener;
   }

   public static synchronized void start() {
      handlerThread = new HandlerThread("MessageCenter");
      handlerThread.start();
      handler = new MessageCenter.MessageHandler(handlerThread.getLooper());
   }

   public static synchronized void shutdown() {
      if(handlerThread != null) {
         handlerThread.quit();
         handlerThread = null;
      }

      if(handler != null) {
         // A null token removes every pending message and callback on this handler.
         handler.removeCallbacksAndMessages(null);
         handler = null;
      }

      Iterator iterator = interceptors.iterator();

      while(iterator.hasNext()) {
         MessageInterceptor interceptor = (MessageInterceptor)iterator.next();
         interceptor.reset();
      }

      interceptors.clear();
      listener = null;
   }

   // Called from native code.
   @Keep
   private static synchronized void postMessage(int what, int arg1, int arg2, String message) {
      if(handler != null) {
         // The Message comes from the shared pool and carries the string as obj, which
         // dispatchMessage later casts back.
         Message.obtain(handler, what, arg1, arg2, message).sendToTarget();
      }

   }

   private static synchronized void dispatchMessage(Message message) {
      Iterator iterator = interceptors.iterator();

      while(iterator.hasNext()) {
         MessageInterceptor interceptor = (MessageInterceptor)iterator.next();
         boolean intercepted;
         // The loop stops at the first interceptor that returns true. The listener below still
         // receives the message either way.
         if(interceptor.intercept(message)) {
            intercepted = true;
         } else {
            intercepted = false;
         }

         if(intercepted) {
            break;
         }
      }

      if(listener != null) {
         listener.onMessageReceived(message.what, message.arg1, message.arg2, (String)message.obj);
      }
   }

   public interface Listener {
      void onMessageReceived(int what, int arg1, int arg2, String message);
   }

   private static class MessageHandler extends Handler {
      public MessageHandler(Looper looper) {
         super(looper);
      }

      public void handleMessage(Message message) {
         // This runs on the handler thread and takes the class lock through dispatchMessage.
         MessageCenter.dispatchMessage(message);
      }
   }
}
