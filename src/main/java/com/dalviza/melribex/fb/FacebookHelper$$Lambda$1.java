/*
 * Click listener that starts a Facebook login. It runs the stored Action0 first, sends an
 * authentication-started metrics event and sets the shared AtomicBoolean to true. It then asks the
 * helper's LoginManager to log in with FacebookHelper.readPermissions from the activity behind the
 * clicked view's context.
 */
package com.dalviza.melribex.fb;

import android.app.Activity;
import android.view.View;

import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.metrics.events.registration.AuthenticationStartedEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action0;

public final class FacebookHelper$$Lambda$1 implements View.OnClickListener {
    private final FacebookHelper arg$1;
    private final Action0 arg$2;
    private final AtomicBoolean arg$3;
    private final View arg$4;

    private FacebookHelper$$Lambda$1(FacebookHelper helper, Action0 action, AtomicBoolean loginPending, View view) {
        this.arg$1 = helper;
        this.arg$2 = action;
        this.arg$3 = loginPending;
        this.arg$4 = view;
    }

    public static View.OnClickListener create(FacebookHelper helper, Action0 action, AtomicBoolean loginPending, View view) {
        return new FacebookHelper$$Lambda$1(helper, action, loginPending, view);
    }

    @Override
    public final void onClick(View clickedView) {
        this.arg$2.call();
        AuthenticationStartedEvent event = new AuthenticationStartedEvent();
        event.eventName = "Authenticate Facebook Started";
        event.send();
        this.arg$3.set(true);
        // If Activities.findActivity yields no activity for the view's context, the click throws
        // IllegalArgumentException and no login starts, although the action, the event and the
        // flag have already run.
        Activity activity = Activities.findActivity(this.arg$4.getContext())
                .orElseThrow(() -> new IllegalArgumentException("Context must implement Activity"));
        this.arg$1.loginManager.logInWithReadPermissions(activity, FacebookHelper.readPermissions);
    }
}
