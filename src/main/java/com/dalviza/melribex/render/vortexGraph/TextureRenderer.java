package com.dalviza.melribex.render.vortexGraph;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.dalviza.melribex.creation.renderer.BasicFilterInfo;
import com.dalviza.melribex.creation.renderer.RenderAttribute;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.creation.renderer.RenderManager;
import com.dalviza.melribex.render.renderGraph.RenderEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws one texture into the current target with the pass-through program VideoRenderNode builds
 * and stores here: uTextureChoice 0 samples an external (decoder) texture, 1 a 2D one (photos).
 * The crop picks the part of the texture shown; rotation, mirroring and a vertical flip turn the
 * quad. Video frames go through renderEngine instead when the post has a filter or a vibe, so they
 * get the same effects, beat brushes included, as in the preview.
 */
public class TextureRenderer {
    private static final String tag = "fg/TextureRender";

    public int program;
    public int positionHandle;
    public int textureCoordHandle;
    public int mvpMatrixHandle;
    public int colorHandle;
    public int externalTextureHandle;
    public int textureHandle;
    public int textureChoiceHandle;
    /**
     * Null once VideoRenderNode has released it.
     */
    public RenderEngine renderEngine;

    private final int width;
    private final int height;
    private final RenderAttribute effects;
    private final boolean hasEffects;
    private final RenderCommand command = new RenderCommand();
    private boolean engineReady = false;
    private boolean engineFailed = false;
    private long lastFrameMs = 0;

    private final float[] mvpMatrix = new float[16];
    private final FloatBuffer positions;
    private final FloatBuffer textureCoords;

    public TextureRenderer(BasicFilterInfo filterA, BasicFilterInfo filterB, int width, int height, RenderEngine renderEngine) {
        this.width = width;
        this.height = height;
        this.renderEngine = renderEngine;

        RenderManager renderManager = new RenderManager();
        renderManager.applyFilter(filterA);
        renderManager.applyVibe(filterB);
        this.effects = new RenderAttribute(renderManager.currentFilter, renderManager.currentVibe);
        this.hasEffects = filterA != null || filterB != null;
        if (renderEngine != null) {
            renderEngine.renderManager = renderManager;
        }

        positions = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        positions.put(new float[] {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f}).position(0);
        textureCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Compiles one shader; 0 when it does not compile (the log says why).
     */
    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(tag, "Could not compile shader " + shaderType + ":");
            Log.e(tag, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Throws when the GL call op left an error behind.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(tag, op + ": glError " + error);
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    /**
     * Draws textureId (of textureTarget, external or 2D) over the whole target. cropRect is in
     * 0..1 of the texture, top-left origin; rotation and orientation (degrees) add up, clockwise.
     */
    public final void drawFrame(int textureTarget, int textureId, RectF cropRect, int rotation, boolean mirrored, int orientation, boolean flipVertical) {
        boolean external = textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        if (external && !flipVertical && hasEffects && renderThroughEngine(textureId)) {
            return;
        }

        RectF crop = cropRect != null ? cropRect : new RectF(0f, 0f, 1f, 1f);
        // GL texture coordinates grow upwards, so the crop's top is the larger t.
        textureCoords.position(0);
        textureCoords.put(new float[] {
                crop.left, 1f - crop.bottom,
                crop.right, 1f - crop.bottom,
                crop.left, 1f - crop.top,
                crop.right, 1f - crop.top});
        textureCoords.position(0);

        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, -((rotation + orientation) % 360), 0f, 0f, 1f);
        Matrix.scaleM(mvpMatrix, 0, mirrored ? -1f : 1f, flipVertical ? -1f : 1f, 1f);

        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        checkGlError("glUseProgram");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        if (external) {
            GLES20.glUniform1i(externalTextureHandle, 0);
            GLES20.glUniform1i(textureChoiceHandle, 0);
        } else {
            GLES20.glUniform1i(textureHandle, 0);
            GLES20.glUniform1i(textureChoiceHandle, 1);
        }
        GLES20.glUniform4f(colorHandle, 1f, 1f, 1f, 1f);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);

        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);

        // The overlay (flipVertical) is blended over the clip drawn before it.
        if (flipVertical) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
        if (flipVertical) {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }

    /**
     * Renders the frame through the effect graph; false (and the plain path from then on) when
     * the engine cannot be set up.
     */
    private boolean renderThroughEngine(int textureId) {
        if (renderEngine == null || engineFailed) {
            return false;
        }
        if (!engineReady) {
            engineReady = renderEngine.initialize(width, height, width, height);
            if (!engineReady) {
                engineFailed = true;
                return false;
            }
            renderEngine.buildGraph(effects);
        }
        long now = System.currentTimeMillis();
        command.textureId = textureId;
        command.isInputTexture = true;
        command.isFrameBufferTexture = false;
        command.time = lastFrameMs == 0 ? 0 : now - lastFrameMs;
        command.timeMs = now;
        lastFrameMs = now;
        return renderEngine.render(command, width, height, 0, 0);
    }
}
