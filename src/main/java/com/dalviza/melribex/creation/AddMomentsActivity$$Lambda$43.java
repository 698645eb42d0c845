package com.dalviza.melribex.creation;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;


/**
 * No captured state, so a single shared instance; each CreationMelribex goes to the static
 * access$7400, which gets no activity.
 */
final class AddMomentsActivity$$Lambda$43 implements Consumer {
    private static final AddMomentsActivity$$Lambda$43 instance = new AddMomentsActivity$$Lambda$43();

    private AddMomentsActivity$$Lambda$43() {
    }

    public static Consumer lambdaFactory$() {
        return instance;
    }

    @Override
    public void accept(Object obj) {
        AddMomentsActivity.access$7400((CreationMelribex) obj);
    }
}
