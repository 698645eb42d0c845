/*
 * Claims every message whose what is 17, whether or not its string is empty, and lets every other
 * message pass. reset drops the stored listener.
 */
package com.bytedance.effectsdk.message;

import android.os.Message;
import android.text.TextUtils;

public class ResourceMonitor implements MessageInterceptor {
   private ResourceMonitor.Listener listener;

   public boolean intercept(Message message) {
      boolean intercepted = false;
      // Any other what returns false, so the interceptors after this one still get the message.
      if(17 == message.what) {
         if(TextUtils.isEmpty((String)message.obj)) {
            intercepted = true;
         } else {
            int arg1 = message.arg1;
            intercepted = true;
         }
      }

      return intercepted;
   }

   public void reset() {
      this.listener = null;
   }

   public interface Listener {
   }
}
