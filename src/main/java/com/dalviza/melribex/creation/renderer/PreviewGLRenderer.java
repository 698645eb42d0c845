/*
 * Draws decoded video frames from six SurfaceTexture-backed external OES textures onto the current
 * GL surface. onSurfaceCreated makes the textures and a shader program on the GL thread and hands
 * the SurfaceTextures to the listener for producers to draw into. onFrameAvailable only raises
 * per-texture flags under the object lock. Each onDrawFrame latches the flagged frames, picks a
 * track from the player's current clip, renders it through the RenderEngine with the
 * RenderManager's current filter and vibe (falling back to a plain quad), then alpha-blends
 * texture track+3 over it. release frees everything; onSurfaceCreated, onDrawFrame and release
 * must all run on the thread whose GL context is current.
 */
package com.dalviza.melribex.creation.renderer;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.render.renderGraph.RenderEngine;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfo;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;

public class PreviewGLRenderer implements SurfaceTexture.OnFrameAvailableListener {
    static String TAG = "fg/PreviewGLRenderer";
    /**
     * Supplies currentFilter and currentVibe, read on every frame, and nameRelay, which the
     * constructor subscribes to.
     */
    RenderManager renderManager;
    public Listener listener;
    public onFirstFrameAvailableListener firstFrameListener;

    public interface Listener {
        void onTexturesReady(SurfaceTexture texture0, SurfaceTexture texture1, SurfaceTexture texture2, SurfaceTexture texture3, SurfaceTexture texture4, SurfaceTexture texture5);
    }

    public interface onFirstFrameAvailableListener {
        void onFirstFrameAvailable();
    }

    public AtomicBoolean pending = new AtomicBoolean(false);

    /**
     * Drives both the track choice and the render time; when null, track 0 and wall-clock time are
     * used.
     */
    public ExoPlayerRenderer player = null;

    /**
     * When null, or when its initialize fails, frames are drawn by the plain quad in
     * drawExternalTexture.
     */
    public RenderEngine renderEngine;

    /**
     * Textures 0 to 2 hold the track chosen by currentTrack, and texture track+3 is blended over
     * it. Each frame flag is raised by onFrameAvailable and cleared when onDrawFrame latches that
     * texture, and each oes id is -1 until onSurfaceCreated and again after release.
     */
    public SurfaceTexture texture0;
    public boolean frame0Available = false;
    int oesTexture0 = -1;

    public SurfaceTexture texture1;
    boolean frame1Available = false;
    int oesTexture1 = -1;

    public SurfaceTexture texture2;
    public boolean frame2Available = false;
    int oesTexture2 = -1;

    public SurfaceTexture texture3;
    boolean frame3Available = false;
    int oesTexture3 = -1;

    public SurfaceTexture texture4;
    public boolean frame4Available = false;
    int oesTexture4 = -1;

    public SurfaceTexture texture5;
    boolean frame5Available = false;
    int oesTexture5 = -1;

    /**
     * Output size: applied to textures 1, 3 and 5 by setDefaultBufferSizes and used as the render
     * engine's output size; while it is null the engine is never used.
     */
    public Dimension dimension;

    RectF displayRect;

    /**
     * Stays -1 until onSurfaceCreated; onDrawFrame draws nothing while it is not positive.
     */
    int programId = -1;
    int positionHandle = -1;
    int texCoordHandle = -1;
    int mvpHandle = -1;
    int textureHandle = -1;
    int texMatrixHandle = -1;
    int samplerHandle = -1;

    FloatBuffer vertexBuffer;

    /**
     * Left as identity, so the quad's clip-space corners reach the screen unchanged.
     */
    float[] mvpMatrix = new float[16];

    AtomicBoolean rotationPending = new AtomicBoolean(false);

    boolean running = true;

    boolean surfaceReady = false;

    /**
     * Whether renderEngine.initialize has succeeded in the current context; onSurfaceCreated and
     * release reset it so the engine is set up again.
     */
    boolean initialized;

    /**
     * Surface size starts at 1×1 until setSurfaceSize; it sets the viewport and the render
     * engine's target size.
     */
    int surfaceWidth = 1;

