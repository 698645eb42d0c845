/*
 * Immutable snapshot of one S3 transfer callback, holding the utility running it, the transfer id,
 * its state, byte progress and any error; every public constructor funnels into the private one.
 */
package com.dalviza.melribex.api.creation;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

public class S3UploadEvent
{
    public final TransferUtility utility;

    public final int transferId;
    public final TransferState state;
    public final long bytesTransferred;
    public final long bytesTotal;

    public final Exception error;

    public S3UploadEvent(TransferUtility utility, int transferId, TransferState state, Exception error)
    {
        // -1 for both byte counts marks that this event carries no progress figures; only the
        // five-argument constructor supplies real counts.
        this(utility, transferId, state, -1, -1, error);
    }

    public S3UploadEvent(TransferUtility utility, int transferId, TransferState state)
    {
        this(utility, transferId, state, -1, -1, null);
    }

    public S3UploadEvent(TransferUtility utility, int transferId, TransferState state, long bytesTransferred, long bytesTotal)
    {
        this(utility, transferId, state, bytesTransferred, bytesTotal, null);
    }

    private S3UploadEvent(TransferUtility utility, int transferId, TransferState state, long bytesTransferred, long bytesTotal, Exception error)
    {
        this.utility = utility;
        this.transferId = transferId;
        this.state = state;
        this.bytesTransferred = bytesTransferred;
        this.bytesTotal = bytesTotal;
        this.error = error;
    }
}
