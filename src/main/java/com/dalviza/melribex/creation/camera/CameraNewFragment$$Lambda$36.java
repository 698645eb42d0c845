/*
 * Runnable bound to one CameraNewFragment whose run calls the static lambda$editFullClip$32 with
 * that fragment.
 */
package com.dalviza.melribex.creation.camera;


final /* synthetic */ class CameraNewFragment$$Lambda$36 implements Runnable {
    private final CameraNewFragment arg$1;

    private CameraNewFragment$$Lambda$36(CameraNewFragment cameraNewFragment) {
        this.arg$1 = cameraNewFragment;
    }

    public static Runnable lambdaFactory$(CameraNewFragment cameraNewFragment) {
        return new CameraNewFragment$$Lambda$36(cameraNewFragment);
    }

    @Override
    public void run() {
        // No other state is captured, so every run makes the identical call on the same fragment.
        CameraNewFragment.lambda$editFullClip$32(this.arg$1);
    }
}
