/*
 * Renders a sequence of playbook clips (two video tracks and a photo track) into an encoder input
 * surface with OpenGL ES 2.0. It emits one encoder frame per 1/30 s of each clip's duration.
 * onProcess walks the playbook instructions in order and polls the matching input queue until that
 * clip ends, handing each message to renderTrack. renderTrack builds the GL program on first use
 * and draws the current source texture plus a text overlay texture. It swaps to the encoder
 * surface, then releases the source back to its synchronizer or texture pool. Timing state
 * (renderedFrames, frameOverage) is shared across all clips so timestamps stay continuous; onStop
 * and the stopRequested checks cooperate to drain inputs when the graph shuts down.
 */
package com.dalviza.melribex.render.vortexGraph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Surface;

import com.dalviza.melribex.api.creation.OpenGLApi;
import com.dalviza.melribex.api.creation.Playbook;
import com.dalviza.melribex.api.creation.Playbook.VideoTrackType;
import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.api.creation.TextInfos;
import com.dalviza.melribex.creation.renderer.BasicFilterInfo;
import com.dalviza.melribex.creation.renderer.BeatBrush;
import com.dalviza.melribex.creation.renderer.VolumeTapsRingBuffer;
import com.dalviza.melribex.render.ClipInfo.CoverImageInfo;
import com.dalviza.melribex.render.FlipTexturePool;
import com.dalviza.melribex.render.renderGraph.RenderEngine;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.TextGraphics;
import com.melribex.vortexgraph.Message;
import com.melribex.vortexgraph.Node;
import com.melribex.vortexgraph.TraceUtil;
import com.melribex.vortexgraph.VortexGraphException;
import com.google.android.exoplayer.melribex.openGL.EGLContextManager;
import com.google.android.exoplayer.melribex.openGL.GLFrameBuffer;
import com.google.android.exoplayer.melribex.openGL.OpenGLResourceManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLContext;

public class VideoRenderNode extends Node {
    /**
     * Input and output slot indexes into the engine's queues; a negative input index means that
     * input is not connected and its queue is never cleared or sent a stop message.
     */
    private final int        videoAInput;
    private final int        videoBInput;
    private final int        audioInput;
    private final int        photoInput;
    private final int        encoderOutput;
    private final Playbook   playbook;
    private final int        width;
    private final int        height;
    private final boolean    showText;
    private final String     overlayText;
    private final float[]    clearColor;
    /**
     * When non-null, the first rendered frame is also drawn offscreen at this image's size and its
     * pixels are sent to coverOutput.
     */
    private       CoverImageInfo coverImage;
    private final int coverOutput;
    private BasicFilterInfo  filterA;
    private BasicFilterInfo  filterB;
    private final FlipTexturePool texturePool;
    private final EGLContextManager eglManager;

    /**
     * Frame handshakes with the two video producers: each video frame is latched with
     * updateTexImage and later released with signalFrame; surfaceSyncB may be null.
     */
    private final SurfaceTextureSynchronizer surfaceSyncA;
    private final SurfaceTextureSynchronizer surfaceSyncB;

    private TextureRenderer  textureRenderer;
    /**
     * Canvas-backed texture holding the text and watermark overlay, created lazily on the first
     * drawTextOverlay call.
     */
    private SurfaceTextureHolder surfaceHolder = null;
    /**
     * Instruction index whose texts are currently painted into the overlay; -1 means nothing has
     * been painted yet.
     */
    private int              lastOverlayTrack  = -1;
    private int[]            textureIds;

    /**
     * Total frames emitted across all clips; presentationTimeUs derives every encoder timestamp
     * from it, so it must only grow.
     */
    private long renderedFrames = 0;
    /**
     * Signed microseconds left over (zero or negative) after the last clip's frame loop, added to
     * the next clip's duration so rounding to 30 fps does not drift.
     */
    private long frameOverage = 0;
    /**
     * Set at end of stream or when the engine fails a poll; later onProcess calls then return
     * immediately.
     */
    private boolean finished = false; // have we finished processing the entire playbook?
    private RenderEngine renderEngine;
    private List<BeatBrush> beatBrushes = null;
    /**
     * Phase used to synthesize volume taps from the volume curve when the playbook has no audio
     * track.
     */
    private double beatPhase = 0.;
    private final int tapsCount = VolumeTapsRingBuffer.volumeCurve.length;

