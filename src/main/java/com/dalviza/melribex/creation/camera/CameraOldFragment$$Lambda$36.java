/*
 * Wraps CameraOldFragment.access$7900 as an annimon-stream Consumer of Boolean bound to a single
 * fragment.
 */
package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;

final class CameraOldFragment$$Lambda$36 implements Consumer {
    private final CameraOldFragment fragment;

    private CameraOldFragment$$Lambda$36(CameraOldFragment cameraOldFragment) {
        this.fragment = cameraOldFragment;
    }

    public static Consumer create(CameraOldFragment cameraOldFragment) {
        return new CameraOldFragment$$Lambda$36(cameraOldFragment);
    }

    @Override
    public void accept(Object obj) {
        // Any item that is not a Boolean makes this cast throw ClassCastException.
        CameraOldFragment.access$7900(this.fragment, (Boolean) obj);
    }
}
