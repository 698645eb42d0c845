package com.dalviza.melribex.render.renderGraph.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.creation.renderer.RenderCommand;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the vibe nodes: draws the command's texture as one full-frame quad through the
 * subclass's program, with the vibe's colour lookup texture bound.
 * <p>
 * A subclass links {@link #programId} in createProgram() and then calls super.createProgram(),
 * which looks up the shared attributes and uniforms (aPosition, aTextureCoord, uMVPMatrix,
 * sExternalTexture, sTexture, uFilterTexture, uLookupTextureDim, uFilterStrength, uTextureChoice,
 * uColor) and loads the lookup texture. In draw() it calls super.draw(), which binds the input
 * (unit 0 for the decoder's external texture, unit 1 for a 2D texture) and the lookup (unit 2),
 * sets the quad and resets {@link #mvpMatrix} to map the unit square to the viewport; the subclass
 * then sets its uniforms and draws the 4 vertices as a triangle strip.
 */
public abstract class VibeNode extends Node {
    private static final String TAG = "FG/VibeNode";

    protected final RenderEffectMeta meta;
    protected int programId;
    protected final float[] mvpMatrix = new float[16];

    protected int mvpMatrixLocation = -1;
    protected int filterStrengthLocation = -1;
    protected int colorLocation = -1;
    private int positionLocation = -1;
    private int textureCoordLocation = -1;
    private int externalTextureLocation = -1;
    private int textureLocation = -1;
    private int filterTextureLocation = -1;
    private int lookupDimLocation = -1;
    private int textureChoiceLocation = -1;

    private int filterTextureId;
    private float lookupDim;

    private static final float[] POSITIONS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /** The decoder's frames come top row first, so their quad samples them upside down. */
    private static final float[] EXTERNAL_TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final FloatBuffer positions = floats(POSITIONS);
    private final FloatBuffer textureCoords = floats(TEXTURE_COORDS);
    private final FloatBuffer externalTextureCoords = floats(EXTERNAL_TEXTURE_COORDS);

    /**
     * @param meta the vibe: its lookup texture under the filters assets; null uses an identity
     *             lookup
     */
    protected VibeNode(RenderEffectMeta meta) {
        this.meta = meta;
        Matrix.orthoM(mvpMatrix, 0, 0f, 1f, 0f, 1f, -1f, 1f);
    }

    @Override
    public boolean createProgram() {
        if (programId == 0) {
            return false;
        }
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        externalTextureLocation = GLES20.glGetUniformLocation(programId, "sExternalTexture");
        textureLocation = GLES20.glGetUniformLocation(programId, "sTexture");
        filterTextureLocation = GLES20.glGetUniformLocation(programId, "uFilterTexture");
        lookupDimLocation = GLES20.glGetUniformLocation(programId, "uLookupTextureDim");
        filterStrengthLocation = GLES20.glGetUniformLocation(programId, "uFilterStrength");
        textureChoiceLocation = GLES20.glGetUniformLocation(programId, "uTextureChoice");
        colorLocation = GLES20.glGetUniformLocation(programId, "uColor");
        OpenGLResourceManager.checkGlError("VibeNode locations");
        if (positionLocation == -1 || textureCoordLocation == -1) {
            Log.error(TAG, "Program lacks aPosition or aTextureCoord");
            return false;
        }

        filterTextureId = OpenGLResourceManager.genTextures(1)[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterTextureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        Bitmap lookup = loadLookup();
        lookupDim = lookup.getWidth();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lookup, 0);
        lookup.recycle();
        OpenGLResourceManager.checkGlError("VibeNode lookup texture");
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
        GLES20.glUseProgram(programId);
        OpenGLResourceManager.checkGlError("glUseProgram " + programId);

        // Both samplers get their own unit, since an external and a 2D sampler may not share one.
        GLES20.glUniform1i(externalTextureLocation, 0);
        GLES20.glUniform1i(textureLocation, 1);
        if (inputCommand.isInputTexture) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, inputCommand.textureId);
            GLES20.glUniform1i(textureChoiceLocation, 0);
        } else {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputCommand.textureId);
            GLES20.glUniform1i(textureChoiceLocation, 1);
        }
        OpenGLResourceManager.checkGlError("VibeNode input texture");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterTextureId);
        GLES20.glUniform1i(filterTextureLocation, 2);
        GLES20.glUniform1f(lookupDimLocation, lookupDim);
        OpenGLResourceManager.checkGlError("VibeNode lookup");

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                inputCommand.isInputTexture ? externalTextureCoords : textureCoords);
        OpenGLResourceManager.checkGlError("VibeNode attributes");

        // Subclasses change the matrix in place, so every frame starts from the plain mapping.
        Matrix.orthoM(mvpMatrix, 0, 0f, 1f, 0f, 1f, -1f, 1f);
        return true;
    }

    @Override
    public boolean release() {
        if (filterTextureId != 0) {
            OpenGLResourceManager.deleteTextures(1, new int[]{filterTextureId});
            filterTextureId = 0;
        }
        if (programId != 0) {
            OpenGLResourceManager.deleteProgram(programId);
            programId = 0;
        }
        return true;
    }

    /**
     * Nothing of the base node depends on earlier frames.
     */
    @Override
    public boolean needsUpdate() {
        return true;
    }

    /**
     * A vibe draws the whole frame, so the node before it renders into a frame buffer for it.
     */
    @Override
    public boolean isFinished() {
        return true;
    }

    private Bitmap loadLookup() {
        if (meta != null && meta.filterFile != null && !meta.filterFile.isEmpty()) {
            try (InputStream in = MelribexApplication.getAppContext().getAssets()
                    .open("filters" + File.separator + meta.filterFile)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (IOException e) {
                Log.warning(TAG, "No lookup texture " + meta.filterFile + ", using the identity");
            }
        }
        return identityLookup();
    }

    /**
     * The 512 x 512 lookup that maps every colour to itself: 8 x 8 tiles of 64 x 64, one tile per
     * blue step, red along x and green along y within a tile.
     */
    private static Bitmap identityLookup() {
        int size = 512;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int blue = (y / 64) * 8 + (x / 64);
                int red = x % 64;
                int green = y % 64;
                pixels[y * size + x] = 0xFF000000 | ((red * 255 / 63) << 16) | ((green * 255 / 63) << 8) | (blue * 255 / 63);
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
