/*
 * Runs a surface-input H.264 encoder on its own thread. On each requested frame it draws a photo
 * texture, or the active output surface, into the encoder's EGL input surface, and passes the
 * encoded samples to a FlipMediaMuxer. Callers configure the size, set the muxer, add listeners
 * and start run on a thread; run hands three output surfaces to the listeners, then loops while
 * running is true. awaitFrame advances elapsedTime and blocks until run has drawn and drained that
 * frame, using frameLock, frameRequested and frameReady as the handshake. Samples produced before
 * the muxer starts are held in a circular buffer and flushed once it has started.
 */
package com.google.android.exoplayer.melribex;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer.melribex.ClipInfo.ClipInfo;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoPhoto;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLContext;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FlipEncoder implements Runnable {

    public static String TAG = "Fg/FlipEncoder";
    private int width;
    private int height;
    private int bitRate;
    private int iFrameInterval;
    private int frameRate;
    private InputSurface inputSurface;
    private OutputSurface videoSurface;
    private OutputSurface photoSurface;
    private OutputSurface canvasSurface;
    private OutputSurface activeSurface;
    private TextureRenderer textureRenderer;
    private FlipMediaMuxer mediaMuxer;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Loop flag for run: set true when run starts, and the loop exits once another thread sets it
     * false.
     */
    AtomicBoolean running = new AtomicBoolean(false);
    /**
     * awaitFrame sets frameRequested and run clears it after draining the frame; run sets
     * frameReady under frameLock, and awaitFrame clears it.
     */
    private AtomicBoolean frameRequested = new AtomicBoolean(false);
    private AtomicBoolean frameReady = new AtomicBoolean(false);
    private String mimeType = "video/avc";
    private MediaCodec encoder = null;
    /**
     * True while circularBuffer has nothing to flush: it is set false on each buffered sample and
     * back to true when poll returns null.
     */
    private boolean circularBufferEmpty = true;
    private final Object frameLock = new Object();
    /**
     * Presentation time in microseconds, summed from awaitFrame's timeUs steps; run multiplies it
     * by 1000 to get the nanosecond EGL timestamp.
     */
    private long elapsedTime;
    private CircularEncoderBuffer circularBuffer;
    /**
     * Set from outside; when a frame is drawn it must be a ClipInfoPhoto or a ClipInfoVideo, or
     * run returns.
     */
    ClipInfo clipInfo;
    private EGLContext sharedEglContext;
    List<FlipEncoderEventListener> listeners = new ArrayList<>();
    /**
     * trackIndex stays -1 until the encoder first reports its output format and the muxer adds the
     * track; a second format report throws.
     */
    private boolean formatChanged = false;
    private int trackIndex = -1;

    public interface FlipEncoderEventListener {
        void onElapsedTime(long elapsedTime);

        void onVideoSurfaceReady(Surface surface);

        void onPhotoSurfaceReady(Surface surface);

        void onOutputReady(String output);

        void onCanvasSurfaceReady(Surface surface);
    }

    public FlipEncoder(EGLContext eglContext) {
        this.sharedEglContext = eglContext;
    }

    /**
     * Fixed settings of 2,000,000 bits per second, 30 frames per second and one key frame per
     * second. This must be called before run, which reads all five fields.
     */
    public final void configure( int w, int h) {
        this.width = w;
        this.height = h;
        this.bitRate = 2000000;
        this.iFrameInterval = 1;
        this.frameRate = 30;
    }

    public final void setMediaMuxer(FlipMediaMuxer muxer) {
        this.mediaMuxer = muxer;
    }

    /**
     * 0 selects the photo surface and 1 the video surface; any other value keeps the previous
     * choice. Both surfaces exist only once run has created them, so an earlier call stores null.
     */
    public final void setActiveSurface(int surfaceType) {
        if(surfaceType == 0)
            this.activeSurface = photoSurface;
        else if (surfaceType == 1) {
            this.activeSurface = videoSurface;
        } else {
            Log.e(TAG, "No Active Surface");
        }
    }

    /**
     * Tears down in order: the encoder, then the EGL input surface and its GL objects, then the
     * muxer if it has started, then the three output surfaces. The input context is unbound first
     * when it is current on this thread.
     */
    private void release() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }

        if(inputSurface != null) {
            InputSurface input = inputSurface;
            if (EGL14.eglGetCurrentContext().equals(input.eglContext)) {
                EGL14.eglMakeCurrent(input.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            EGL14.eglDestroySurface(input.eglDisplay, input.eglSurface);
            EGL14.eglDestroyContext(input.eglDisplay, input.eglContext);
            input.surface.release();
            input.eglDisplay = null;
            input.eglContext = null;
            input.eglSurface = null;
            input.surface = null;
            int[] ids = new int[1];
            if (input.textureId > 0) {
                ids[0] = input.textureId;
                GLES20.glDeleteTextures(1, ids, 0);
                input.textureId = -1;
            }
            if (input.framebufferId > 0) {
                ids[0] = input.framebufferId;
                GLES20.glDeleteFramebuffers(1, ids, 0);
                input.framebufferId = -1;
            }
            if (input.renderbufferId > 0) {
                ids[0] = input.renderbufferId;
                GLES20.glDeleteRenderbuffers(1, ids, 0);
                input.renderbufferId = -1;
            }
            inputSurface = null;
        }

        if (mediaMuxer != null) {
            // started is cleared before stop, and a failing stop is only printed, so the release
            // and nulling still happen.
            if (mediaMuxer.muxer != null && mediaMuxer.started) {
                mediaMuxer.started = false;
                try {
                    mediaMuxer.muxer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaMuxer.muxer.release();
                mediaMuxer.muxer = null;
            }
        }

        textureRenderer = null;
        if (videoSurface != null) {
            videoSurface.release();
        }

        if (photoSurface != null) {
            photoSurface.release();
        }

        if(canvasSurface != null) {
            canvasSurface.release();
        }
    }

    /**
     * Takes at most one encoded sample per call. It dequeues output with a 10 ms timeout until a
     * buffer with data arrives. -1 ends the drain, -3 refetches the buffer array, -2 adds the
     * encoder's output format to the muxer once, and any other negative value is logged and ends
     * the drain. Empty buffers are released and the loop goes on.
     */
    private void drainEncoder() {
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        int encoderStatus;
        ByteBuffer encodedData;

        while(true) {
            encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000L);
            if(encoderStatus == -1) {
                return;
            }

            if(encoderStatus == -3) {
                encoderOutputBuffers = encoder.getOutputBuffers();
                continue;
            }

            if(encoderStatus == -2) {
                if(formatChanged) {
                    throw new RuntimeException("format changed twice");
                }

                MediaFormat newFormat = encoder.getOutputFormat();
                this.trackIndex = mediaMuxer.addTrack(newFormat);
                formatChanged = true;
                continue;
            }

            if(encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                return;
            }

            encodedData = encoderOutputBuffers[encoderStatus];
            if(encodedData == null) {
                throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
            }

            // Flag bit 2 zeroes the size, so such a buffer is released by the empty check below
            // instead of being written.
            if((bufferInfo.flags & 2) != 0) {
                bufferInfo.size = 0;
            }

            if(bufferInfo.size != 0) {
                break;
            }

            encoder.releaseOutputBuffer(encoderStatus, false);
        }

        // Once the muxer has started, any buffered samples are written first, in the order they
        // are polled, and then the current sample. Before that, the current sample is copied into
        // a circular buffer that is created on first use.
        if(mediaMuxer.started) {
            // Flush samples buffered before the muxer was started
            while(!circularBufferEmpty) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                ByteBuffer buf = circularBuffer.poll(info);
                if(buf == null) {
                    // An empty poll drops the buffer, so a later sample that arrives before the
                    // muxer starts creates a fresh one.
                    circularBufferEmpty = true;
                    circularBuffer = null;
                    break;
                }

                mediaMuxer.writeSampleData(trackIndex, buf, info);
            }

            // Position and limit confine the write to this sample's bytes within the encoder's
            // output buffer.
            encodedData.position(bufferInfo.offset);
            encodedData.limit(bufferInfo.offset + bufferInfo.size);
            mediaMuxer.writeSampleData(trackIndex, encodedData, bufferInfo);
        } else {
            circularBufferEmpty = false;
            encodedData.position(bufferInfo.offset);
            encodedData.limit(bufferInfo.offset + bufferInfo.size);
            if(circularBuffer == null) {
                circularBuffer = new CircularEncoderBuffer(49152, 4);
            }

            circularBuffer.add(encodedData, bufferInfo.flags, bufferInfo.presentationTimeUs);
        }

        // The buffer goes back to the encoder only after its bytes have been written or copied.
        encoder.releaseOutputBuffer(encoderStatus, false);
        if((bufferInfo.flags & 4) != 0) {
            Log.w(TAG, "reached end of stream unexpectedly");
        }
    }

    /**
     * Adds timeUs to elapsedTime, flags a request, then waits on frameLock for run to finish the
     * frame, for at most 10 seconds. frameReady is cleared on the way out, so each call waits for
     * a fresh frame; it returns true even after a timeout. Example: three calls of 33333 give
     * elapsedTime 33333, 66666 and 99999.
     */
    public final boolean awaitFrame(long timeUs) {
        this.elapsedTime += timeUs;
        this.frameRequested.set(true);
        synchronized(this.frameLock) {
            // Checking frameReady inside the lock covers a frame that finished before this thread
            // got here, so its notify is not missed.
            if(!this.frameReady.get()) {
                try {
                    this.frameLock.wait(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            this.frameReady.set(false);
        }

        return true;
    }

    /**
     * Body of the encoder thread. It sets up the encoder, the EGL input surface, the renderer and
     * three output surfaces, and after the loop ends it cleans up and reports the output path. All
     * GL and EGL calls stay on this thread, where the input surface is made current.
     */
    public void run() {
        this.running.set(true);
        MediaFormat format = MediaFormat.createVideoFormat(this.mimeType, this.width, this.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, this.bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, this.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, this.iFrameInterval);

        int[] textureIds = new int[]{0};
        try {
        try {
            this.encoder = MediaCodec.createEncoderByType(this.mimeType);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.encoder.configure(format, (Surface)null, (MediaCrypto)null, 1);
        (this.inputSurface = new InputSurface(this.encoder.createInputSurface(), false, this.width, this.height)).makeCurrent();
        this.encoder.start();
        (this.textureRenderer = new TextureRenderer()).init();
        this.videoSurface = new OutputSurface();
        this.photoSurface = new OutputSurface();
        this.canvasSurface = new OutputSurface();

        // The canvas surface is cleared to fully transparent once, before the listeners receive
        // it.
        Canvas info = this.canvasSurface.surface.lockCanvas(null);
        info.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.canvasSurface.surface.unlockCanvasAndPost(info);

        // Every listener gets all three surfaces before the frame loop starts, so producers can
        // draw into them.
        Iterator<FlipEncoderEventListener> iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            FlipEncoderEventListener listener = iterator.next();
            listener.onVideoSurfaceReady(this.videoSurface.surface);
            listener.onPhotoSurfaceReady(this.photoSurface.surface);
            listener.onCanvasSurfaceReady(this.canvasSurface.surface);
        }

        this.bufferInfo = new MediaCodec.BufferInfo();
        // lastEmitTime of 0 means no progress has been reported yet; startTime records elapsedTime
        // at the first drawn frame.
        long lastEmitTime = 0L;

            long startTime = 0L;

            // currentUri holds the last photo uri loaded into the texture, compared by reference,
            // so a photo is decoded only when the uri object changes.
            Uri currentUri = null;
            RectF dstVideo;
            int displayTransform;
            int videoRotateDegree;

            // While no frame is requested, the loop keeps polling the flag without blocking.
            while(this.running.get()) {
                if(this.frameRequested.get()) {
                    try {
                        // If the wait for the active surface's next image fails or is interrupted,
                        // the frame is skipped but the request stays set, so the next pass waits
                        // again.
                        if(!this.activeSurface.awaitNewImage(TimeUnit.DAYS)) {
                            Log.e(TAG, "Active surface timed out");
                            continue;
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Error while waiting for active surface image", e);
                        continue;
                    }

                    // The input surface is made current again before each frame's GL drawing.
                    this.inputSurface.makeCurrent();
                    // The texture is generated on the first frame only and reused for later
                    // photos; finally deletes it.
                    if(textureIds[0] == 0) {
                        GLES20.glGenTextures(1, textureIds, 0);
                        GLES20.glBindTexture(3553, textureIds[0]);
                        GLES20.glTexParameteri(3553, 10241, 9729);
                        GLES20.glTexParameteri(3553, 10240, 9729);
                        GLES20.glTexParameteri(3553, 10242, 33071);
                        GLES20.glTexParameteri(3553, 10243, 33071);
                    }

                    // Photo clips supply their transform and rect with no rotation, and video
                    // clips also supply rotationDegrees. Any other type returns from run: finally
                    // still releases everything, but the onOutputReady calls after it are skipped.
                    if(ClipInfoPhoto.class.isInstance(this.clipInfo)) {
                        if(currentUri != this.clipInfo.uri) {
                            // Load the new photo into the texture
                            ClipInfoPhoto photo = (ClipInfoPhoto) this.clipInfo;
                            int textureId = textureIds[0];
                            Uri photoUri = photo.uri;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = BitmapFactory.decodeFile(new File(photoUri.getPath()).getAbsolutePath(), options);
                            // A photo that fails to decode gets state 0, and the texture keeps its
                            // earlier contents; currentUri is still updated, so the decode is not
                            // retried.
                            if (bitmap == null) {
                                photo.state = 0;
                            } else {
                                GLES20.glBindTexture(3553, textureId);
                                GLUtils.texImage2D(3553, 0, bitmap, 0);
                                // The bitmap is recycled right after upload, because texImage2D
                                // has copied its pixels into the texture.
                                bitmap.recycle();
                            }
                        }

                        currentUri = this.clipInfo.uri;
                        displayTransform = ((ClipInfoPhoto)this.clipInfo).displayTransform;
                        dstVideo = ((ClipInfoPhoto)this.clipInfo).destRect;
                        videoRotateDegree = 0;
                    } else {
                        if(!ClipInfoVideo.class.isInstance(this.clipInfo)) {
                            Log.e(TAG, "Invalid clip type, expects ClipInfoPhoto or ClipInfoVideo");
                            return;
                        }

                        displayTransform = ((ClipInfoVideo) this.clipInfo).displayTransform;
                        dstVideo = ((ClipInfoVideo) this.clipInfo).destRect;
                        videoRotateDegree = ((ClipInfoVideo) this.clipInfo).rotationDegrees;
                    }

                    GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                    GLES20.glClear(16384);
                    // Photo frames sample the texture loaded above; otherwise the active surface's
                    // own texture is sampled with its own target.
                    if(this.activeSurface == this.photoSurface) {
                        this.textureRenderer.setTexture(3553, textureIds[0]);
                    } else {
                        this.textureRenderer.setTexture(36197, this.activeSurface.textureId);
                    }
                    this.textureRenderer.drawFrame(dstVideo, displayTransform, false, videoRotateDegree);
                    InputSurface input = this.inputSurface;
                    // elapsedTime times 1000 gives the nanosecond timestamp that EGL attaches to
                    // the frame swapped next.
                    EGLExt.eglPresentationTimeANDROID(input.eglDisplay, input.eglSurface, this.elapsedTime * 1000L);

                    // Progress is reported on the first frame and afterwards whenever elapsedTime
                    // has moved more than 300 past the last report, measured from the first frame.
                    // Example with 33333 steps: the first frame sets startTime to 33333 and
                    // reports 0; the next has 66666 - 33333 > 300, so it reports 33333.
                    if (lastEmitTime == 0 || this.elapsedTime - lastEmitTime > 300) {
                        if (lastEmitTime == 0) {
                            startTime = this.elapsedTime;
                        }

                        lastEmitTime = this.elapsedTime;

                        for (FlipEncoderEventListener listener : listeners) {
                            listener.onElapsedTime(this.elapsedTime - startTime);
                        }
                    }

                    InputSurface swapSurface = this.inputSurface;
                    // The swap submits the drawn frame to the encoder, and the drain right after
                    // it writes or buffers at most one sample.
                    EGL14.eglSwapBuffers(swapSurface.eglDisplay, swapSurface.eglSurface);
                    this.drainEncoder();
                    // frameReady is set and the request cleared together under the lock, before
                    // awaitFrame is woken.
                    synchronized(this.frameLock) {
                        this.frameReady.set(true);
                        this.frameRequested.set(false);
                        this.frameLock.notifyAll();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The texture is deleted while the input surface is current, before release destroys
            // that context.
            if(textureIds[0] != 0) {
                this.inputSurface.makeCurrent();
                GLES20.glDeleteTextures(1, textureIds, 0);
            }

            this.release();
        }

        // Listeners get the muxer's output path after cleanup, even when the loop ended by an
        // exception, so setMediaMuxer must have been called.
        Iterator<FlipEncoderEventListener> outputIterator = this.listeners.iterator();

        while(outputIterator.hasNext()) {
            FlipEncoderEventListener listener = outputIterator.next();
            listener.onOutputReady(this.mediaMuxer.outputPath);
        }

    }
}
