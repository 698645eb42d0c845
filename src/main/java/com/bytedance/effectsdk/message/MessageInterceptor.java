/*
 * MessageCenter tries these in order; true stops later ones, and reset runs at shutdown.
 */
package com.bytedance.effectsdk.message;

import android.os.Message;

public interface MessageInterceptor {
   boolean intercept(Message message);

   void reset();
}
