/*
 * Defers a transcode until subscription: the fragment, a transcoder, two files, a float, a
 * CreationMoment and an int are fixed at creation. Each subscriber then triggers one transcode
 * call that receives them together with that subscriber. Nothing runs when the Observable is
 * built, and every subscription repeats the work with the same captured values.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.MelribexTranscoder;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

final /* synthetic */ class CameraNewFragment$$Lambda$24 implements Observable.OnSubscribe {
    private final CameraNewFragment arg$1;
    private final MelribexTranscoder arg$2;
    private final File arg$3;
    private final File arg$4;
    private final float arg$5;
    private final CreationMoment arg$6;
    /**
     * The float and int are copies taken at creation, so later changes to the caller's variables
     * do not reach them.
     */
    private final int arg$7;

    private CameraNewFragment$$Lambda$24(CameraNewFragment cameraNewFragment, MelribexTranscoder melribexTranscoder, File file, File file2, float f, CreationMoment creationMoment, int i) {
        this.arg$1 = cameraNewFragment;
        this.arg$2 = melribexTranscoder;
        this.arg$3 = file;
        this.arg$4 = file2;
        this.arg$5 = f;
        this.arg$6 = creationMoment;
        this.arg$7 = i;
    }

    public static Observable.OnSubscribe lambdaFactory$(CameraNewFragment cameraNewFragment, MelribexTranscoder melribexTranscoder, File file, File file2, float f, CreationMoment creationMoment, int i) {
        return new CameraNewFragment$$Lambda$24(cameraNewFragment, melribexTranscoder, file, file2, f, creationMoment, i);
    }

    @Override
    public void call(Object obj) {
        // arg$3 and arg$4 keep their creation order, so swapping them at the factory swaps the two
        // File parameters of transcode; the Subscriber for this subscription goes last.
        this.arg$1.transcode(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, this.arg$7, (Subscriber) obj);
    }
}
