package com.dalviza.melribex.creation.renderer;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.render.renderGraph.RenderEngine;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.ActivityLifecycleProvider;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Tracks up to six SurfaceTextures and records, per texture, that a new frame has arrived.
 */
public class PreviewGLRenderer implements SurfaceTexture.OnFrameAvailableListener {
    static String TAG = "fg/PreviewGLRenderer";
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

    public ExoPlayerRenderer player = null;

    public RenderEngine renderEngine;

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

    public Dimension dimension;

    RectF displayRect;

    int programId = -1;
    int positionHandle = -1;
    int texCoordHandle = -1;
    int mvpHandle = -1;
    int textureHandle = -1;
    int texMatrixHandle = -1;
    int samplerHandle = -1;

    FloatBuffer vertexBuffer;

    float[] mvpMatrix = new float[16];

    AtomicBoolean rotationPending = new AtomicBoolean(false);

    boolean running = true;

    boolean surfaceReady = false;

    boolean initialized;

    int surfaceWidth = 1;

    int surfaceHeight = 1;

    int viewWidth;

    int viewHeight;

    public float[] transformMatrix = null;

    boolean firstFrameNotified = false;

    long lastFrameTime = 0;

    RenderCommand renderCommand = new RenderCommand();

    /**
     * Four (s, t) pairs make 8 floats; at 4 bytes each, the direct buffer below holds 32 bytes.
     */
    private final float[] textureCoords = new float[] {
            1f, 0f,
            0f, 0f,
            1f, 1f,
            0f, 1f,
    };

    public PreviewGLRenderer(ActivityLifecycleProvider provider, RenderManager manager) {
        this.renderManager = manager;
        // GL reads client arrays in native byte order. The position is reset to 0 so reads begin
        // at the first pair.
        vertexBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder()).	asFloatBuffer();
        ((Buffer) vertexBuffer.put(textureCoords)).position(0);

        Matrix.setIdentityM(mvpMatrix, 0);

        // Any effect name change marks the surface as ready, until the activity is destroyed.
        manager.nameRelay
                .compose(provider.bindUntilEvent(ActivityEvent.DESTROY))
                .a(AndroidSchedulers.mainThread())
                .c(v -> {
                    // Nothing in this class resets it to false.
                    surfaceReady = true;
                });

    }

    public final void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        Log.i("ClipGLRenderer", "onSurfaceChanged finished");
    }

    /**
     * Only textures 1, 3 and 5 get the output size; 0, 2 and 4 keep their own. Does nothing until
     * dimension is set, and skips null textures.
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
     * SurfaceTexture may call this on another thread, so it shares the lock with
     * setDefaultBufferSizes. Textures are matched by identity and an unknown one is ignored. Flags
     * are only ever raised here.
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
     * glGetError returns one error flag per call, so others may stay queued. Any error is logged
     * and then thrown as a RuntimeException.
     */
    static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = op + ": glError " + error;
            Log.e(TAG, msg);
            throw new RuntimeException(msg);
        }
    }
}
