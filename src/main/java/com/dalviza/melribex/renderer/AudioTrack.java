/*
 * Java handle to a native audio track tied to a FlipRenderer; nativeHandle identifies the track in
 * every native call. The filename is read once, at construction. setSourceStart first checks that
 * the file can be decoded from the new start, then applies the change through the renderer's
 * safeMutateQuietly.
 */
package com.dalviza.melribex.renderer;

import java.util.concurrent.Callable;

public final class AudioTrack {
    final long nativeHandle;
    private FlipRenderer renderer;
    String filename;

    AudioTrack(long nativeHandle, FlipRenderer renderer) {
        this.nativeHandle = nativeHandle;
        this.renderer = renderer;
        filename = getFilenameNative(this.nativeHandle);
    }

    /**
     * sourceStart is in microseconds, e.g. 1,500,000 for a seek to 1500 ms; an undecodable start
     * throws before anything is queued.
     */
    public final void setSourceStart(final long sourceStart) throws UnsupportedMediaException {
        if (!Util.canDecode(filename, sourceStart)) {
            throw new UnsupportedMediaException();
        }
        renderer.safeMutateQuietly(new Callable() {
            @Override
            public Object call() throws Exception {
                setSourceStartUsNative(nativeHandle, sourceStart);
                return null;
            }
        });
    }

    private native String getFilenameNative(long track);

    private native long getSourceStartUsNative(long track);

    private native void setSourceStartUsNative(long track, long sourceStartUs);

    final native void setOutputStartUsNative(long track, long outputStartUs);

    private native long getOutputStartUsNative(long track);

    final native void setVolumeNative(long track, float volume);

    private native float getVolumeNative(long track);
}