    private GLFrameBuffer frameBuffer;

    /**
     * Only stores the wiring and creates the EGL context here; all GL objects other than the
     * context are built on the first renderTrack call, because they need that context current.
     */
    public VideoRenderNode(int videoAInput, int videoBInput,
                           int photoInput,
                           int audioInput,
                           Playbook playbook,
                           int width, int height,
                           SurfaceTextureSynchronizer surfaceSyncA,
                           SurfaceTextureSynchronizer surfaceSyncB,
                           Surface encoderSurface,
                           boolean showText, @Nullable String overlayText, float[] clearColor, FlipTexturePool texturePool,
                           CoverImageInfo coverImage, int coverImageOutput,
                           int encoderOutput,
                           BasicFilterInfo pFilterA,
                           BasicFilterInfo pFilterB,
                           List<BeatBrush> beatBrushes) {
        this.videoAInput = videoAInput;
        this.videoBInput = videoBInput;
        this.audioInput = audioInput;
        this.photoInput = photoInput;
        this.encoderOutput = encoderOutput;
        this.playbook = playbook;
        this.width = width;
        this.height = height;
        this.surfaceSyncA = surfaceSyncA;
        this.surfaceSyncB = surfaceSyncB;
        this.showText = showText;
        this.overlayText = overlayText;
        this.clearColor = clearColor;
        this.texturePool = texturePool;
        this.coverImage = coverImage;
        this.coverOutput = coverImageOutput;
        this.filterA = pFilterA;
        this.filterB = pFilterB;
        this.beatBrushes = beatBrushes;

        // We need a new OpenGL Context to render into.
        new OpenGLApi();
        EGLContext context = OpenGLApi.getEglContext();
        // The manager shares the context from OpenGLApi and targets the encoder's surface at the
        // output size, so swapBuffers delivers frames to the encoder.
        this.eglManager = new EGLContextManager(context, encoderSurface, this.width, this.height).create();

    }

    @Override
    public final String getNodeName() {
        return "VideoRenderNode";
    }




