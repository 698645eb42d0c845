/*
 * Colour-grades the frame with one of a fixed list of lookup textures. createProgram() links the
 * shader, reads its locations and makes one 2D texture per filter in list order, keeping each
 * bitmap's width; a lookup that fails to load leaves width 0, which draw() treats as no lookup.
 * draw() finds the selected meta in the list, binds the input and that lookup, and draws a
 * full-frame quad mixed with the looked-up colours by the meta's current strength. release()
 * deletes the textures and program, after which draw() returns false until createProgram() runs
 * again.
 */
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
import java.util.List;

/**
 * Draws the frame through the lookup texture of the selected filter, mixed with the original
 * colours by the filter's strength. All filters' lookups are loaded when the program is created,
 * so switching filters costs nothing while rendering.
 */
public class FilterNode extends Node {
    private static final String TAG = "FG/FilterNode";

    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = aTextureCoord;\n"
            + "}\n";

    /**
     * The lookup is 8 x 8 tiles, one per blue step of 64; blue picks the two nearest tiles, red
     * and green a spot inside each, inset by half a texel, and the two samples blend by the blue
     * fraction. E.g. blue 0.5 gives 31.5, so tile 31 (column 7, row 3) and tile 32 (column 0, row
     * 4) mix half and half; with a 512 lookup, red 0 lands 0.5/512 into its tile. The result is
     * mixed with the original by uFilterStrength and written opaque.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sExternalTexture;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform sampler2D uFilterTexture;\n"
            + "uniform float uLookupTextureDim;\n"
            + "uniform float uFilterStrength;\n"
            + "uniform int uTextureChoice;\n"
            + "vec3 applyLookupImage(vec3 inputColor, sampler2D lookupTexture) {\n"
            + "    float blueColor = inputColor.b * 63.0;\n"
            + "    vec2 quad1;\n"
            + "    quad1.y = floor(floor(blueColor) / 8.0);\n"
            + "    quad1.x = floor(blueColor) - (quad1.y * 8.0);\n"
            + "    vec2 quad2;\n"
            + "    quad2.y = floor(ceil(blueColor) / 8.0);\n"
            + "    quad2.x = ceil(blueColor) - (quad2.y * 8.0);\n"
            + "    vec2 texPos1;\n"
            + "    texPos1.x = (quad1.x * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.r);\n"
            + "    texPos1.y = (quad1.y * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.g);\n"
            + "    vec2 texPos2;\n"
            + "    texPos2.x = (quad2.x * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.r);\n"
            + "    texPos2.y = (quad2.y * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.g);\n"
            + "    vec3 newColor1 = texture2D(lookupTexture, texPos1).rgb;\n"
            + "    vec3 newColor2 = texture2D(lookupTexture, texPos2).rgb;\n"
            + "    return clamp(mix(newColor1, newColor2, fract(blueColor)), 0.0, 1.0);\n"
            + "}\n"
            + "void main() {\n"
            + "   vec3 originalColor;\n"
            + "   if (uTextureChoice == 0) {\n"
            + "       originalColor = clamp(texture2D(sExternalTexture, vTextureCoord).rgb, 0.0, 1.0);\n"
            + "   } else {\n"
            + "       originalColor = clamp(texture2D(sTexture, vTextureCoord).rgb, 0.0, 1.0);\n"
            + "   }\n"
            + "   gl_FragColor = vec4(mix(originalColor, applyLookupImage(originalColor, uFilterTexture), uFilterStrength), 1.0);\n"
            + "}\n";

    /**
     * A unit square in triangle-strip order (0,0), (1,0), (0,1), (1,1); the external coordinates
     * use the same corners with v flipped, so external input is sampled upside down relative to a
     * 2D one.
     */
    private static final float[] POSITIONS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final float[] EXTERNAL_TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Index i of this list owns lookupTextures[i] and lookupDims[i].
     */
    private final List<RenderEffectMeta> filters;
    private RenderEffectMeta selected;

    /**
     * Set once in the constructor and never changed.
     */
    private final float[] mvpMatrix = new float[16];
    /**
     * Built once as direct buffers and handed to GL on every draw.
     */
    private final FloatBuffer positions = floats(POSITIONS);
    private final FloatBuffer textureCoords = floats(TEXTURE_COORDS);
    private final FloatBuffer externalTextureCoords = floats(EXTERNAL_TEXTURE_COORDS);

    private int programId;
    private int positionLocation = -1;
    private int textureCoordLocation = -1;
    private int mvpMatrixLocation = -1;
    private int externalTextureLocation = -1;
    private int textureLocation = -1;
    private int filterTextureLocation = -1;
    private int lookupDimLocation = -1;
    private int filterStrengthLocation = -1;
    private int textureChoiceLocation = -1;

