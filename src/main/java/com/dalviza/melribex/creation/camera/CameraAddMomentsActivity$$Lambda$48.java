/*
 * Function that maps each Throwable to its message. create() returns one shared instance.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;

final class CameraAddMomentsActivity$$Lambda$48 implements Function {
    private static final CameraAddMomentsActivity$$Lambda$48 instance = new CameraAddMomentsActivity$$Lambda$48();

    private CameraAddMomentsActivity$$Lambda$48() {
    }

    public static Function create() {
        return instance;
    }

    @Override
    public final Object apply(Object obj) {
        // getMessage() may return null. A null argument throws NullPointerException.
        return ((Throwable) obj).getMessage();
    }
}
