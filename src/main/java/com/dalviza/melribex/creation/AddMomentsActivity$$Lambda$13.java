/*
 * Stream function that casts its input to SharedPreferences and returns whatever access$5400
 * produces for it; input of another type throws ClassCastException.
 */
package com.dalviza.melribex.creation;

import android.content.SharedPreferences;

import com.annimon.stream.function.Function;


final /* synthetic */ class AddMomentsActivity$$Lambda$13 implements Function {
    /**
     * No state is captured, so the factory returns this one instance every time.
     */
    private static final AddMomentsActivity$$Lambda$13 instance = new AddMomentsActivity$$Lambda$13();

    private AddMomentsActivity$$Lambda$13() {
    }

    public static Function lambdaFactory$() {
        return instance;
    }

    @Override
    public Object apply(Object obj) {
        return AddMomentsActivity.access$5400((SharedPreferences) obj);
    }
}
