/*
 * Java side of the OpenGL slideshow preview, reporting PREVIEW mode. The constructor creates the
 * native preview handle and a RenderHelper bound to this output. Native methods carry out drawing
 * and surface changes through handles.
 */
package com.dalviza.melribex.renderer;

/**
 * Renderer for preview using OpenGL.
 */
public class GLPreview extends SlideshowOutput {
    long previewRef;
    private final RenderHelper renderer;

    static {
        // Runs once when the class loads, before the first constructor call.
        FlipRenderer.init();
    }

    public GLPreview() {
        nativeRef = createPreviewRef();
        renderer = new RenderHelper(this);
    }

    @Override
    public final SlideshowMode getMode() {
        return SlideshowMode.PREVIEW;
    }

    private native long createPreviewRef();

    private native void disposePreview(long previewRef);

    final native void drawGLNative(long handler);

    final native void surfaceChangedNative(long handler, int width, int height);

    final native long surfaceCreatedNative(long previewRef);
}
