/*
 * Declares state for a camera render pipeline: a render graph, a render manager reference,
 * one-slot framebuffer and renderbuffer id arrays, a read and write index pair starting at 0 and
 * 1, and a two-node pool. The class declares no methods.
 */
package com.dalviza.melribex.render.renderGraph;

import com.dalviza.melribex.creation.renderer.RenderManager;
import com.dalviza.melribex.render.renderGraph.nodes.Node;
import com.google.android.exoplayer.melribex.openGL.GLFrameBuffer;

import java.util.ArrayList;
import java.util.List;

public class CameraRenderEngine {
    public enum NodeType {
        NODE_FILTER,
    }

    private boolean initialized = false;
    private RenderManager renderManager = null;
    private RenderGraph graph = new RenderGraph();

    int[] framebufferIds = new int[1];
    int[] renderbufferIds = new int[1];

    private List<GLFrameBuffer> frameBuffers = null;
    private int readIndex = 0;
    private int writeIndex = 1;

    private List<Node> nodePool = new ArrayList<Node>(2);
}
