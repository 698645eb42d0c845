/*
 * Contract for a gesture handler that binds to a view, can extend its touch area below another
 * view, and unbinds when its lifecycle owner is destroyed.
 */
package com.ss.android.ugc.live.tools.edit.view.infosticker.gesture;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.view.View;

public interface IGesturePresenter extends LifecycleObserver {
    void attachView(View view);

    /**
     * 手势的作用域只在GestureLayout内，本方法可以将此作用域扩大至GestureLayout以外的某一view下方
     *
     * @param view view的下方即手势的作用域
     */
    void bindProtectView(View view);

    /**
     * Once the presenter is registered as a lifecycle observer, this runs automatically on
     * ON_DESTROY.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void disAttachView();
}
