/*
 * Java handle to a native slide; each setter forwards to a native method keyed by nativeHandle.
 * setCrop, setDuration, setStartTime and setBGColor return this so calls can be chained, while
 * setAudioMixing and setRotation return void. Values pass through unchanged, with no range check
 * in Java.
 */
package com.dalviza.melribex.renderer;

public class Slide {
    final long nativeHandle;

    Slide(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    /**
     * Edges are passed to native code in the order left, top, right, bottom.
     */
    public final Slide setCrop(final int left, final int top, final int right, final int bottom) {
        setCrop(this.nativeHandle, left, top, right, bottom);
        return this;
    }

    public final Slide setDuration(final long duration) {
        setDuration(this.nativeHandle, duration);
        return this;
    }

    public final void setAudioMixing(final boolean audioMixing) {
        setAudioMixingNative(this.nativeHandle, audioMixing);
    }

    public final Slide setStartTime(final long startTime) {
        setStartTime(this.nativeHandle, startTime);
        return this;
    }

    public final void setRotation(final int rotation) {
        setRotationNative(this.nativeHandle, rotation);
    }

    /**
     * argb packs alpha, red, green and blue into one int, e.g. 0xFF000000 is opaque black.
     */
    public final Slide setBGColor(final int argb) {
        setBGColorARGB(this.nativeHandle, argb);
        return this;
    }

    private native String getFilenameNative(long slide);

    private native long getDuration(long slide);

    private native int getLeftCrop(long slide);

    private native int getTopCrop(long slide);

    private native int getRightCrop(long slide);

    private native int getBottomCrop(long slide);

    private native void setCrop(long slide, int left, int top, int right,
                                int bottom);

    private native void setStartTime(long slide, long startTime);

    private native void setDuration(long slide, long duration);

    private native void setRotationNative(long slide, int rotation);

    private native int getRotationNative(long slide);

    private native void setBGColorARGB(long handle, int bgColor);

    private native int getBGColorARGB(long handle);

    private native long getStartTime(long slide);

    private native void setAudioMixingNative(long slide, boolean mixAudio);

    private native boolean isAudioMixingNative(long slide);
}
