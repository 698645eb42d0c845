/*
 * Stateless Rx mapping from a LoginEvent to its isLoggedIn value as a boxed Boolean, the shape an
 * Rx filter takes; one shared instance is reused.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.fb.LoginEvent;


import rx.functions.Func1;

final /* synthetic */ class AddMomentsActivity$$Lambda$25 implements Func1 {
    private static final AddMomentsActivity$$Lambda$25 instance = new AddMomentsActivity$$Lambda$25();

    private AddMomentsActivity$$Lambda$25() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public Object call(Object obj) {
        return Boolean.valueOf(((LoginEvent) obj).isLoggedIn());
    }
}
