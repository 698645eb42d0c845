/*
 * Draws a horizontal strip of square preview tiles, each showing the current camera or video frame
 * through one filter or vibe colour lookup texture, and records which tile crosses the strip's
 * centre as the current effect in RenderManager. onSurfaceCreated must run first in a live GL
 * context: it builds the shader program and uploads the lookup and overlay textures.
 * onSurfaceChanged supplies the size, and nothing is drawn while width or height is zero. After
 * that, onDrawFrame redraws every tile per frame, shifted by scrollOffset. scrollOffset is set
 * from EffectsControlsView and RenderManager relays, and snap offsets go out on the static
 * offsetRelay. releaseTextures frees the GL objects again.
 */
package com.dalviza.melribex.creation.renderer;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Pair;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.creation.renderer.RenderManager.Type;
import com.dalviza.melribex.creation.view.EffectsControlsView;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Styles;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FilterGLRenderer {
    /**
     * Stays -1 until onSurfaceCreated links the program; releaseTextures deletes it, so
     * onSurfaceCreated must run again before the next frame is drawn.
     */
    int passThroughProgram = -1;

    /**
     * Attribute and uniform handles in passThroughProgram, all looked up once in onSurfaceCreated
     * and reused by every draw.
     */
    int attribPositionLocation = -1;
    int attribTextureCoordLocation = -1;

    int uniformMVPMatrixLocation = -1;
    int uniformExternalTextureSamplerLocation = -1;
    int uniformTextureSamplerLocation = -1;
    int uniformTextureChoiceLocation = -1;
    int uniformLookupDimLocation = -1;
    int uniformFilterStrengthLocation = -1;
    int uniformFilterTextureSamplerLocation = -1;
    int uniformUseFilterColorLocation = -1;
    int uniformColorLocation = -1;

    /**
     * Zero until onSurfaceChanged; onDrawFrame returns early while either dimension is not
     * positive.
     */
    private int surfaceWidth = 0;
    int surfaceHeight = 0;

    /**
     * Only stores the size; the next onDrawFrame picks it up for the viewport and tile layout.
     */
    public final void onSurfaceChanged(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        Crashlytics.log("FilterGLRenderer onsurfaceChanged " + width + "," + height);
    }


    /**
     * Static, so every instance publishes to the same relay. Each value pairs a flag (true from
     * the scroll-stopped handler, false from updateScrollOffset) with a non-negative pixel offset
     * of index * (spacing + surfaceHeight).
     */
    static final PublishRelay<Pair<Boolean, Integer>> offsetRelay = PublishRelay.create();

    /**
     * Assigned once in the constructor from the shared RenderManager and read on both the GL
     * thread and the main thread.
     */
    RenderManager renderManager;

    /**
     * GL texture names whose index k matches effect k of RenderManager's filter or vibe list;
     * releaseTextures resets every slot to -1.
     */
    int[] filterTextures;
    int[] vibeTextures;
    /**
     * Same length as vibeTextures so that slot k pairs with vibe k; slots for vibes without an
     * overlayFile never receive image data.
     */
    int[] overlayTextures;

    /**
     * Must run on the thread that owns the GL context. It does nothing unless textures are
     * allocated, so calling it twice is harmless.
     */
    public final void releaseTextures() {
        if (this.texturesAllocated.get()) {
            OpenGLResourceManager.deleteTextures(this.filterTextures.length, this.filterTextures);
            OpenGLResourceManager.deleteTextures(this.vibeTextures.length, this.vibeTextures);
            OpenGLResourceManager.deleteTextures(this.overlayTextures.length, this.overlayTextures);
            OpenGLResourceManager.deleteProgram(this.passThroughProgram);
            for (int i = 0; i < this.filterTextures.length; i++) {
                this.filterTextures[i] = -1;
            }
            for (int i = 0; i < this.vibeTextures.length; i++) {
                this.vibeTextures[i] = -1;
            }
            for (int i = 0; i < this.overlayTextures.length; i++) {
                this.overlayTextures[i] = -1;
            }
            // Cleared last so that a second call is a no-op until onSurfaceCreated allocates
            // again.
            this.texturesAllocated.set(false);
        }
    }

    /**
     * Transforms each position by uMVPMatrix and passes the texture coordinate to the fragment
     * stage unchanged.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = aTextureCoord;\n}\n";

    /**
     * Samples either the external OES frame (uTextureChoice 0) or a 2D texture. When
     * uUseFilterColor is 1 it blends in the lookup colour by uFilterStrength, and it always
     * multiplies by uColor. The lookup is an 8x8 grid of tiles indexed by blue scaled to 0..63.
     * For blue 0.5, blueColor is 31.5, so quad1 is (7,3) from floor 31 and quad2 is (0,4) from
     * ceil 32, and the two samples are mixed with weight 0.5. Red and green address within a tile,
     * inset by half a texel.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sExternalTexture;\nuniform sampler2D sTexture;\nuniform sampler2D uFilterTexture;\nuniform float uLookupTextureDim; \nuniform float uFilterStrength;\nuniform int uTextureChoice;\nuniform int uUseFilterColor;\nuniform vec4 uColor;\nvec3 applyLookupImage(vec3 inputColor, sampler2D lookupTexture) { \n    float blueColor = inputColor.b * 63.0; \n    \n    vec2 quad1; \n    quad1.y = floor(floor(blueColor) / 8.0); \n    quad1.x = floor(blueColor) - (quad1.y * 8.0); \n    \n    vec2 quad2; \n    quad2.y = floor(ceil(blueColor) / 8.0); \n    quad2.x = ceil(blueColor) - (quad2.y * 8.0); \n    \n    vec2 texPos1; \n    texPos1.x = (quad1.x * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.r); \n    texPos1.y = (quad1.y * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.g); \n    \n    vec2 texPos2;\n    texPos2.x = (quad2.x * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.r); \n    texPos2.y = (quad2.y * 0.125) + 0.5/uLookupTextureDim + ((0.125 - 1.0/uLookupTextureDim) * inputColor.g); \n    \n    vec3 newColor1 = texture2D(lookupTexture, texPos1).rgb; \n    vec3 newColor2 = texture2D(lookupTexture, texPos2).rgb; \n    \n    return clamp(mix(newColor1, newColor2, fract(blueColor)), 0.0, 1.0); \n} \n\nvoid main() {\n   vec4 originalColor;\n   if (uTextureChoice == 0) {\n       originalColor = clamp(texture2D(sExternalTexture, vTextureCoord), 0.0, 1.0); \n   } else {\n       originalColor = clamp(texture2D(sTexture, vTextureCoord), 0.0, 1.0);\n   }\n   if (uUseFilterColor == 1) {\n       vec4 filteredColor = vec4(mix(originalColor.rgb, applyLookupImage(originalColor.rgb, uFilterTexture), uFilterStrength), originalColor.a); \n       gl_FragColor = filteredColor * uColor;\n   } else {\n       gl_FragColor = originalColor * uColor;\n   }\n}\n";

    /**
     * Direct buffer holding textureCoords. onDrawFrame points both the position and
     * texture-coordinate attributes at it, so the vertices are the unit square.
     */
    private FloatBuffer vertexBuffer;
    /**
     * Rebuilt every frame in onDrawFrame; the overlay pass swaps it out temporarily and re-uploads
     * it afterwards.
     */
    private float[] mvpMatrix = new float[16];
    /**
     * Four corners of the unit square in triangle-strip order: (1,0), (0,0), (1,1), (0,1).
     */
    private final float[] textureCoords = {1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F};

    /**
     * Atomic because releaseTextures may be called from a different thread than onSurfaceCreated.
     */
    AtomicBoolean texturesAllocated = new AtomicBoolean(false);

    static String TAG = "fg/FilterGLRenderer";

    public FilterGLRenderer(ActivityLifecycleProvider lifecycleProvider, RenderManager sharedRM) {
        // Four bytes per float in native byte order, as glVertexAttribPointer reads the buffer's
        // raw memory.
        vertexBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(textureCoords).position(0);
        Matrix.setIdentityM(mvpMatrix, 0);
        // Field initializers run before this body, so this 2 dp pixel value replaces the initial
        // 4.
        spacing = (int) Styles.dipToPixels(MelribexApplication.getAppContext(), 2);

        // Both EffectsControlsView subscriptions last until the activity is destroyed and deliver
        // on the main thread.
        EffectsControlsView.getScrollStoppedRelay().compose(lifecycleProvider.bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public final void call(Object ignored) {
                        int currIndex = renderManager.currentIndex();
                        // Publishes the pixel distance of the current tile from the first one; for
                        // index 3, height 300 and spacing 4 that is 3 * 304 = 912.
                        offsetRelay.call(new Pair<Boolean, Integer>(true, currIndex * (spacing + surfaceHeight)));
                    }
                });

        EffectsControlsView.getVibeRelay().compose(lifecycleProvider.bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public final void call(Object vibeId) {
                        // Replaces the offset directly with the negated integer from the relay;
                        // onDrawFrame copies scrollOffset once per frame, so all tiles in a frame
                        // share one value.
                        scrollOffset = -(Integer) vibeId;
                    }
                });

        // The field has no initializer, so this branch always runs in the constructor. The
        // changeRelay subscription is not bound to the lifecycle and runs on whatever thread
        // emits.
        if (renderManager == null) {
            renderManager = sharedRM;
            renderManager.changeRelay.subscribe(new Action1<Object>() {
                @Override
                public final void call(Object ignored) {
                    updateScrollOffset();
                }
            });
        }
    }

    int spacing = 4;
    int scrollOffset = 0;

    /**
     * Sets up the program, its locations and one lookup texture per filter and per vibe (plus the
     * vibes' overlays) in the current GL context. Call once per context, before onDrawFrame.
     */
    public final void onSurfaceCreated() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        passThroughProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(passThroughProgram, vertexShader);
        GLES20.glAttachShader(passThroughProgram, fragmentShader);
        GLES20.glLinkProgram(passThroughProgram);
        // Deleting after linking only flags the shaders, because the linked program keeps using
        // them until it is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        checkGlError("glLinkProgram");

        attribPositionLocation = GLES20.glGetAttribLocation(passThroughProgram, "aPosition");
        attribTextureCoordLocation = GLES20.glGetAttribLocation(passThroughProgram, "aTextureCoord");
        uniformMVPMatrixLocation = GLES20.glGetUniformLocation(passThroughProgram, "uMVPMatrix");
        uniformExternalTextureSamplerLocation = GLES20.glGetUniformLocation(passThroughProgram, "sExternalTexture");
        uniformTextureSamplerLocation = GLES20.glGetUniformLocation(passThroughProgram, "sTexture");
        uniformTextureChoiceLocation = GLES20.glGetUniformLocation(passThroughProgram, "uTextureChoice");
        uniformLookupDimLocation = GLES20.glGetUniformLocation(passThroughProgram, "uLookupTextureDim");
        uniformFilterStrengthLocation = GLES20.glGetUniformLocation(passThroughProgram, "uFilterStrength");
        uniformFilterTextureSamplerLocation = GLES20.glGetUniformLocation(passThroughProgram, "uFilterTexture");
        uniformUseFilterColorLocation = GLES20.glGetUniformLocation(passThroughProgram, "uUseFilterColor");
        uniformColorLocation = GLES20.glGetUniformLocation(passThroughProgram, "uColor");
        checkGlError("glGetUniformLocation");

        List<RenderEffectMeta> filters = renderManager.getEffects(Type.FILTERS);
        List<RenderEffectMeta> vibes = renderManager.getEffects(Type.VIBES);
        // Array sizes follow the effect lists at this moment, one texture name per effect.
        filterTextures = OpenGLResourceManager.genTextures(filters.size());
        vibeTextures = OpenGLResourceManager.genTextures(vibes.size());
        overlayTextures = OpenGLResourceManager.genTextures(vibes.size());
        // A null overlay array makes loadFilterTextures skip overlay loading for filters.
        loadFilterTextures(filters, filterTextures, null);
        loadFilterTextures(vibes, vibeTextures, overlayTextures);
        // Set only after every array exists, so releaseTextures never deletes a partially built
        // set.
        texturesAllocated.set(true);
    }

    /**
     * Requires onSurfaceCreated to have run in this context. Each tile is a surfaceHeight-sized
     * square viewport, and all tiles share one program, one vertex buffer and one transform.
     */
    public final void onDrawFrame(PreviewFilterEGLThread.FrameInfo frameInfo) {

        checkGlError("top of onDrawFrame");


        if (surfaceWidth <= 0 || surfaceHeight <= 0) return;

        float mtx[] = new float[16];
        int index = 0;


        // Full-surface viewport for the clear; each tile later narrows it to its own square.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        checkGlError("glViewport w=" + surfaceWidth + " h=" + surfaceHeight);

        // White clear colour, so the spacing between tiles shows as white.
        GLES20.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        checkGlError("glClear GL_COLOR_BUFFER_BIT w= " + surfaceWidth + " h= " + surfaceHeight);

        // Load the vertex data

        GLES20.glUseProgram(passThroughProgram);
        checkGlError("glUseProgram passThroughProgramId: " + passThroughProgram);
        // The external sampler uses unit 0, the 2D sampler unit 1 and the lookup sampler unit 2
        // (set in renderTexture), so the three samplers never share a unit.
        GLES20.glUniform1i(uniformExternalTextureSamplerLocation, index);
        checkGlError("glUniform1i uniformExternalTextureSamplerLocation");
        GLES20.glUniform1i(uniformTextureSamplerLocation, index + 1);
        checkGlError("glUniform1i uniformTextureSamplerLocation");

        // Two floats per vertex, tightly packed.
        GLES20.glVertexAttribPointer(attribPositionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        checkGlError("glVertexAttribPointer attribPositionLocation");
        GLES20.glEnableVertexAttribArray(attribPositionLocation);
        checkGlError("glEnableVertexAttribArray attribPositionLocation");

        // The buffer pointer is read from its current position, so it is rewound before the same
        // data is bound as texture coordinates.
        vertexBuffer.position(0);

        GLES20.glVertexAttribPointer(attribTextureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        checkGlError("glVertexAttribPointer attribTextureCoordLocation");
        GLES20.glEnableVertexAttribArray(attribTextureCoordLocation);
        checkGlError("glEnableVertexAttribArray attribTextureCoordLocation");

        // set projection
        float[] projection = new float[16];
        Matrix.setIdentityM(projection, 0);
        {
            Dimension dim = frameInfo.flipDimension;

            RectF effectiveCrop = frameInfo.crop;
            RectF crop = new RectF(0, 0, 1, 1);
            // Portrait and landscape crops are trimmed by offsetScale = 0.21875 of their extent on
            // each side. A full crop of 0..1 becomes 0.21875..0.78125, keeping the middle 0.5625.
            float scale = 0.78125F;
            float offsetScale = 1.0F - scale;
            if (effectiveCrop != null) {
                switch (dim) {
                    case PORTRAIT:
                        float height = effectiveCrop.bottom - effectiveCrop.top;

                        crop = new RectF(
                                effectiveCrop.left,
                                effectiveCrop.top + (height * offsetScale),
                                effectiveCrop.right,
                                effectiveCrop.bottom - (height * offsetScale)
                        );
                        break;
                    case LANDSCAPE:

                        float width = effectiveCrop.right - effectiveCrop.left;

                        crop = new RectF(
                                effectiveCrop.left + (width * offsetScale),
                                effectiveCrop.top,
                                effectiveCrop.right - (width * offsetScale),
                                effectiveCrop.bottom
                        );
                        break;
                    case SQUARE:
                        // Square frames use the supplied crop unchanged; a null crop keeps the
                        // full unit square.
                        crop = effectiveCrop;
                        break;
                    default:
                        break;
                }
            }

            // At 90 and 270 degrees the crop's vertical bounds feed the horizontal ortho range,
            // swapping axes. The 0 and 180 branches build the same matrix, and the rotation below
            // tells them apart.
            if (frameInfo.orientation == 90) {
                Matrix.orthoM(projection, 0, crop.top, crop.bottom, crop.right, crop.left, 0, 1);
            } else if (frameInfo.orientation == 180) {
                Matrix.orthoM(projection, 0, crop.left, crop.right, crop.bottom, crop.top, 0, 1);
            } else if (frameInfo.orientation == 270) {
                Matrix.orthoM(projection, 0, crop.top, crop.bottom, crop.right, crop.left, 0, 1);
            } else {
                Matrix.orthoM(projection, 0, crop.left, crop.right, crop.bottom, crop.top, 0, 1);
            }

            if (frameInfo.orientation != 0) {
                float[] projectionRotate = new float[16];
                Matrix.setIdentityM(projectionRotate, 0);
                // Pre-multiplies a rotation of -orientation degrees about z, so it acts after the
                // ortho projection in clip space.
                Matrix.rotateM(projectionRotate, 0, -frameInfo.orientation, 0, 0, 1);

                Matrix.multiplyMM(projection, 0, projectionRotate, 0, projection, 0);
            }
        }

        // set transform

        Matrix.setIdentityM(mtx, 0);
        // Read right to left, the vertex is moved so (0.5, 0.5) is the origin, rotated by
        // rotationAngle degrees, then moved back, so the frame turns about the tile centre.
        Matrix.translateM(mtx, 0, 0.5F, 0.5F, 0.0F);
        Matrix.rotateM(mtx, 0, frameInfo.rotationAngle, 0.0F, 0.0F, 1.0F);
        Matrix.translateM(mtx, 0, -0.5F, -0.5F, 0.0F);

        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, mtx, 0);

        // Left 1 and right -1 give a matrix that negates x. Pre-multiplying it mirrors the whole
        // result horizontally, and it overwrites projection along the way.
        if (frameInfo.flipped) {
            Matrix.orthoM(projection, 0, 1.0f, -1.0f, -1, 1, -1, 1);
            Matrix.multiplyMM(mvpMatrix, 0, projection, 0, mvpMatrix, 0);
        }

        GLES20.glUniformMatrix4fv(uniformMVPMatrixLocation, 1, false, mvpMatrix, 0);
        checkGlError("glUniformMatrix4fv uniformMVPMatrixLocation");


        // Half sizes used to centre tiles: a tile at offset 0 starts at w - h, so its centre lands
        // on the surface centre.
        int h = surfaceHeight / 2;
        int w = surfaceWidth / 2;
        // Mode and count are captured once so that a mode change on another thread cannot split a
        // frame between modes.
        Type curMode = renderManager.mode;
        int count = renderManager.countForMode();
        int scroll = scrollOffset;


        // Copy of the frame transform; the overlay pass overwrites this copy, not mvpMatrix.
        float[] normalMatrix = mvpMatrix.clone();

        for (int k = 0; k < count; k++) {
            // Video frames arrive as an external OES texture on unit 0 and sampler choice 0; other
            // frames are 2D textures on unit 1 with choice 1.
            if (frameInfo.isVideo) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                checkGlError("glActiveTexture GL_TEXTURE0");
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, frameInfo.textureId);
                checkGlError("glBindTexture GL_TEXTURE_EXTRENAL_OES: " + frameInfo.textureId);

                GLES20.glUniform1i(uniformTextureChoiceLocation, 0);
                checkGlError("glUniform1i uniformTextureChoiceLocation");

                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                checkGlError("glTexParameteri GL_TEXTURE_MIN_FILTER");
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                checkGlError("glTexParameteri GL_TEXTURE_MAG_FILTER");

                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("glTexParameteri GL_TEXTURE_WRAP_S");
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                checkGlError("glTexParameteri GL_TEXTURE_WRAP_T");
            } else {
                int choice = 1;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + choice);
                checkGlError("glActive GL_TEXTURE" + choice);

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameInfo.textureId);
                checkGlError("glBindTexture GL_TEXTURE_2D: " + frameInfo.textureId);

                GLES20.glUniform1i(uniformTextureChoiceLocation, choice);
                checkGlError("glUniform uniformTextureChoiceLocation");
            }

            // Reset for every tile because renderTexture may darken uColor for one effect, and the
            // uniform keeps its value otherwise.
            GLES20.glUniform4f(uniformColorLocation, 1.0f, 1.0f, 1.0f, 1.0f);
            checkGlError("glUniform4f uniformColorLocation");

            // Tile k uses lookup texture k. A null effect from getEffectAt makes renderTexture
            // turn the lookup off.
            if (curMode == Type.FILTERS)
                renderTexture(filterTextures[k], renderManager.getEffectAt(k, curMode));
            else renderTexture(vibeTextures[k], renderManager.getEffectAt(k, curMode));

            int dimen = surfaceHeight;
            // Tile pitch is surfaceHeight + spacing. For a 1080x300 surface with spacing 4 and
            // scroll -604, tile 2 gets pos 4 and x = 540 - 150 + 4 = 394.
            int pos = (surfaceHeight + spacing) * k + scroll;


            // The viewport is set even for off-screen tiles; only the draw below is skipped.
            GLES20.glViewport(w - h + pos, 0, dimen, dimen);
            checkGlError("glViewport");
            // only draw tiles that overlap the surface
            if (w - h + pos > -surfaceHeight && w - h + pos < surfaceWidth)
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            checkGlError("glDrawArrays");

            // determine which filters are going to be hit by the center
            if (-h <= pos && h >= pos) {
                RenderManager manager = renderManager;
                switch (manager.mode) {
                    case FILTERS: {
                        RenderEffectMeta previous = manager.currentFilter;
                        // Tile indexes past the end of the list select the mode's none entry.
                        manager.currentFilter = k < manager.filters.size() ? manager.filters.get(k) : manager.noneFilter;
                        // The name is published only when the selection changes, so staying on one
                        // tile emits nothing more. A null selection publishes "None".
                        if (manager.currentFilter != null && manager.currentFilter.equals(previous)) {
                            break;
                        }
                        manager.nameRelay.call(manager.currentFilter != null ? manager.currentFilter.name : "None");
                        break;
                    }
                    case VIBES: {
                        RenderEffectMeta previous = manager.currentVibe;
                        manager.currentVibe = k < manager.vibes.size() ? manager.vibes.get(k) : manager.noneVibe;
                        if (manager.currentVibe != null && manager.currentVibe.equals(previous)) {
                            break;
                        }
                        manager.nameRelay.call(manager.currentVibe != null ? manager.currentVibe.name : "None");
                        break;
                    }
                    default:
                        break;
                }
            }

            // Vibes with an overlay bitmap draw it as a second quad in the same tile viewport, on
            // top of the filtered frame.
            if (curMode == Type.VIBES) { // set overlays
                RenderEffectMeta effect = renderManager.getEffectAt(k, curMode);
                if (effect != null && effect.overlayFile != null) {
                    final int defaultTextureNum = 1;
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + defaultTextureNum);
                    // The overlay uses unit 1 with choice 1, so the 2D sampler reads the overlay
                    // instead of a still frame that may be bound there.
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextures[k]);
                    GLES20.glUniform1i(uniformTextureChoiceLocation, defaultTextureNum);

                    if (frameInfo.flipped) {
                        Matrix.orthoM(projection, 0, 1.0f, -1.0f, -1, 1, -1, 1);
                    }

                    // Replaces the transform with a plain unit-square mapping, y flipped, so the
                    // overlay fills the tile regardless of crop, orientation, rotation or
                    // mirroring.
                    Matrix.orthoM(normalMatrix, 0, 0.0f, 1, 1.0f, 0, 0, 1);

                    GLES20.glUniformMatrix4fv(uniformMVPMatrixLocation, 1, false, normalMatrix, 0);

                    // draw the overlay without the lookup filter

                    GLES20.glUniform1i(uniformUseFilterColorLocation, 0);
                    if (w - h + pos > -surfaceHeight && w - h + pos < surfaceWidth)
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    checkGlError("glDrawArrays overlays");
                    // Restores the frame transform for the next tile's frame draw.
                    GLES20.glUniformMatrix4fv(uniformMVPMatrixLocation, 1, false, mvpMatrix, 0);
                }

            }

        }
    }

    /**
     * Returns 0 if the shader cannot be created or fails to compile. On a compile failure it logs
     * the info log and deletes the shader first.
     */
    static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e(TAG, "Could not compile shader " + shaderType + ":");
                Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }

        return shader;
    }

    /**
     * glGetError returns one pending error flag. Any non-zero flag is logged and thrown as a
     * RuntimeException, aborting the current setup or frame.
     */
    static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != 0) {
            String msg = op + ": glError " + error;
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }

    /**
     * Needs a current GL context and target arrays at least effects.size() long. Each effect's
     * lookup bitmap comes from assets under filters/, and its overlay, when both an overlay array
     * and an overlayFile exist, from overlays/. Slot i gets effect i.
     */
    static void loadFilterTextures(List<RenderEffectMeta> effects, int[] loadIntoFilters, int[] loadIntoOverlays) {
        InputStream filterStream = null;
        InputStream overlayStream = null;

        try {
            int count = effects.size();

            AssetManager assets = MelribexApplication.getAppContext().getAssets();

            for (int i = 0; i < count; i++) {
                RenderEffectMeta effect = effects.get(i);

                // Closes the previous stream before opening the next, so at most one stream of
                // each kind is open; the finally block closes the last pair.
                IO.closeQuietly(filterStream);
                filterStream = assets.open("filters" + File.separator + effect.filterFile);

                Bitmap bm = BitmapFactory.decodeStream(filterStream);

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, loadIntoFilters[i]);
                checkGlError("loadFilterTexturesArray 3");

                // Uploads with the bitmap's own size and format, so the lookup's dimension comes
                // from the asset, not from uLookupTextureDim.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bm, 0);
                checkGlError("loadFilterTexturesArray 4");

                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                // GL now holds its own copy of the pixels, so the bitmap memory is freed at once.
                bm.recycle();

                if (loadIntoOverlays != null && effect.overlayFile != null) {
                    IO.closeQuietly(overlayStream);
                    overlayStream = assets.open("overlays" + File.separator + effect.overlayFile);
                    bm = BitmapFactory.decodeStream(overlayStream);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, loadIntoOverlays[i]);
                    checkGlError("loadFilterTexturesArray 3");

                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bm, 0);
                    checkGlError("loadFilterTexturesArray 4");

                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);

                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    bm.recycle();
                }
            }
        } catch (IOException e) {
            // An IOException ends the loop, so textures from the failing effect onward keep no
            // image data; the error is only logged.
            Crashlytics.log(effects.toString());
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            IO.closeQuietly(filterStream);
            IO.closeQuietly(overlayStream);
        }
    }

    /**
     * The lookup texture goes on unit 2, matching the sampler binding at the end. Filter strength
     * is 0 for "None" and 0.5 otherwise, a half blend between original and looked-up colour.
     * "Rave" also scales RGB by 0.75.
     */
    private void renderTexture(int textureId, RenderEffectMeta effect) {
        if (effect != null) {
            checkGlError("renderTexture pre");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            checkGlError("glActive GL_TEXTURE2");
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            checkGlError("glBindTexture textureId: " + textureId);
            GLES20.glUniform1i(uniformUseFilterColorLocation, 1);
            GLES20.glUniform1f(uniformFilterStrengthLocation, effect.name.equals("None") ? 0.0F : 0.5F);
            if (effect.name.equals("Rave")) {
                GLES20.glUniform4f(uniformColorLocation, 0.75f, 0.75f, 0.75f, 1.0f);
                checkGlError("glUniform4f uniformColorLocation");
            }

        } else {
            // A null effect disables the lookup, so the tile shows the plain frame times uColor.
            GLES20.glUniform1i(uniformUseFilterColorLocation, 0);
            GLES20.glUniform1f(uniformFilterStrengthLocation, 0.0F);
        }

        GLES20.glUniform1i(uniformFilterTextureSamplerLocation, 2);
        // The shader insets by 0.5 / 128 = 0.00390625 and spans 0.125 - 1 / 128 = 0.1171875 per
        // lookup tile.
        GLES20.glUniform1f(uniformLookupDimLocation, 128.0F);

    }

    public final void updateScrollOffset() {
        // Places the current tile at pos 0, the centred position. For index 2, spacing 4 and
        // height 300, scrollOffset becomes -608 and 608 is published. Before onSurfaceChanged the
        // height is 0, so the pitch is only spacing.
        scrollOffset = -(spacing + surfaceHeight) * renderManager.currentIndex();
        offsetRelay.call(new Pair<Boolean, Integer>(false, -scrollOffset));
    }

    /**
     * Returns the single static relay shared by every instance.
     */
    public static PublishRelay<Pair<Boolean, Integer>> getOffsetRelay() {
        return offsetRelay;
    }

}