    @Override
    public final void onProcess() {
        super.onProcess();
        // On stop, keep clearing the connected input queues and signalling both synchronizers
        // until the engine marks this node stopped. This means no producer is left waiting for a
        // frame this node will never consume.
        if (stopRequested.get()) {
            engine.acknowledgeStop(this);
            while (!stopped.get()) {
                if (photoInput >= 0) {
                    engine.clearQueue(photoInput);
                }
                if (videoAInput >= 0) {
                    engine.clearQueue(videoAInput);
                }
                if (videoBInput >= 0) {
                    engine.clearQueue(videoBInput);
                }
                surfaceSyncA.signalFrame();
                if (surfaceSyncB != null) surfaceSyncB.signalFrame();
            }
            return;
        } else if (finished) {
            return;
        }

        // Instructions are played strictly in list order. A track type other than the three
        // handled ones ends processing without sending end-of-stream or setting finished.
        for (int i = 0; i < this.playbook.instructions.size(); i++) {
            final Playbook.Instruction instruction = this.playbook.instructions.get(i);
            int fromNode;
            switch (instruction.track) {
                case VIDEO_A:
                    fromNode = videoAInput;
                    break;
                case VIDEO_B:
                    fromNode = videoBInput;
                    break;
                case PHOTO:
                    fromNode = photoInput;
                    break;
                default:
                    return;
            }

            android.util.Log.i(tag, "selecting track " + instruction.track);

            boolean nextVideoClip = false;

            // Video tracks stay on this instruction until a type 3 message (logged as end of clip)
            // arrives. A photo instruction advances after its first rendered message; null
            // messages are skipped and polling repeats.
            while (!nextVideoClip) {
                if (stopRequested.get()) {
                    drainSynchronizers();
                    return;
                }
                TraceUtil.beginTrace("pollInput/VideoRenderNode");
                Message message = null;
                try {
                    message = (Message) engine.poll(fromNode);
                } catch (VortexGraphException e) {
                    finished = true;
                    return;
                }
                TraceUtil.endTrace();
                try {
                    VideoRenderMessage videoMsg = (VideoRenderMessage) message;
                    if ((videoMsg != null)) {
                        TraceUtil.beginTrace("processInput/VideoRenderNode");

                        if (message.type == 3) {
                            android.util.Log.i(tag, "end of clip received from track " + fromNode);
                            nextVideoClip = true;


                        } else {
                            android.util.Log.i(tag, "process for track " + fromNode);

                            renderTrack(i, videoMsg, instruction.track);

                            android.util.Log.i(tag, "process done for track " + fromNode);
                            nextVideoClip = (instruction.track == VideoTrackType.PHOTO);
                        }
                        TraceUtil.endTrace();
                    }
                } catch (ClassCastException ignore) {
                }
            }
        }

        // Sent once after every instruction has been consumed; the inline comment marks it as
        // end-of-stream for the encoder.
        offerMessage(encoderOutput, new VideoEncoderMessage(1, null, 0)); // end-of-stream
        finished = true;

    }

    /**
     * Wakes both video synchronizers so their producers can continue; shared by every stop path.
     */
    private void drainSynchronizers() {
        surfaceSyncA.signalFrame();
        if (surfaceSyncB != null) {
            surfaceSyncB.signalFrame();
        }
    }

