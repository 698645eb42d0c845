package com.dalviza.melribex.render.vortexGraph;

import com.melribex.vortexgraph.Message;

import java.nio.ByteBuffer;

/**
 * Carries the RGBA pixels of the cover frame, read back by VideoRenderNode, to the node that
 * writes the cover image.
 */
public class CoverImageWriterMessage extends Message {
    public final ByteBuffer pixels;

    public CoverImageWriterMessage(ByteBuffer pixels) {
        super(0);
        this.pixels = pixels;
    }
}