    int surfaceHeight = 1;

    int viewWidth;

    int viewHeight;

    /**
     * Optional extra texture transform combined with each SurfaceTexture matrix when drawing; it
     * is ignored unless it has exactly 16 entries.
     */
    public float[] transformMatrix = null;

    /**
     * Reset in onSurfaceCreated, so each new surface reports its first frame once.
     */
    boolean firstFrameNotified = false;

    /**
     * Wall-clock time of the previous draw; 0 means no frame has been drawn yet.
     */
    long lastFrameTime = 0;

    /**
     * One command is reused on every frame, with all its fields set before each render.
     */
    RenderCommand renderCommand = new RenderCommand();

    private final float[] textureCoords = new float[] {
            1f, 0f,
            0f, 0f,
            1f, 1f,
            0f, 1f,
    };

    public PreviewGLRenderer(ActivityLifecycleProvider provider, RenderManager manager) {
        this.renderManager = manager;
        vertexBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder()).	asFloatBuffer();
        ((Buffer) vertexBuffer.put(textureCoords)).position(0);

        Matrix.setIdentityM(mvpMatrix, 0);

        // Any effect name change marks the surface as ready, until the activity is destroyed.
        manager.nameRelay
                .compose(provider.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> {
                    surfaceReady = true;
                });

    }

    /**
     * No GL calls are made here; the new size applies from the next onDrawFrame. Once the engine
     * is initialized, it is not re-initialized with the new size.
     */
    public final void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        Log.i("ClipGLRenderer", "onSurfaceChanged finished");
    }

    /**
     * Only textures 1, 3 and 5 get the output size; it does nothing while dimension is null, so
     * setting dimension after onSurfaceCreated needs another call here.
     */
    public final synchronized void setDefaultBufferSizes() {
        if (this.dimension != null) {
            int width = this.dimension.outputWidth;
            int height = this.dimension.outputHeight;
            if (texture1 != null) {
                texture1.setDefaultBufferSize(width, height);
            }
            if (texture3 != null) {
                texture3.setDefaultBufferSize(width, height);
            }
            if (texture5 != null) {
                texture5.setDefaultBufferSize(width, height);
            }
        }

    }

    /**
     * Producers may call this from another thread, so it only raises a flag; updateTexImage has to
     * run on the GL thread, in onDrawFrame. Textures that are not one of the six are ignored.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == texture0) {
            frame0Available = true;
        } else if (surfaceTexture == texture2) {
            frame2Available = true;
        } else if (surfaceTexture == texture4) {
            frame4Available = true;
        } else if (surfaceTexture == texture1) {
            frame1Available = true;
        } else if (surfaceTexture == texture3) {
            frame3Available = true;
        } else if (surfaceTexture == texture5) {
            frame5Available = true;
        }
    }

    /**
     * Positions pass through uMVPMatrix, and texture coordinates through uSTMatrix, which carries
     * the SurfaceTexture transform.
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
     * Sampling an external OES texture needs the GL_OES_EGL_image_external directive and a
     * samplerExternalOES uniform.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    /**
     * Makes the six external textures and the program that shows them in the current GL context,
     * then hands the textures to the listener. Call once per context.
     */
    public final void onSurfaceCreated() {
        int[] ids = new int[6];
        GLES20.glGenTextures(6, ids, 0);
        checkGlError("glGenTextures");
        for (int id : ids) {
            // External textures allow only CLAMP_TO_EDGE wrapping; linear filtering smooths scaled
            // frames.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // The ids and SurfaceTextures are published under the lock, so onFrameAvailable,
        // setDefaultBufferSizes and release see either none or all six.
        synchronized (this) {
            oesTexture0 = ids[0];
            oesTexture1 = ids[1];
            oesTexture2 = ids[2];
            oesTexture3 = ids[3];
            oesTexture4 = ids[4];
            oesTexture5 = ids[5];
            texture0 = newSurfaceTexture(oesTexture0);
            texture1 = newSurfaceTexture(oesTexture1);
            texture2 = newSurfaceTexture(oesTexture2);
            texture3 = newSurfaceTexture(oesTexture3);
            texture4 = newSurfaceTexture(oesTexture4);
            texture5 = newSurfaceTexture(oesTexture5);
        }
        // Must follow texture creation, since it only sizes textures that already exist.
        setDefaultBufferSizes();

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        checkGlError("glLinkProgram");
        // Deleting the shaders after linking is allowed because GL keeps them alive while the
        // program still uses them.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        positionHandle = GLES20.glGetAttribLocation(programId, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(programId, "aTextureCoord");
        mvpHandle = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        texMatrixHandle = GLES20.glGetUniformLocation(programId, "uSTMatrix");
        samplerHandle = GLES20.glGetUniformLocation(programId, "sTexture");
        // A new context needs the render engine set up again and a fresh first-frame report.
        initialized = false;
        firstFrameNotified = false;

        // The listener runs on the GL thread, after the textures and program are ready.
        if (listener != null) {
            listener.onTexturesReady(texture0, texture1, texture2, texture3, texture4, texture5);
        }
    }

    private SurfaceTexture newSurfaceTexture(int textureId) {
        SurfaceTexture texture = new SurfaceTexture(textureId);
        // Every texture reports to this renderer, which tells them apart by identity in
        // onFrameAvailable.
        texture.setOnFrameAvailableListener(this);
        return texture;
    }

    /**
     * The external texture of the track the player is on: 0 first video, 1 second video, 2 image,
     * by the type of its current clip. Null before the textures exist.
     */
    public final int currentTrack() {
        ClipInfo clip = player != null ? player.currentClip : null;
        // E.g. a clip of type 1 gives track 1, while type 5, type -1, no player or no current clip
        // all give track 0.
        return clip == null || clip.type < 0 || clip.type > 2 ? 0 : clip.type;
    }

    /**
     * Any track outside 1 to 5, e.g. 6 or -1, maps to texture 0's id; textureForTrack follows the
     * same mapping.
     */
    public final int textureIdForTrack(int track) {
        switch (track) {
            case 1:
                return oesTexture1;
            case 2:
                return oesTexture2;
            case 3:
                return oesTexture3;
            case 4:
                return oesTexture4;
            case 5:
                return oesTexture5;
            default:
                return oesTexture0;
        }
    }

    private SurfaceTexture textureForTrack(int track) {
        switch (track) {
            case 1:
                return texture1;
            case 2:
                return texture2;
            case 3:
                return texture3;
            case 4:
                return texture4;
            case 5:
                return texture5;
            default:
                return texture0;
        }
    }

    /**
     * Latches the newest frame of every texture that has one, then draws the current track
     * through the render engine (filter, vibe and beat brushes) and its text overlay on top. The
     * first frame drawn is reported once to firstFrameListener.
     */
    public final void onDrawFrame() {
        boolean newFrame;
        synchronized (this) {
            // Only frames on textures 0 to 2 count as new for the first-frame report, so an
            // overlay frame alone does not trigger it. Latching and clearing the flags under the
            // lock keeps a flag raised by a concurrent onFrameAvailable from being lost.
            newFrame = frame0Available || frame1Available || frame2Available;
            if (frame0Available && texture0 != null) { texture0.updateTexImage(); frame0Available = false; }
            if (frame1Available && texture1 != null) { texture1.updateTexImage(); frame1Available = false; }
            if (frame2Available && texture2 != null) { texture2.updateTexImage(); frame2Available = false; }
            if (frame3Available && texture3 != null) { texture3.updateTexImage(); frame3Available = false; }
            if (frame4Available && texture4 != null) { texture4.updateTexImage(); frame4Available = false; }
            if (frame5Available && texture5 != null) { texture5.updateTexImage(); frame5Available = false; }
        }
        // Before onSurfaceCreated or after release, frames are still latched but nothing is drawn.
        if (programId <= 0) {
            return;
        }
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        int track = currentTrack();
        long now = System.currentTimeMillis();
        boolean rendered = false;
        if (renderEngine != null && renderManager != null && dimension != null) {
            // A failed initialize returns false and is retried on the next frame.
            if (!initialized) {
                initialized = renderEngine.initialize(surfaceWidth, surfaceHeight, dimension.outputWidth, dimension.outputHeight);
            }
            if (initialized) {
                // The graph is rebuilt on every frame, so a filter or vibe change in RenderManager
                // shows on the next draw.
                renderEngine.buildGraph(new RenderAttribute(renderManager.currentFilter, renderManager.currentVibe));
                renderCommand.textureId = textureIdForTrack(track);
                renderCommand.isInputTexture = true;
                renderCommand.isFrameBufferTexture = false;
                // Milliseconds since the previous draw, e.g. draws at 1000 and 1033 give 33; the
                // first draw gives 0.
                renderCommand.time = lastFrameTime == 0 ? 0 : now - lastFrameTime;
                // Player position, or wall-clock milliseconds when there is no player.
                renderCommand.timeMs = player != null ? player.getCurrentPosition() : now;
                rendered = renderEngine.render(renderCommand, surfaceWidth, surfaceHeight, 0, 0);
            }
        }
        if (!rendered) {
            drawExternalTexture(track);
        }
        // Updated whether or not the engine rendered, so the next delta is measured from this
        // draw.
        lastFrameTime = now;

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // E.g. track 1 blends texture 4 over the result, using source alpha.
        drawExternalTexture(track + 3);
        GLES20.glDisable(GLES20.GL_BLEND);

        if (newFrame && !firstFrameNotified && firstFrameListener != null) {
            firstFrameNotified = true;
            firstFrameListener.onFirstFrameAvailable();
        }
    }

    private void drawExternalTexture(int track) {
        SurfaceTexture texture = textureForTrack(track);
        if (texture == null) {
            return;
        }
        float[] stMatrix = new float[16];
        texture.getTransformMatrix(stMatrix);
        if (transformMatrix != null && transformMatrix.length == 16) {
            Matrix.multiplyMM(stMatrix, 0, stMatrix, 0, transformMatrix, 0);
        }
        // Four interleaved vertices of x, y, u, v in triangle-strip order cover the whole clip
        // space; the stride of 16 bytes is 4 floats × 4 bytes, and position 2 starts the u, v
        // pairs.
        float[] quad = {-1f, -1f, 0f, 0f, 1f, -1f, 1f, 0f, -1f, 1f, 0f, 1f, 1f, 1f, 1f, 1f};
        FloatBuffer buffer = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(quad).position(0);

        GLES20.glUseProgram(programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIdForTrack(track));
        // The sampler reads unit 0, where the texture was just bound.
        GLES20.glUniform1i(samplerHandle, 0);
        buffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        buffer.position(2);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, stMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Releases the SurfaceTextures and the render engine's GL resources. Runs on the GL thread
     * while its context is still current.
     */
    public final synchronized void release() {
        for (SurfaceTexture texture : new SurfaceTexture[] {texture0, texture1, texture2, texture3, texture4, texture5}) {
            if (texture != null) {
                // The listener is cleared before release, so no frame callback arrives for a
                // released texture.
                texture.setOnFrameAvailableListener(null);
                texture.release();
            }
        }
        texture0 = texture1 = texture2 = texture3 = texture4 = texture5 = null;
        // A positive first id marks that onSurfaceCreated generated the six textures.
        if (oesTexture0 > 0) {
            GLES20.glDeleteTextures(6, new int[] {oesTexture0, oesTexture1, oesTexture2, oesTexture3, oesTexture4, oesTexture5}, 0);
        }
        oesTexture0 = oesTexture1 = oesTexture2 = oesTexture3 = oesTexture4 = oesTexture5 = -1;
        // The engine is released only if it was initialized in this context.
        if (renderEngine != null && initialized) {
            renderEngine.release();
        }
        initialized = false;
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
        }
        programId = -1;
    }

    /**
     * Returns 0 after logging and deleting the shader when compilation fails.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    static void checkGlError(String op) {
        // glGetError reports the oldest recorded error, which may come from a call made before op;
        // any error throws.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError " + error;
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }
}