    private void renderTrack(final int instructionNum, final VideoRenderMessage message, final VideoTrackType trackType) {
        if (stopped.get()) {
            return;
        }

        // The clip's duration in microseconds decides how many 30 fps output frames it gets;
        // negative durations are rejected below with an AssertionError.
        final long inputFrameDurationUs = message.endTime - message.startTime;
        List<TextInfo> texts = trackType == VideoTrackType.PHOTO ? message.photo.texts : message.video.texts;

        if (inputFrameDurationUs < 0) {
            String errorMessage = "inputFrameDurationUs is less than 0: "
                    + inputFrameDurationUs
                    + ", message.nextPresentationTimeUs: " + message.endTime
                    + ", message.presentationTimeUs: " + message.startTime
                    + ", trackType: " + trackType
                    + ", message: " + message;
            com.dalviza.melribex.Log.error(tag, errorMessage);
            throw new AssertionError(errorMessage);
        }

        // Example: duration 100000 with overage 0 yields 100000, 66667, 33334 and 1 before the
        // loop stops at -33332. That is four frames, and the next clip starts with 33332 µs less.
        long remainingUs = inputFrameDurationUs + frameOverage;

        //first, we render the texture through the shader
        this.eglManager.makeCurrent();

        Log.i(tag, "current presentation time: " + message.startTime + ", next: " + message.endTime);

        //setup textureRender
        if (textureRenderer == null) {
            float scaleFactor = (float) width / OpenGLApi.maxTexSizeWidth;
            renderEngine = new RenderEngine();
            renderEngine.beatBrushScale = scaleFactor;
            renderEngine.setBeatBrushes(beatBrushes);
            textureRenderer = new TextureRenderer(filterA, filterB, width, height, renderEngine);

            // build the pass through program
            int vertexShader = TextureRenderer.loadShader(GLES20.GL_VERTEX_SHADER,
                    "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTextureCoord = aTextureCoord;\n}\n");
            int program;
            // Any failed compile or link leaves program at 0, which triggers the RuntimeException
            // below; intermediate shaders are deleted on each failure path.
            if (vertexShader == 0) {
                program = 0;
            } else {
                int fragmentShader = TextureRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER,
                        "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sExternalTexture;\nuniform sampler2D sTexture;\nuniform vec4 uColor;\nuniform int uTextureChoice;\nvoid main() {\n  if (uTextureChoice == 0) {\n     gl_FragColor = texture2D(sExternalTexture, vTextureCoord) * uColor;\n  } else {\n     gl_FragColor = texture2D(sTexture, vTextureCoord) * uColor;\n  }\n}\n");
                if (fragmentShader == 0) {
                    GLES20.glDeleteShader(vertexShader);
                    program = 0;
                } else {
                    program = OpenGLResourceManager.createProgram();
                    TextureRenderer.checkGlError("glCreateProgram");
                    if (program == 0) {
                        Log.e("fg/TextureRender", "Could not create program");
                    }
                    GLES20.glAttachShader(program, vertexShader);
                    TextureRenderer.checkGlError("glAttachShader");
                    GLES20.glAttachShader(program, fragmentShader);
                    TextureRenderer.checkGlError("glAttachShader");
                    GLES20.glLinkProgram(program);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    if (linkStatus[0] != GLES20.GL_TRUE) {
                        Log.e("fg/TextureRender", "Could not link program: ");
                        Log.e("fg/TextureRender", GLES20.glGetProgramInfoLog(program));
                        GLES20.glDeleteProgram(program);
                        GLES20.glDeleteShader(vertexShader);
                        GLES20.glDeleteShader(fragmentShader);
                        program = 0;
                    } else {
                        // After a successful link the shaders are detached and deleted, since the
                        // linked program no longer needs them.
                        GLES20.glDetachShader(program, vertexShader);
                        GLES20.glDeleteShader(vertexShader);
                        GLES20.glDetachShader(program, fragmentShader);
                        GLES20.glDeleteShader(fragmentShader);
                    }
                }
            }
            textureRenderer.program = program;
            if (textureRenderer.program == 0) {
                throw new RuntimeException("Couldn't create pass through program");
            }
            // Every attribute and uniform handle must resolve; a -1 from the lookup aborts setup
            // with a RuntimeException rather than drawing with a missing binding.
            textureRenderer.positionHandle = GLES20.glGetAttribLocation(textureRenderer.program, "aPosition");
            TextureRenderer.checkGlError("glGetAttribLocation aPosition");
            if (textureRenderer.positionHandle == -1) {
                throw new RuntimeException("Couldn't get attrib location for aPosition");
            }
            textureRenderer.textureCoordHandle = GLES20.glGetAttribLocation(textureRenderer.program, "aTextureCoord");
            TextureRenderer.checkGlError("glGetAttribLocation aTextureCoord");
            if (textureRenderer.textureCoordHandle == -1) {
                throw new RuntimeException("Couldn't get attrib location for aTextureCoord");
            }
            textureRenderer.mvpMatrixHandle = GLES20.glGetUniformLocation(textureRenderer.program, "uMVPMatrix");
            TextureRenderer.checkGlError("glGetUniformLocation uMVPMatrix");
            if (textureRenderer.mvpMatrixHandle == -1) {
                throw new RuntimeException("Couldn't get uniform location for uMVPMatrix");
            }
            textureRenderer.colorHandle = GLES20.glGetUniformLocation(textureRenderer.program, "uColor");
            TextureRenderer.checkGlError("glGetUniformLocation uColor");
            if (textureRenderer.colorHandle == -1) {
                throw new RuntimeException("Couldn't get uniform location for uColor");
            }
            textureRenderer.externalTextureHandle = GLES20.glGetUniformLocation(textureRenderer.program, "sExternalTexture");
            TextureRenderer.checkGlError("glGetUniformLocation sExternalTexture");
            if (textureRenderer.externalTextureHandle == -1) {
                throw new RuntimeException("Couldn't get uniform location for sExternalTexture");
            }
            textureRenderer.textureHandle = GLES20.glGetUniformLocation(textureRenderer.program, "sTexture");
            TextureRenderer.checkGlError("glGetUniformLocation sTexture");
            if (textureRenderer.textureHandle == -1) {
                throw new RuntimeException("Couldn't get uniform location for sTexture");
            }
            textureRenderer.textureChoiceHandle = GLES20.glGetUniformLocation(textureRenderer.program, "uTextureChoice");
            TextureRenderer.checkGlError("glGetUniformLocation uTextureChoice");
            if (textureRenderer.textureChoiceHandle == -1) {
                throw new RuntimeException("Couldn't get uniform location for uTextureChoice");
            }
        }

