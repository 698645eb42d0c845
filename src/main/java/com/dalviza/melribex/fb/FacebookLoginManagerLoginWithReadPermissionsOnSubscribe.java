/*
 * Starts a Facebook login with read permissions and emits its outcome as one LoginEvent. A
 * callback is registered on the shared login manager first, then the login is launched from the
 * activity. Success emits a result event and cancel emits a logout event, each followed by
 * completion, while an error ends the stream with onError. A flag shared between the callback and
 * the subscription stops any delivery after unsubscribe.
 */
package com.dalviza.melribex.fb;

import android.app.Activity;

import com.dalviza.melribex.api.facebook.FacebookApi;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/*
 * An {@link rx.Observable.OnSubscribe} implementation that observes the login register callback on a {@link LoginManager}
 */
public class FacebookLoginManagerLoginWithReadPermissionsOnSubscribe implements Observable.OnSubscribe<LoginEvent> {
    private FacebookApi facebookApi;
    private Activity activity;
    private List<String> permissions;

    public FacebookLoginManagerLoginWithReadPermissionsOnSubscribe(FacebookApi facebookApi, Activity activity, List<String> permissions) {
        this.facebookApi = facebookApi;
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void call(final Subscriber<? super LoginEvent> subscriber) {
        // Set to true while the subscriber wants events; every callback branch checks it before
        // emitting.
        final AtomicBoolean ab = new AtomicBoolean(true);

        // Registered before the login is started, so a quick result cannot arrive with no callback
        // in place.
        facebookApi.loginManager.registerCallback(facebookApi.callbackManager, new FacebookCallbackAdapter<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (ab.get()) {
                    subscriber.onNext(LoginEvent.forResult(result));
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported as a logout event rather than as an error.
                if (ab.get()) {
                    subscriber.onNext(LoginEvent.forLogout());
                    subscriber.onCompleted();
                }
            }

            @Override
            public void onError(FacebookException error) {
                // Errors end the stream without onCompleted.
                if (ab.get()) {
                    subscriber.onError(error);
                }
            }
        });

        // Unsubscribing only clears the flag; the callback stays registered on the login manager
        // and just stops forwarding.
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

        // Launched last, after the callback and subscription are in place.
        facebookApi.loginWithReadPermissions(activity);
    }
}
