/*
 * Relays messages from the effect SDK's MessageCenter to one static listener. init starts the
 * center and installs a bridge that reads sListener on each message, so setListener works before
 * or after init. While the listener is null, messages are dropped, and destroy shuts the center
 * down and clears the listener.
 */
package com.ss.android.medialib;

import com.bytedance.effectsdk.message.MessageCenter;

public class GPUProcessor {
    private static GPUProcessor.Listener sListener;

    public static void init() {
        MessageCenter.start();
        MessageCenter.setListener(new MessageCenter.Listener() {
            @Override
            public final void onMessageReceived(int what, int arg1, int arg2, String str) {
                if(GPUProcessor.sListener != null) {
                    GPUProcessor.sListener.onMessageReceived(what, arg1, arg2, str);
                }

            }
        });
    }

    public static void destroy() {
        MessageCenter.shutdown();
        sListener = null;
    }

    public static void setListener(GPUProcessor.Listener listener) {
        sListener = listener;
    }

    public interface Listener {
        void onMessageReceived(int what, int arg1, int arg2, String str);
    }
}
