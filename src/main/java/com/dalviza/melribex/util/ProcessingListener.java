package com.dalviza.melribex.util;

import com.dalviza.melribex.fragment.PrepareMediaItemsFragment;
import com.dalviza.melribex.model.FrameInfo;

/**
 * Told how the processing of a batch of photos into frames goes (see PrepareMediaItemsFragment,
 * whose callbacks are passed on here).
 */
public interface ProcessingListener extends PrepareMediaItemsFragment.Callbacks {

    void onProcessingStart();

    void onProgressUpdate(int progress, int total);

    /**
     * The frames made, in the order of the photos; the second value is the number of photos that
     * could not be processed.
     */
    void onProcessingFinished(FrameInfo[] frames, int errorCount);

    @Override
    default void onPrepareStart() {
        onProcessingStart();
    }

    @Override
    default void onProgress(int doneNumber, int totalNumber) {
        onProgressUpdate(doneNumber, totalNumber);
    }

    @Override
    default void onFramesReady(FrameInfo[] processedFrames, int errorCount) {
        onProcessingFinished(processedFrames, errorCount);
    }
}
