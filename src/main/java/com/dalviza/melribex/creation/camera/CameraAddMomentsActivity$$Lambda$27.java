/*
 * Maps a CreationMelribex to its hasMoments value through an annimon stream Function; it captures
 * no activity, so one shared instance serves every caller.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Function;
import com.dalviza.melribex.api.creation.CreationMelribex;

final class CameraAddMomentsActivity$$Lambda$27
implements Function {
    private static final CameraAddMomentsActivity$$Lambda$27 instance = new CameraAddMomentsActivity$$Lambda$27();

    private CameraAddMomentsActivity$$Lambda$27() {
    }

    public static Function create() {
        return instance;
    }

    @Override
    public final Object apply(Object object) {
        // Non-CreationMelribex input throws ClassCastException, and a null argument throws
        // NullPointerException on the hasMoments call.
        return ((CreationMelribex)object).hasMoments();
    }
}
