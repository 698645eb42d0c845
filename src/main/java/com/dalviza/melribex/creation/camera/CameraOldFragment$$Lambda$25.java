/*
 * Captures a fragment, a transcoder, two Files, a float, a CreationMoment and an int at create().
 * On every subscription it hands them, with the new Subscriber, to CameraOldFragment.access$7200.
 * The work therefore runs once per subscriber: subscribing twice calls access$7200 twice with the
 * same captured values.
 */
package com.dalviza.melribex.creation.camera;

import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.MelribexTranscoder;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

final class CameraOldFragment$$Lambda$25 implements Observable.OnSubscribe {
    private final float scale;
    private final CameraOldFragment fragment;
    private final int index;
    private final CreationMoment moment;
    /**
     * Final fields fix the values at creation. Reassigning the caller's variables afterwards does
     * not change what gets passed.
     */
    private final File outputFile;
    private final File sourceFile;
    private final MelribexTranscoder transcoder;

    private CameraOldFragment$$Lambda$25(CameraOldFragment cameraOldFragment, MelribexTranscoder melribexTranscoder, File file, File file2, float f, CreationMoment creationMoment, int i) {
        this.fragment = cameraOldFragment;
        this.transcoder = melribexTranscoder;
        this.sourceFile = file;
        this.outputFile = file2;
        this.scale = f;
        this.moment = creationMoment;
        this.index = i;
    }

    public static Observable.OnSubscribe create(CameraOldFragment cameraOldFragment, MelribexTranscoder melribexTranscoder, File file, File file2, float f, CreationMoment creationMoment, int i) {
        return new CameraOldFragment$$Lambda$25(cameraOldFragment, melribexTranscoder, file, file2, f, creationMoment, i);
    }

    @Override
    public void call(Object obj) {
        // The argument order must match access$7200's parameters. sourceFile and outputFile are
        // both File, so swapping them would still compile.
        CameraOldFragment.access$7200(this.fragment, this.transcoder, this.sourceFile, this.outputFile, this.scale, this.moment, this.index, (Subscriber) obj);
    }
}
