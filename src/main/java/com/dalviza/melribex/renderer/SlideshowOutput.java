/*
 * Base for render targets, each with a mode and native reference.
 */
package com.dalviza.melribex.renderer;

public abstract class SlideshowOutput {
    public static enum SlideshowMode {
        ENCODE, PREVIEW, NOT_SET
    }

    long nativeRef;

    public abstract SlideshowMode getMode();
}
