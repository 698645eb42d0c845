/*
 * Runs a per-frame chain of GL effect nodes over an input image. initialize must come first, after
 * renderManager is set: it builds one node per NodeType, compiles their programs, records the
 * bound framebuffer and renderbuffer and prepares two offscreen frame buffers. buildGraph then
 * chooses the nodes for a frame's attributes, and render runs them in order, passing results
 * through the frame buffers before the final node draws to the recorded target. setBeatBrushes,
 * beatBrushesDirty and volumeTapsListener feed brush paths and audio amplitudes into each
 * RenderCommand; release frees the GL resources and allows initialize to run again.
 */
package com.dalviza.melribex.render.renderGraph;

import android.opengl.GLES20;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.beatbrushes.BeatBrushPath;
import com.dalviza.melribex.creation.renderer.BeatBrush;
import com.dalviza.melribex.creation.renderer.RenderAttribute;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.creation.renderer.RenderManager;
import com.dalviza.melribex.creation.renderer.VolumeTapsRingBuffer;
import com.dalviza.melribex.render.renderGraph.nodes.BeatBrushNode;
import com.dalviza.melribex.render.renderGraph.nodes.BoomboxNode;
import com.dalviza.melribex.render.renderGraph.nodes.ElectroNode;
import com.dalviza.melribex.render.renderGraph.nodes.FilterNode;
import com.dalviza.melribex.render.renderGraph.nodes.FlakeNode;
import com.dalviza.melribex.render.renderGraph.nodes.FlurryNode;
import com.dalviza.melribex.render.renderGraph.nodes.HeartNode;
import com.dalviza.melribex.render.renderGraph.nodes.Node;
import com.dalviza.melribex.render.renderGraph.nodes.RaveNode;
import com.dalviza.melribex.render.renderGraph.nodes.StrobeNode;
import com.dalviza.melribex.render.renderGraph.nodes.TwerkNode;
import com.dalviza.melribex.util.Assertions;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.melribex.openGL.GLFrameBuffer;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenderEngine {
    /**
     * The input size from initialize; render uses width and height as the viewport whenever it
     * draws into a frame buffer.
     */
    public int width;
    public int height;
    private boolean initialized = false;
    /**
     * Must be assigned before initialize, which dereferences it to fetch the effect for each node.
     */
    public RenderManager renderManager = null;
    private RenderGraph graph = new RenderGraph();
    private VolumeTapsRingBuffer volumeTaps = new VolumeTapsRingBuffer();
    public List<BeatBrushPath> beatBrushPaths = new ArrayList<>();
    /**
     * An atomic flag, so it can be set from another thread; render consumes it by dropping the
     * last brush path.
     */
    public AtomicBoolean beatBrushesDirty = new AtomicBoolean(false);

    /**
     * Filled by initialize with whatever was bound at that moment; render rebinds these for every
     * node that does not draw into a frame buffer.
     */
    int[] defaultFramebuffer = new int[1];
    int[] defaultRenderbuffer = new int[1];

    private List<GLFrameBuffer> frameBuffers = null;
    /**
     * Indices into frameBuffers; render swaps them so one buffer is read while the other is
     * written.
     */
    private int readIndex = 0;
    private int writeIndex = 1;
    /**
     * Read only by initialize when it builds the beat brush node, so a change made after
     * initialize has no effect here.
     */
    public float beatBrushScale = 1.0f;

    public enum NodeType {
        NODE_FILTER,
        NODE_BOOMBOX,
        NODE_HEARTBEAT,
        NODE_STROBE,
        NODE_ELECTRO,
        NODE_TWERK,
        NODE_RAVE,
        NODE_BEATBRUSH,
        NODE_FLURRY,
        NODE_FLAKE,
    }

    // One node per NodeType, indexed by the type's ordinal.
    private List<Node> nodePool = new ArrayList<Node>(11);

    /**
     * Builds the render graph from a RenderAttribute: the filter node, at most one vibe node and the beat brush node.
     */
    public final void buildGraph(RenderAttribute renderAttribute) {
        // Clearing first means each call fully replaces the previous frame's chain; the nodes
        // themselves are reused from the pool, not recreated.
        graph.clear();
        // The node order is fixed: filter, then the vibe, then the beat brush, which is always
        // added last and so always draws to the recorded target.
        if (renderAttribute.primary != null) {
            FilterNode filterNode = (FilterNode) nodePool.get(NodeType.NODE_FILTER.ordinal());
            filterNode.select(renderAttribute.primary);
            graph.addNode(filterNode);
        }
        if (renderAttribute.secondary != null) {
            // A secondary name matching no case adds no vibe node, so the graph holds just the
            // filter and beat brush.
            switch (renderAttribute.secondary.name) {
                case "Boombox":
                    graph.addNode(nodePool.get(NodeType.NODE_BOOMBOX.ordinal()));
                    break;
                case "Heartbeat":
                    graph.addNode(nodePool.get(NodeType.NODE_HEARTBEAT.ordinal()));
                    break;
                case "Strobe":
                    graph.addNode(nodePool.get(NodeType.NODE_STROBE.ordinal()));
                    break;
                case "Electro":
                    graph.addNode(nodePool.get(NodeType.NODE_ELECTRO.ordinal()));
                    break;
                case "Twerk":
                    graph.addNode(nodePool.get(NodeType.NODE_TWERK.ordinal()));
                    break;
                case "Rave":
                    graph.addNode(nodePool.get(NodeType.NODE_RAVE.ordinal()));
                    break;
                case "Flurry":
                    graph.addNode(nodePool.get(NodeType.NODE_FLURRY.ordinal()));
                    break;
                case "Flake":
                    graph.addNode(nodePool.get(NodeType.NODE_FLAKE.ordinal()));
                    break;
            }
        }
        graph.addNode(nodePool.get(NodeType.NODE_BEATBRUSH.ordinal()));
    }

    /**
     * A null list becomes an empty list, so render's size check never meets null.
     */
    public final void setBeatBrushes(List<BeatBrush> beatBrushes) {
        if (beatBrushes == null) {
            beatBrushPaths = new ArrayList<>();

        } else {
            // The new paths are collected in a local list and assigned in one step, so the field
            // never holds a partly built list.
            List<BeatBrushPath> beatBrushPaths = new ArrayList<>();
            for (BeatBrush b : beatBrushes) {
                beatBrushPaths.add(new BeatBrushPath(b.getPoints(), b.getColor(), b.getBeatbrushType()));
            }
            this.beatBrushPaths = beatBrushPaths;
        }
    }

    /**
     * Creates one node per NodeType and the two intermediate frame buffers. Returns false if a node fails to create
     * its program.
     */
    public final boolean initialize(int inputWidth, int inputHeight, int outputWidth, int outputHeight) {
        boolean result = false;
        // Calling initialize twice without release in between fails this assertion.
        Assertions.assertFalse(initialized);
        Assertions.assertTrue((inputWidth > 0) && (inputHeight > 0));
        Assertions.assertTrue((outputWidth > 0) && (outputHeight > 0));

        this.width = inputWidth;
        this.height = inputHeight;

        Crashlytics.log("initializeNodePool w=" + outputWidth + " h=" + outputHeight);
        // values() comes in ordinal order, so each add(index, node) appends at an index equal to
        // the current pool size; reordering the switch is fine, but the enum order fixes each
        // node's slot.
        for (NodeType type : NodeType.values()) {
            switch (type) {
                case NODE_FILTER:
                    nodePool.add(NodeType.NODE_FILTER.ordinal(), new FilterNode(renderManager.getEffects(RenderManager.Type.FILTERS)));
                    break;
                case NODE_BOOMBOX:
                    // The vibe effects are fetched by fixed positions 1 to 8 in the VIBES list, so
                    // those positions must match the node classes given here.
                    nodePool.add(NodeType.NODE_BOOMBOX.ordinal(), new BoomboxNode(renderManager.getEffectAt(3, RenderManager.Type.VIBES)));
                    break;
                case NODE_HEARTBEAT:
                    nodePool.add(NodeType.NODE_HEARTBEAT.ordinal(), new HeartNode(renderManager.getEffectAt(4, RenderManager.Type.VIBES), outputWidth, outputHeight));
                    break;
                case NODE_STROBE:
                    nodePool.add(NodeType.NODE_STROBE.ordinal(), new StrobeNode(renderManager.getEffectAt(5, RenderManager.Type.VIBES)));
                    break;
                case NODE_ELECTRO:
                    nodePool.add(NodeType.NODE_ELECTRO.ordinal(), new ElectroNode(renderManager.getEffectAt(6, RenderManager.Type.VIBES)));
                    break;
                case NODE_TWERK:
                    nodePool.add(NodeType.NODE_TWERK.ordinal(), new TwerkNode(renderManager.getEffectAt(7, RenderManager.Type.VIBES)));
                    break;
                case NODE_RAVE:
                    nodePool.add(NodeType.NODE_RAVE.ordinal(), new RaveNode(renderManager.getEffectAt(8, RenderManager.Type.VIBES)));
                    break;
                case NODE_BEATBRUSH:
                    nodePool.add(NodeType.NODE_BEATBRUSH.ordinal(), new BeatBrushNode(outputWidth, outputHeight, beatBrushScale));
                    break;
                case NODE_FLURRY:
                    nodePool.add(NodeType.NODE_FLURRY.ordinal(), new FlurryNode(renderManager.getEffectAt(1, RenderManager.Type.VIBES), outputWidth, outputHeight));
                    break;
                case NODE_FLAKE:
                    nodePool.add(NodeType.NODE_FLAKE.ordinal(), new FlakeNode(renderManager.getEffectAt(2, RenderManager.Type.VIBES), outputWidth, outputHeight));
                    break;
                default:
                    Log.e("fg/RenderEngine", "undefined Node type!");
                    break;
            }
        }

        // Initialize the node pool.
        for (Node node : nodePool) {
            // On the first failure the method returns false with initialized still false and no
            // frame buffers made; the nodes added so far stay in the pool until release clears it.
            if (!node.createProgram()) {
                return result;
            }
        }

        // Initialize the list of frame buffers.
        frameBuffers = new ArrayList<GLFrameBuffer>();
        frameBuffers.add(new GLFrameBuffer());
        frameBuffers.add(new GLFrameBuffer());

        // Save the currently bound framebuffer and renderbuffer.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, defaultFramebuffer, 0);
        GLES20.glGetIntegerv(GLES20.GL_RENDERBUFFER_BINDING, defaultRenderbuffer, 0);

        // Prepare the frame buffers.
        for (GLFrameBuffer frameBuffer : frameBuffers) {
            // Both buffers take the input size, matching the viewport render sets when it draws
            // into them.
            frameBuffer.prepare(inputWidth, inputHeight, true);
        }

        // Success; complete initialization.
        initialized = true;
        result = true;

        return result;
    }

    // Releases the GPU resources of the node pool and the frame buffers.
    public final boolean release() {
        // The graph only holds references into the pool, so it is cleared before the pool's nodes
        // are released.
        graph.clear();
        boolean result = true;
        if (nodePool != null) {
            for (Node node : nodePool) {
                // A node that fails is noted, and the rest of the pool and the frame buffers are
                // still released.
                if (!node.release()) {
                    result = false;
                }
            }
            nodePool.clear();
        }
        if (frameBuffers != null) {
            for (GLFrameBuffer frameBuffer : frameBuffers) {
                frameBuffer.release();
            }
            frameBuffers.clear();
        }

        // Resetting the flag lets initialize pass its assertion on the next call.
        initialized = false;

        return result;
    }

    /*
        Renders every node of the graph, swapping between the two frame buffers. A node renders into a frame buffer
        when a later node reports isFinished(); otherwise it renders into the saved default target and the given viewport.
     */
    public final boolean render(RenderCommand command, int w, int h, int x, int y) {
        boolean result = false;

        // Fill the command's audio measures from the volume history.
        volumeTaps.applyTo(command);

        // Bind beatbrush paths to command.
        command.beatBrushPaths = beatBrushPaths;
        // A dirty flag with paths present removes the newest path from the same list the command
        // now refers to, and sets command.beatBrushRemoved so nodes can see the removal this
        // frame.
        if (beatBrushPaths.size() > 0 && beatBrushesDirty.get()) {
            command.beatBrushRemoved = true;
            this.beatBrushPaths.remove(this.beatBrushPaths.size() - 1);
            this.beatBrushesDirty.set(false);
        }

        for (int i = 0; i < graph.size(); i++) {
            if (i > 0) {
                // Every node after the first reads the texture of the read-side frame buffer
                // instead of the original input.
                command.textureId = frameBuffers.get(readIndex).getTextureId();
                command.isInputTexture = false;
                command.isFrameBufferTexture = true;
            }
            OpenGLResourceManager.checkGlError("before framebuffer");

            {
                boolean renderToFramebuffer = false;
                // A node draws offscreen only if some later node reports isFinished; with graph
                // [filter, vibe, brush] and only the brush finished, both the filter and the vibe
                // draw into a frame buffer.
                for (int k = i + 1; k < graph.size(); k++) {
                    Node kNode = graph.getNode(k);
                    if (kNode.isFinished()) {
                        renderToFramebuffer = true;
                        break;
                    }
                }

                // The last node always draws to the recorded target, so the frame always reaches
                // the screen target.
                if (i == (graph.size() - 1)) {
                    renderToFramebuffer = false;
                }

                if (renderToFramebuffer) {
                    int framebufferId = frameBuffers.get(writeIndex).getFramebufferId();
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
                    OpenGLResourceManager.checkGlError("glBindFramebuffer " + framebufferId);

                    int renderbufferId = frameBuffers.get(writeIndex).getRenderbufferId();
                    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);
                    OpenGLResourceManager.checkGlError("glBindRenderbuffer " + renderbufferId);

                    GLES20.glViewport(0, 0, this.width, this.height);
                    OpenGLResourceManager.checkGlError("glViewport " + this.width + " " + this.height);

                    // Scissoring is switched off for offscreen passes so the whole frame buffer is
                    // covered, and switched on again for the recorded target.
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                    OpenGLResourceManager.checkGlError("glDisable scissor");
                } else {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.defaultFramebuffer[0]);
                    OpenGLResourceManager.checkGlError("glBindFramebuffer " + this.defaultFramebuffer[0]);

                    GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, this.defaultRenderbuffer[0]);
                    OpenGLResourceManager.checkGlError("glBindRenderbuffer " + this.defaultRenderbuffer[0]);

                    GLES20.glViewport(x, y, w, h);
                    OpenGLResourceManager.checkGlError("glViewport " + x + " " + y + " " + w + " " + h);

                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    OpenGLResourceManager.checkGlError("glEnable scissor");
                }
            }

            Node node = graph.getNode(i);

            // The clear affects whichever target was just bound for this node.
            if (node.isFinished()) {
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                OpenGLResourceManager.checkGlError("glClear");
            }

            // Advance the node once per 16 time units of the command.
            int timebase = (int) command.time;
            final int step = 16;
            for (int j = 0; j < timebase; j += step) {
                node.update(command);
            }

            // Now render the node.
            if (!node.draw(command)) {
                // On a failed draw the remaining nodes are skipped, the framebuffer bound for this
                // node stays bound, and command.beatBrushRemoved keeps whatever value was set
                // above.
                String errorMessage = i + "-" + node.toString();
                Crashlytics.log(errorMessage);
                return result;
            }

            // glFinish blocks until the GPU has completed every issued command before the next
            // node starts.
            GLES20.glFinish();

            boolean isFinished = true;
            if (i + 1 < graph.size()) {
                Node kNode = graph.getNode(i + 1);
                isFinished = kNode.isFinished();
            }

            // Buffers swap when the next node reports isFinished or this was the last node; the
            // texture just written then becomes the read side for the following node.
            if (isFinished) {
                int temp = writeIndex;
                writeIndex = readIndex;
                readIndex = temp;
            }
        }

        result = true;

        // Reset only after the whole graph has drawn, so every node in this frame sees the removal
        // flag.
        command.beatBrushRemoved = false;

        return result;
    }

    public interface VolumeTapsListener {
        void addVolumeTaps(ArrayList<Float> amplitudes);
        void clearTaps();
    }

    /**
     * Each amplitude is added to the ring buffer one sample at a time, in list order.
     */
    public VolumeTapsListener volumeTapsListener = new VolumeTapsListener() {
        @Override
        public final void addVolumeTaps(ArrayList<Float> taps) {
            for (Float amplitude : taps) {
                volumeTaps.addSample(amplitude);
            }
        }

        @Override
        public final void clearTaps() {
            // Only the first size samples are zeroed, and needsUpdate reaches only the nodes in
            // the current graph, not the whole pool.
            for (int j = 0; j < volumeTaps.size; j++) {
                volumeTaps.samples[j] = 0.0f;
            }
            for (int i = 0; i < graph.size(); i++) {
                graph.getNode(i).needsUpdate();
            }
        }
    };

    public final void setVolumeTapsActive(boolean active) {
        // Only flips the ring buffer's timeBased flag; what that changes is up to
        // VolumeTapsRingBuffer.
        volumeTaps.timeBased = active;
    }
}
