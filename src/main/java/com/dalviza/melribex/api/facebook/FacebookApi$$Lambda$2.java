/*
 * Click listener for a login button: on each click it runs the given action, then starts the
 * Facebook login through FacebookApi.startLogin with the shared in-progress flag and the captured
 * view's context.
 */
package com.dalviza.melribex.api.facebook;

import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action0;

public final class FacebookApi$$Lambda$2 implements View.OnClickListener {
   private final FacebookApi  api;
   private final Action0      action;
   private final AtomicBoolean  flag;
   private final View         view;

    private FacebookApi$$Lambda$2(FacebookApi api, Action0 action, AtomicBoolean flag, View view) {
        this.api = api;
        this.action = action;
        this.flag = flag;
        this.view = view;
    }

    public static View.OnClickListener create(final FacebookApi api, final Action0 action, final AtomicBoolean flag, final View view) {
        return new FacebookApi$$Lambda$2(api, action, flag, view);
    }

    @Override
    public final void onClick(View clicked) {
        // Uses the captured view, not the clicked one
        this.action.call();
        // startLogin sets the flag to true, and it throws IllegalArgumentException when no
        // Activity can be found from this context.
        this.api.startLogin(this.flag, this.view.getContext());
    }
}
