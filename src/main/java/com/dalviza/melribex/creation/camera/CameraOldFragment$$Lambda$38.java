package com.dalviza.melribex.creation.camera;

import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.MediaItem;


/**
 * Holds the fragment, the media item and a float so the trimming step can run later on whichever
 * CreationMelribex is passed in; any other argument type throws ClassCastException.
 */
final /* synthetic */ class CameraOldFragment$$Lambda$38 implements Consumer {
    private final CameraOldFragment arg$1;
    private final MediaItem arg$2;
    private final float arg$3;

    private CameraOldFragment$$Lambda$38(CameraOldFragment cameraOldFragment, MediaItem mediaItem, float f) {
        this.arg$1 = cameraOldFragment;
        this.arg$2 = mediaItem;
        this.arg$3 = f;
    }

    public static Consumer lambdaFactory$(CameraOldFragment cameraOldFragment, MediaItem mediaItem, float f) {
        return new CameraOldFragment$$Lambda$38(cameraOldFragment, mediaItem, f);
    }

    @Override
    public void accept(Object obj) {
        CameraOldFragment.lambda$performAddMediaWithTrimming$112(this.arg$1, this.arg$2, this.arg$3, (CreationMelribex) obj);
    }
}