        // overlays
        drawTextOverlay(instructionNum, texts);

        //Render all the frames for a video in the track
        if (trackType == VideoTrackType.VIDEO_A) {
            // Latches the producer's newest frame into the external texture; this relies on the
            // EGL context made current above.
            surfaceSyncA.holder.surfaceTexture.updateTexImage();
        } else if (trackType == VideoTrackType.VIDEO_B) {
            surfaceSyncB.holder.surfaceTexture.updateTexImage();
        }

        if (clearColor == null) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        } else {
            GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        }

        int[] frameBufferInts = new int[1];
        // Cover capture happens only on the very first output frame. The current framebuffer
        // binding is saved, the frame is drawn into an offscreen buffer of the cover's size, and
        // RGBA pixels (4 bytes each) are read and offered to coverOutput. Then the offscreen
        // buffer is released and the saved binding restored.
        if (coverImage != null && renderedFrames == 0) {
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, frameBufferInts, 0);

            frameBuffer = new GLFrameBuffer();
            frameBuffer.prepare(coverImage.width,coverImage.height, false);
            drawFrame(trackType, message);

            // This local ByteBuffer shadows the frameBuffer field; the release below uses
            // this.frameBuffer, the offscreen GL buffer.
            ByteBuffer frameBuffer = ByteBuffer.allocate( coverImage.width*coverImage.height*4 );
            GLES20.glReadPixels(0, 0, coverImage.width, coverImage.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frameBuffer);
            offerMessage(coverOutput, new CoverImageWriterMessage(frameBuffer));

            this.frameBuffer.release();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferInts[0]);
        }

        int times = 0;
        // Each pass emits one output frame; the same latched source image is drawn repeatedly
        // until this clip's share of time is used up, while beat data advances every pass.
        while (remainingUs > 0) {
            if (stopRequested.get()) {
                drainSynchronizers();
                return;
            }

            // poll audio levels
            pollAudioLevels();

            drawFrame(trackType, message);

            TraceUtil.beginTrace("swap");
            eglManager.swapBuffers();
            TraceUtil.endTrace();

            if (trackType == VideoTrackType.PHOTO) {
                // Timestamp comes from renderedFrames before it is incremented, so frame n is
                // stamped n * 1000000 / 30 µs (frame 3 → 100000).
                offerMessage(encoderOutput, new VideoEncoderMessage(message.photo, presentationTimeUs()));
            } else {
                offerMessage(encoderOutput, new VideoEncoderMessage(0, message.video, presentationTimeUs()));
            }

            // Integer division gives 33333 µs per frame; the lost fraction is absorbed through
            // frameOverage.
            remainingUs -= 1000000/30;
            android.util.Log.i(tag,"rendered "+renderedFrames+" frames, new presentation time: "+presentationTimeUs()*1e-6);
            renderedFrames++;
            times++;
        }
        android.util.Log.i(tag,"number of times this frame was rendered = "+times);
        // Zero or negative here; carried into the next clip so shorter following clips may get
        // fewer frames.
        frameOverage = remainingUs;
        Log.i(tag, "overage: " + frameOverage);

        //signal textureSyncer that we are done
        TraceUtil.beginTrace("signalSurfaceAvailable");
        // Hands the source back only after all of its output frames are drawn: video producers are
        // signalled for their next frame, and photo textures return to the pool.
        if (trackType == VideoTrackType.VIDEO_A) {
            surfaceSyncA.signalFrame();
        } else if (trackType == VideoTrackType.VIDEO_B) {
            surfaceSyncB.signalFrame();
        } else if (trackType == VideoTrackType.PHOTO) {
            texturePool.recycleTexture(message.photo.textureId);
        }
        TraceUtil.endTrace();
    }

    /**
     * Feeds the render engine two volume samples per output frame, either from the audio input
     * queue or synthesized from the volume curve.
     */
    private void pollAudioLevels() {
        if (playbook.audioTrack != null) {

            int times = 2;
            while (times-- != 0) {
                int fromNode = audioInput;
                Message message;
                try {
                    // Short bounded wait per sample; if nothing arrives the message is null and
                    // that sample is skipped. An engine failure marks the node finished, and an
                    // interrupt just stops this poll.
                    message = (Message) engine.pollQueue(fromNode, 1L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } catch (VortexGraphException e) {
                    finished = true;
                    return;
                }

                try {
                    VideoRenderMessage videoMsg = (VideoRenderMessage) message;
                    if ((videoMsg != null)) {
                        TraceUtil.beginTrace("processInput/VideoRenderNode");

                        if (message.type == 3) {
                            android.util.Log.i(tag, "end of clip received from track " + fromNode);
                        } else {
                            ArrayList<Float> levels = videoMsg.effectValues;
                            renderEngine.volumeTapsListener.addVolumeTaps(levels); // poll levels
                        }
                    }
                } catch (ClassCastException ignore) {
                }
            }
        } else {
            // Without audio, samples come from the volume curve. Example: phase 0 gives index 0,
            // then phase 1/60 gives index 1 (1.67 truncated); the modulo wraps the index within
            // the curve's length.
            int times = 2;
            ArrayList<Float> list = new ArrayList<>();
            while (times-- != 0) {
                int index = (int) (beatPhase * 100 % tapsCount);
                beatPhase += 1 / 60f;
                list.add(VolumeTapsRingBuffer.volumeCurve[index]);
            }
            renderEngine.volumeTapsListener.addVolumeTaps(list); // poll levels
        }

    }

    /**
     * Paints clip texts and, when showText is set, the watermark and optional username line onto
     * the overlay surface. The result is latched into its external texture.
     */
    private void drawTextOverlay(int trackNum, List<TextInfo> texts) {
        if (surfaceHolder == null) {
            textureIds = OpenGLResourceManager.genTextures(1);
            surfaceHolder = new SurfaceTextureHolder(textureIds[0], width, height);
        }
        //Draw text overlay
        if (lastOverlayTrack == -1 || ((showText || (texts != null)) && (lastOverlayTrack != trackNum))) {
            lastOverlayTrack = trackNum;
            Canvas canvas = surfaceHolder.surface.lockCanvas(null);
            // Clears the whole canvas to transparent so earlier texts do not remain under the new
            // ones.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            if ((texts != null) && (texts.size() > 0)) {
                for (TextInfo text : texts) {
                    TextGraphics.drawTextInfo(text, canvas);
                }
            }

            if (showText) {
                TextInfo watermark = TextInfos.createWatermark(width, height);
                TextGraphics.drawWatermark(watermark, canvas);
                if( Strings.isNotBlank(overlayText) ) {
                    // The username line is placed relative to the watermark's y position, so the
                    // watermark is created first.
                    TextGraphics.drawWatermark(TextInfos.createUsernameWatermark(width, height, watermark.y, overlayText), canvas);
                }
            }
            surfaceHolder.surface.unlockCanvasAndPost(canvas);
            surfaceHolder.surfaceTexture.updateTexImage();

        }
    }

    /**
     * Draws one composed frame into whatever framebuffer is bound: the clip's source texture
     * first, then the overlay over the full unit rectangle with vertical flip. Callers must have
     * the context current and, for video, have latched the frame.
     */
    private void drawFrame(final Playbook.VideoTrackType trackType, final VideoRenderMessage message) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (trackType == VideoTrackType.VIDEO_A) {
            textureRenderer.drawFrame(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    surfaceSyncA.holder.textureId,
                    message.video.cropRect,
                    message.video.rotation,
                    message.video.mirrored,
                    message.video.orientation,
                    false /* flipvert*/);
        } else if (trackType == VideoTrackType.VIDEO_B) {
            textureRenderer.drawFrame(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    surfaceSyncB.holder.textureId,
                    message.video.cropRect,
                    message.video.rotation,
                    message.video.mirrored,
                    message.video.orientation,
                    false /* flipvert*/);
        } else if (trackType == VideoTrackType.PHOTO) {
            textureRenderer.drawFrame(
                    GLES20.GL_TEXTURE_2D,
                    message.photo.textureId,
                    message.photo.cropRect,
                    message.photo.rotation,
                    message.photo.flipped,
                    0,
                    false /* flipvert*/);
        }

        if (surfaceHolder != null) {
            textureRenderer.drawFrame(
                    GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    surfaceHolder.textureId,
                    new RectF(0.0F, 0.0F, 1.0F, 1.0F),
                    0,
                    false,
                    0,
                    true);
        }

        // Blocks until all GL commands finish, so the following swap or glReadPixels sees the
        // completed frame.
        GLES20.glFinish();
    }

    /**
     * Maps the global frame counter to microseconds at a fixed 30 fps.
     */
    private long presentationTimeUs() {
        return renderedFrames * 1000000L / 30;
    }

    /**
     * Offers a message to an output queue unless a stop is pending, in which case it only signals
     * the synchronizers and returns false. It closes the currently open trace section and reopens
     * a post-offer section, so begin and end calls stay paired around the offer.
     */
    private <T> boolean offerMessage(int outputIndex, T message) {
        boolean result;
        if (stopRequested.get()) {
            drainSynchronizers();
            return false;
        } else {
            TraceUtil.endTrace();
            TraceUtil.beginTrace("offer/VideoRenderNode");
            result = engine.offerToQueue(outputIndex, message);
            TraceUtil.endTrace();
            TraceUtil.beginTrace("processInputAfterOffer/VideoRenderNode");
            return result;
        }
    }

    @Override
    public final void onDestroy() {
        // A temporary context sharing OpenGLApi's context is made current so the texture and
        // program deletions below have a current context; it is released before the encoder
        // context.
        EGLContextManager prepareReleaseManger = new EGLContextManager(OpenGLApi.getEglContext(),EGLContextManager.DEFAULT_SIZE, EGLContextManager.DEFAULT_SIZE).create().makeCurrent();

        if (surfaceHolder != null) {
            OpenGLResourceManager.deleteTextures(1, textureIds);
            surfaceHolder.release();
            surfaceHolder = null;
            // Reset so a later overlay draw would recreate the holder and repaint.
            lastOverlayTrack = -1;
        }
        if ( textureRenderer != null ) {

            // force the render engine to be released
            if ( textureRenderer.renderEngine != null ) {
                textureRenderer.renderEngine.release();
                textureRenderer.renderEngine = null;
            }

            OpenGLResourceManager.deleteProgram(textureRenderer.program);
        }

        prepareReleaseManger.release();

        this.eglManager.release();
        super.onDestroy();
    }

    @CallSuper
    @Override
    public final void onStop() {
        // Queues a type 2 message on every connected input; onProcess then skips such messages
        // because they are not VideoRenderMessage instances.
        super.onStop();
        // Offer a stop message to all input slots
        if (photoInput >= 0) {
            engine.enqueue(photoInput, new Message(2));
        }
        if (videoAInput >= 0) {
            engine.enqueue(videoAInput, new Message(2));
        }
        if (videoBInput >= 0) {
            engine.enqueue(videoBInput, new Message(2));
        }
    }
}
