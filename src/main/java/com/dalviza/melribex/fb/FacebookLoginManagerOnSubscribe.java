/*
 * Emits the outcome of a Facebook login started elsewhere as one LoginEvent. Subscribing registers
 * a callback on the given LoginManager and CallbackManager but does not start any login. Success
 * and cancel each emit one event and complete, and an error fails the stream. A shared flag blocks
 * delivery once the subscriber unsubscribes.
 */
package com.dalviza.melribex.fb;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * An {@link rx.Observable.OnSubscribe} implementation that observes the login register callback on a {@link LoginManager}
 */
public class FacebookLoginManagerOnSubscribe implements Observable.OnSubscribe<LoginEvent> {
    private CallbackManager callbackManager;
    private LoginManager loginManager;

    public FacebookLoginManagerOnSubscribe(CallbackManager callbackManager, LoginManager loginManager) {
        this.callbackManager = callbackManager;
        this.loginManager = loginManager;
    }

    @Override
    public void call(final Subscriber<? super LoginEvent> subscriber) {
        // True until unsubscribe; it gates every emission from the callback below.
        final AtomicBoolean ab = new AtomicBoolean(true);

        // Registering here replaces nothing in this class; the result arrives only after some
        // other code starts a login through the same managers.
        loginManager.registerCallback(callbackManager, new FacebookCallbackAdapter<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (ab.get()) {
                    subscriber.onNext(LoginEvent.forResult(result));
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onCancel() {
                // Cancel maps to a logout event and then completion.
                if (ab.get()) {
                    subscriber.onNext(LoginEvent.forLogout());
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onError(FacebookException error) {
                // Only onError is sent here, with no onCompleted.
                if (ab.get()) {
                    subscriber.onError(error);
                }
            }
        });

        // Clearing the flag silences the callback but does not unregister it from the login
        // manager.
        subscriber.add(new Subscription() {
            @Override
            public void unsubscribe() {
                ab.set(false);
            }

            @Override
            public boolean isUnsubscribed() {
                return !ab.get();
            }
        });
    }
}
