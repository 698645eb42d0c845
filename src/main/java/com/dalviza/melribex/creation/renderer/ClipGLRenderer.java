/*
 * Draws one of six SurfaceTexture streams each frame onto a GL surface, with that stream's overlay
 * blended over it. onSurfaceCreated builds the shader program and the textures and passes the
 * textures out through onTexturesCreated. Producers then post frames: onFrameAvailable marks them
 * from any thread, and onDrawFrame latches the marked frames on the GL thread before drawing the
 * current clip's base and overlay slots. The texture and frameAvailable arrays are shared across
 * threads under this object's monitor. release frees the streams once the GL view has paused, and
 * a later onSurfaceCreated rebuilds them.
 */
package com.dalviza.melribex.creation.renderer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.dalviza.melribex.Log;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows what an ExoPlayerRenderer plays. When the GL surface is created it makes six external
 * textures, in the order the player's setSurfaces takes them: first video, second video, image,
 * and the overlay of each of the three, and hands them to the listener. Each frame draws the
 * texture of the clip the player is on (its type: 0 first video, 1 second video, 2 image), then
 * that clip's overlay over it.
 */
public class ClipGLRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "FG/ClipGLRenderer";

    /**
     * The SurfaceTexture's transform, read on each draw, maps the quad's texture coordinates onto
     * the image the producer posted.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uSTMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * aPosition;\n"
            + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
            + "}\n";

    /**
     * External OES sampling is needed because SurfaceTexture images can't be read through a plain
     * sampler2D.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * A full-screen quad as a triangle strip: x, y, u, v per vertex.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 0f,
             1f, -1f, 1f, 0f,
            -1f,  1f, 0f, 1f,
             1f,  1f, 1f, 1f,
    };

    public PreviewGLRenderer.Listener listener;
    /**
     * Chooses which texture is drawn; null shows the first video.
     */
    public ExoPlayerRenderer player;

    /**
     * Red, green, blue, alpha of the background behind the video.
     */
    public float[] clearColor = new float[] {0f, 0f, 0f, 1f};

    /**
     * Slot i holds SurfaceTexture i, and textureIds and frameAvailable use the same index, so the
     * three arrays must stay the same length.
     */
    protected final SurfaceTexture[] textures = new SurfaceTexture[6];
    private final int[] textureIds = new int[6];
    /**
     * Set from any thread by onFrameAvailable and cleared by the GL thread after updateTexImage,
     * always under this object's monitor.
     */
    private final boolean[] frameAvailable = new boolean[6];
    private final float[] stMatrix = new float[16];
    /**
     * Stays identity, so the quad's -1..1 corners fill the viewport.
     */
    private final float[] mvpMatrix = new float[16];
    private final FloatBuffer quad;

    /**
     * Zero means there is no usable program: before the surface exists, after release, or when
     * linking failed. drawTexture then draws nothing.
     */
    private int program = 0;
    private int positionHandle;
    private int textureCoordHandle;
    private int mvpMatrixHandle;
    private int stMatrixHandle;

    public ClipGLRenderer() {
        // Four vertices of four floats at four bytes each make 64 bytes in native order, which
        // glVertexAttribPointer reads directly.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(stMatrix, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = createProgram();
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        mvpMatrixHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        stMatrixHandle = GLES20.glGetUniformLocation(program, "uSTMatrix");

        // The surface is new, so textures of an earlier surface are gone with its context.
        releaseSurfaceTextures();
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        synchronized (this) {
            for (int i = 0; i < textureIds.length; i++) {
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[i]);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                // Producers write frames into this SurfaceTexture, and updateTexImage makes the
                // newest frame the content of the external texture id it wraps.
                textures[i] = new SurfaceTexture(textureIds[i]);
                textures[i].setOnFrameAvailableListener(this);
                frameAvailable[i] = false;
            }
        }
        // Runs on the GL thread after all six slots exist, outside the lock.
        onTexturesCreated(textures[0], textures[1], textures[2], textures[3], textures[4], textures[5]);
    }

    /**
     * Hands the new textures to the listener.
     */
    protected void onTexturesCreated(SurfaceTexture texture0, SurfaceTexture texture1, SurfaceTexture texture2,
                                     SurfaceTexture texture3, SurfaceTexture texture4, SurfaceTexture texture5) {
        // With no listener, nothing receives the textures from here; a subclass can override this
        // method to take them instead.
        if (listener != null) {
            listener.onTexturesReady(texture0, texture1, texture2, texture3, texture4, texture5);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad covers the whole viewport, so the picture is stretched to the surface's width
        // and height without keeping its aspect.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            // updateTexImage must run on the thread whose context owns the texture, which is why
            // the callback only sets a flag and the latch happens here.
            for (int i = 0; i < textures.length; i++) {
                if (frameAvailable[i] && textures[i] != null) {
                    textures[i].updateTexImage();
                    frameAvailable[i] = false;
                }
            }
        }
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Example: a current clip of type 2 draws slot 2, the image, then slot 5, its overlay.
        int track = currentTrack();
        // With blending off, the base texture replaces what the clear left behind.
        GLES20.glDisable(GLES20.GL_BLEND);
        drawTexture(track);
        // The overlay of a track sits three slots after it and is drawn with its alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        // An overlay pixel with alpha 0.25 gives 25% overlay and 75% of the base beneath it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        drawTexture(track + 3);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * 0 for the first video, 1 for the second, 2 for an image, from the type of the player's
     * current clip.
     */
    private int currentTrack() {
        ClipInfo clip = player != null ? player.currentClip : null;
        // A missing player, a missing clip or a type outside 0..2 falls back to 0, so track + 3
        // stays within the six slots.
        if (clip == null || clip.type < 0 || clip.type > 2) {
            return 0;
        }
        return clip.type;
    }

    private void drawTexture(int index) {
        SurfaceTexture texture = textures[index];
        // Null slots occur between release and the next onSurfaceCreated.
        if (texture == null || program == 0) {
            return;
        }
        // Read on each draw because the transform can change with every frame the producer posts.
        texture.getTransformMatrix(stMatrix);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[index]);

        quad.position(0);
        // A stride of 16 bytes is one vertex of four floats; positions start at float 0 and
        // texture coordinates at float 2 of the same buffer.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(positionHandle);
        quad.position(2);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);

        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(stMatrixHandle, 1, false, stMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Runs on whatever thread the producer uses; the slot is found by identity, and a texture
        // no longer in the array marks nothing.
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] == surfaceTexture) {
                frameAvailable[i] = true;
            }
        }
    }

    /**
     * Releases the SurfaceTextures. Call after the GL view is paused; the textures and program die
     * with its context.
     */
    public void release() {
        releaseSurfaceTextures();
        // Makes drawTexture draw nothing until onSurfaceCreated links a new program.
        program = 0;
    }

    private synchronized void releaseSurfaceTextures() {
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                // The listener is removed first, so released textures stop calling back into this
                // renderer.
                textures[i].setOnFrameAvailableListener(null);
                textures[i].release();
                textures[i] = null;
            }
            frameAvailable[i] = false;
        }
    }

    private static int createProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // On a failed link the program is deleted and 0 is returned, which drawTexture treats as
        // nothing to draw.
        if (linked[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile logs the shader's info log and yields 0.
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
