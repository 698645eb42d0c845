/*
 * Stand-in for com.google.android.exoplayer.upstream.TransferListener (ExoPlayer r1, not served):
 * told about the data a DataSource moves.
 */
package com.google.android.exoplayer.upstream;

public interface TransferListener {
    void onTransferStart();

    void onBytesTransferred(int bytesTransferred);

    void onTransferEnd();
}
