/*
 * Handler that registers itself with a lifecycle owner and, on ON_DESTROY, drops all pending
 * callbacks and messages so none run afterwards.
 */
package com.ss.android.ugc.live.tools.edit.view.infosticker.utils;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.os.Handler;

public class SafeHandler extends Handler implements LifecycleObserver {
    private final LifecycleOwner lifecycleOwner;

    public SafeHandler(final LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        this.lifecycleOwner.getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // A null token matches everything, so every queued runnable and message is removed.
        removeCallbacksAndMessages(null);
    }
}