    /**
     * Empty until createProgram() and after release(); a 0 in lookupDims marks a filter whose
     * bitmap did not load.
     */
    private int[] lookupTextures = new int[0];
    private float[] lookupDims = new float[0];

    /**
     * @param filters the filters that can be selected, in the order of their lookup textures
     */
    public FilterNode(List<RenderEffectMeta> filters) {
        this.filters = filters;
        // Maps x and y 0..1 onto clip space -1..1, so the unit-square quad covers the whole
        // viewport.
        Matrix.orthoM(mvpMatrix, 0, 0f, 1f, 0f, 1f, -1f, 1f);
    }

    /**
     * The filter drawn from the next frame on; null or an unknown filter draws the frame
     * unchanged.
     */
    public final void select(RenderEffectMeta filter) {
        this.selected = filter;
    }

    @Override
    public boolean createProgram() {
        programId = OpenGLResourceManager.linkProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        if (programId == 0) {
            Log.error(TAG, "Program was not created successfully");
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
        OpenGLResourceManager.checkGlError("FilterNode locations");

        // A null list is treated as empty, leaving no lookup textures.
        int count = filters != null ? filters.size() : 0;
        lookupTextures = count > 0 ? OpenGLResourceManager.genTextures(count) : new int[0];
        lookupDims = new float[count];
        for (int i = 0; i < count; i++) {
            // Linear filtering blends between neighbouring lookup cells, and clamping keeps
            // samples at a tile's border from wrapping to the texture's far edge.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lookupTextures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // On a null bitmap the texture gets no image and its width stays 0.
            Bitmap lookup = loadLookup(filters.get(i));
            if (lookup != null) {
                // The width, e.g. 512, becomes uLookupTextureDim for the shader's half-texel
                // inset.
                lookupDims[i] = lookup.getWidth();
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, lookup, 0);
                // texImage2D copies the pixels into GL, so the bitmap can be freed at once.
                lookup.recycle();
            }
        }
        OpenGLResourceManager.checkGlError("FilterNode lookup textures");
        // Returns true even if lookups failed to load; those filters then draw the frame
        // unchanged.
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
        // indexOf() compares with equals(), which RenderEffectMeta does not override, so only the
        // very object from the list finds its index; any other gives -1.
        int index = selected != null && filters != null ? filters.indexOf(selected) : -1;
        boolean hasLookup = index >= 0 && index < lookupTextures.length && lookupDims[index] > 0;

        GLES20.glUseProgram(programId);
        // Each sampler keeps its own unit, 0 for external and 1 for 2D input, and uTextureChoice
        // tells the shader which to read.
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
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        // With no lookup, texture 0 is bound and strength is 0, so the mix returns the original
        // colour; 512 keeps the shader's division by the dimension away from zero.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, hasLookup ? lookupTextures[index] : 0);
        GLES20.glUniform1i(filterTextureLocation, 2);
        GLES20.glUniform1f(lookupDimLocation, hasLookup ? lookupDims[index] : 512f);
        // Read from the meta each frame, so changes made to its strength in place show on the next
        // draw.
        GLES20.glUniform1f(filterStrengthLocation, hasLookup ? selected.strength : 0f);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                inputCommand.isInputTexture ? externalTextureCoords : textureCoords);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        // The four strip vertices make the quad's two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        OpenGLResourceManager.checkGlError("FilterNode draw");
        return true;
    }

    @Override
    public boolean release() {
        // Emptying the arrays makes a later draw() find no lookup and a second release() skip this
        // step.
        if (lookupTextures.length > 0) {
            OpenGLResourceManager.deleteTextures(lookupTextures.length, lookupTextures);
            lookupTextures = new int[0];
            lookupDims = new float[0];
        }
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
     * The filter reads the whole frame, so the node before it renders into a frame buffer.
     */
    @Override
    public boolean isFinished() {
        return true;
    }

    /**
     * Reads filters/<filterFile> from the app's assets; returns null when the meta or its file
     * name is missing or the asset cannot be opened, and decodeStream() can itself return null for
     * data it cannot decode.
     */
    private static Bitmap loadLookup(RenderEffectMeta meta) {
        if (meta == null || meta.filterFile == null || meta.filterFile.isEmpty()) {
            return null;
        }
        try (InputStream in = MelribexApplication.getAppContext().getAssets()
                .open("filters" + File.separator + meta.filterFile)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "No lookup texture " + meta.filterFile);
            return null;
        }
    }

    /**
     * Four bytes per float in a direct native-order buffer, rewound so GL reads from the first
     * value.
     */
    private static FloatBuffer floats(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
