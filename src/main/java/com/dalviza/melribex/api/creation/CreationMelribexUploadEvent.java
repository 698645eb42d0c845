package com.dalviza.melribex.api.creation;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.dalviza.melribex.api.melribex.Melribex;

/**
 * Immutable event that pairs a creation and its melribex with the latest S3 upload event and the
 * private and shared flags.
 */
public class CreationMelribexUploadEvent
{
    public final CreationMelribex creation;
    public final Melribex melribex;
    public final S3UploadEvent s3Event;

    public final boolean isPrivate;
    public final boolean isShared;

    public CreationMelribexUploadEvent(CreationMelribex creation, Melribex melribex, S3UploadEvent s3Event, boolean isPrivate, boolean isShared)
    {
        this.creation = creation;
        this.melribex = melribex;
        this.s3Event = s3Event;
        this.isPrivate = isPrivate;
        this.isShared = isShared;
    }

    /**
     * A null s3Event counts as not complete. Only the COMPLETED state counts as complete.
     */
    public final boolean isUploadComplete() {
        return s3Event != null && s3Event.state == TransferState.COMPLETED;
    }
}
