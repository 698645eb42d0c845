/*
 * Draws each brush path of the command as GL points. The path's curve nodes, recorded in preview
 * pixels, are scaled and uploaded per path, and a point-sprite shader makes each one a dot that
 * fades at its rim. createProgram() must run before draw(), which returns false while no program
 * exists. Blending is on only while draw() runs.
 */
package com.dalviza.melribex.render.renderGraph.nodes;

import android.opengl.GLES20;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.beatbrushes.BeatBrushPath;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the beat brush strokes over the frame. Each stroke is a trail of soft round dots along its
 * curve, in the stroke's colour and its preset's size; the dots swell with the beat. It draws
 * nothing but the strokes, so it sits last in the graph on top of the previous node's output.
 */
public class BeatBrushNode extends Node {
    private static final String TAG = "FG/BeatBrushNode";

    /**
     * Maps pixels with the origin at the top left and y growing down to clip space: for an output
     * 1000 wide, x 0 becomes -1 and x 1000 becomes 1, while y 0 becomes +1, the top edge.
     */
    private static final String VERTEX_SHADER = "attribute vec2 aPosition;\n"
            + "uniform vec2 uViewSize;\n"
            + "uniform float uPointSize;\n"
            + "void main() {\n"
            + "  vec2 clip = vec2(aPosition.x / uViewSize.x * 2.0 - 1.0, 1.0 - aPosition.y / uViewSize.y * 2.0);\n"
            + "  gl_Position = vec4(clip, 0.0, 1.0);\n"
            + "  gl_PointSize = uPointSize;\n"
            + "}\n";

    /**
     * gl_PointCoord runs 0 to 1 across the square point, so d is the offset from its centre; alpha
     * is full up to 0.3 and falls to zero at 0.5, leaving the square's corners transparent.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform vec4 uColor;\n"
            + "void main() {\n"
            + "  vec2 d = gl_PointCoord - vec2(0.5);\n"
            + "  float alpha = 1.0 - smoothstep(0.3, 0.5, length(d));\n"
            + "  gl_FragColor = vec4(uColor.rgb, uColor.a * alpha);\n"
            + "}\n";

    /**
     * Sent as uViewSize, so aPosition values are read as pixels of this output size.
     */
    private final int outputWidth;
    private final int outputHeight;
    /**
     * Strokes are recorded in preview pixels; this scales them to the output, e.g. 0.5 for a
     * render at half the preview's width.
     */
    private final float scale;

    /**
     * Zero until createProgram() links the shaders and again after release().
     */
    private int programId;
    private int positionLocation = -1;
    private int viewSizeLocation = -1;
    private int pointSizeLocation = -1;
    private int colorLocation = -1;

    public BeatBrushNode(int outputWidth, int outputHeight, float scale) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.scale = scale;
    }

    @Override
    public boolean createProgram() {
        programId = OpenGLResourceManager.linkProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (programId == 0) {
            Log.error(TAG, "Program was not created successfully");
            return false;
        }
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        viewSizeLocation = GLES20.glGetUniformLocation(programId, "uViewSize");
        pointSizeLocation = GLES20.glGetUniformLocation(programId, "uPointSize");
        colorLocation = GLES20.glGetUniformLocation(programId, "uColor");
        OpenGLResourceManager.checkGlError("BeatBrushNode locations");
        return true;
    }

    @Override
    public boolean update(RenderCommand inputCommand) {
        return true;
    }

    @Override
    public boolean draw(RenderCommand inputCommand) {
        if (programId == 0) {
            return false;
        }
        List<BeatBrushPath> paths = inputCommand.beatBrushPaths;
        // No strokes: nothing is drawn and no GL state is touched, which still counts as success.
        if (paths == null || paths.isEmpty()) {
            return true;
        }
        GLES20.glUseProgram(programId);
        // The dots' edges carry partial alpha, so blending is needed; it is turned off again after
        // the loop.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glUniform2f(viewSizeLocation, outputWidth, outputHeight);
        // Amplitude clamped to 0..1 gives a size factor of 1 to 1.5, e.g. amplitude 0.4 gives 1.2
        // and amplitude 3 gives 1.5.
        float pulse = 1f + 0.5f * Math.max(0f, Math.min(1f, inputCommand.beat.amplitude));
        for (BeatBrushPath path : new ArrayList<>(paths)) {
            List<BeatBrushPath.BeatBrushPathNode> nodes = path.getCurveNodes();
            if (nodes == null || nodes.isEmpty()) {
                continue;
            }
            // Two 4-byte floats per node, in a direct native-order buffer that
            // glVertexAttribPointer can read; a new one is made per path per frame.
            FloatBuffer points = ByteBuffer.allocateDirect(nodes.size() * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
            for (BeatBrushPath.BeatBrushPathNode node : nodes) {
                points.put(node.point.x * scale).put(node.point.y * scale);
            }
            // Rewinds so GL reads from the first coordinate, not from where put() stopped.
            points.position(0);

            int color = path.colorIndex;
            // A factor of 0 in the params falls back to source-alpha blending.
            GLES20.glBlendFunc(path.params.srcBlend != 0 ? path.params.srcBlend : GLES20.GL_SRC_ALPHA,
                    path.params.dstBlend != 0 ? path.params.dstBlend : GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // Unpacked as ARGB, e.g. 0x80FF0000 gives red 1, green 0, blue 0 and alpha 128/255,
            // about 0.5.
            GLES20.glUniform4f(colorLocation, ((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f,
                    (color & 0xFF) / 255f, ((color >>> 24) & 0xFF) / 255f);
            // A size of 0 or less falls back to 16; e.g. size 20 at scale 0.5 with pulse 1.2 gives
            // 12 pixels, and the result never drops below 1.
            float size = (path.params.size > 0 ? path.params.size : 16f) * scale * pulse;
            GLES20.glUniform1f(pointSizeLocation, Math.max(1f, size));
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, points);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, nodes.size());
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        OpenGLResourceManager.checkGlError("BeatBrushNode draw");
        return true;
    }

    @Override
    public boolean release() {
        // Zeroing the id makes a second release() skip the delete and draw() return false.
        if (programId != 0) {
            OpenGLResourceManager.deleteProgram(programId);
            programId = 0;
        }
        return true;
    }

    @Override
    public boolean needsUpdate() {
        return true;
    }

    /**
     * The strokes are drawn over whatever is in the target, so the previous node draws straight
     * into it.
     */
    @Override
    public boolean isFinished() {
        return false;
    }
}
