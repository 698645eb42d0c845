/*
 * Wraps a native encoder reached through the nativeEncoder handle; the constructor treats a handle
 * still at 0 after initNative as failure. A session runs start, then writeVideoFrame calls, then
 * finish. A non-null outputFile marks an open session, so start throws until finish clears it, and
 * the native object is released only in finalize.
 */
package com.dalviza.melribex.encoder;

import android.graphics.Bitmap;

import java.io.File;

public class Encoder {
    private File outputFile = null;

    private native void initNative();
    private native int startNative(AVProfile avProfile, String path, String music, long timestamp, boolean voice, long delta);
    private native void writeVideoFrameNative(Bitmap bmp);
    private native long getTimestampNative();
    private native void finishNative();
    private native void destroyNative();
    private long nativeEncoder = 0;

    static {
        // Loads the native library once, when the class is first initialised, before any native
        // method can run.
        System.loadLibrary("encoder");
    }

    public Encoder() {
        initNative();
        if (nativeEncoder == 0) {
            throw new EncoderException("wut");
        }
    }

    public synchronized int start(AVProfile profile, File outputFile, File music, long delta, boolean voice, long modDelta) {
        if (this.outputFile != null) {
            throw new IllegalStateException("Already started");
        }
        this.outputFile = outputFile;
        // A null music file is passed on as a null path.
        return startNative(profile, outputFile.getAbsolutePath(), music != null ? music.getAbsolutePath() : null, delta, voice, modDelta);
    }

    public void writeVideoFrame(Bitmap frame) {
        writeVideoFrameNative(frame);
    }

    public long getTimestamp() {
        return getTimestampNative();
    }

    public synchronized File finish() {
        finishNative();
        File f = this.outputFile;
        // Clearing outputFile lets this same Encoder be started again.
        this.outputFile = null;
        return f;
    }

    @Override
    protected void finalize() throws Throwable {
        destroyNative();
        super.finalize();
    }
}
