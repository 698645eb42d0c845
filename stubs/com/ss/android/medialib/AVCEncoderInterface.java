/*
 * Stand-in for com.ss.android.medialib.AVCEncoderInterface of the vendor media SDK (no source or
 * artifact here): the calls between the native engine, the Java hardware encoder and the file
 * writer.
 */
package com.ss.android.medialib;

import android.view.Surface;

import java.nio.ByteBuffer;

public interface AVCEncoderInterface {
    void setColorFormat(int format);

    /** Sets up the hardware encoder and returns its input surface, or null on failure. */
    Surface onInitHardEncoder(int videoWidth, int videoHeight, int bitrate, int frameRate, boolean isDirectCallback);

    void onUninitHardEncoder();

    void onEncoderData(ByteBuffer data, int size, boolean isAudioFrame);

    void onEncoderData(byte[] data, int size, boolean isAudioFrame);

    /** Encodes the frame drawn into the input surface; returns the bytes written. */
    int onEncoderData(int inputTexture, int presentationTimeUs, boolean useTexAsyncCopy);

    /** One encoded sample to write to the output file. */
    void onWriteFile(byte[] data, int size, int index);

    /** The encoder's codec config (SPS/PPS). */
    void onSetCodecConfig(byte[] data);
}
