/*
 * Helpers tying Observable events to view state.
 */
package com.dalviza.melribex.rx;

import android.view.View;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class RxViews {
    public static <T> Observable.Transformer<T, T> lifecycleTransformer(final Action0 actionSetup) {
        // actionSetup runs on each item, on completion, on error and on unsubscribe, so it can run
        // several times for one subscription.
        return tObservable -> tObservable
                .doOnCompleted(actionSetup)
                .doOnUnsubscribe(actionSetup)
                .doOnError(t -> actionSetup.call())
                .doOnNext(t -> actionSetup.call());
    }

    public static <T> Action1<T> bindVisibility(final Func1<T, Boolean> showFunc, final View view) {
        // False gives INVISIBLE, which keeps the view's layout space.
        return t -> view.setVisibility(showFunc.call(t) ? View.VISIBLE : View.INVISIBLE);
    }

}
