/*
 * Mutable state shared by the upload and finalize steps of one pipeline, so items that reach those
 * steps later skip work already done; it also carries the manager and APIs those steps call.
 */
package com.dalviza.melribex.api.melribex;

import com.dalviza.melribex.creation.CreationManager;
import com.dalviza.melribex.api.creation.CreationMelribexUploadApi;

public class FinalizationState {
    public boolean finalized = false;
    boolean uploadComplete = false;

    final CreationManager creationManager;
    final CreationMelribexUploadApi uploadApi;
    final MelribexApi melribexApi;

    public FinalizationState(
            CreationManager creationManager,
            CreationMelribexUploadApi uploadApi,
            MelribexApi melribexApi)
    {
        this.creationManager = creationManager;
        this.uploadApi = uploadApi;
        this.melribexApi = melribexApi;
    }
}
