package com.dalviza.melribex.host;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device that the start and the tests run the app on, for the parts of a phone that the app's
 * own code needs and Robolectric lacks:
 * <ul>
 * <li>src/test/resources/robolectric.properties names the shadows of every run: the camera
 * ({@link ShadowPhotoCamera}), the S3 upload sent to the local test server ({@link ShadowS3Client}),
 * the video encoder's input surface ({@link ShadowEncoderInputSurface}), a SurfaceView's surface
 * ({@link ShadowSurfaceViewHolder}), a TextureView's SurfaceTexture ({@link ShadowTextureViewSurface})
 * a SurfaceTexture's surface ({@link ShadowTextureSurface}) and a written video's length
 * ({@link ShadowVideoMuxer});</li>
 * <li>com.google.android.gles_jni.EGLImpl and EGLContextImpl in the test sources: a plain EGL 1.0;</li>
 * <li>{@link #setUp()}, which the start and the tests call first, since Robolectric resets these
 * after each run: the device's back camera, its H.264 and AAC encoders, its raw audio decoder (for the
 * WAV files of {@link ShadowWavExtractor}), its media player, which streams any source, and its
 * storage with room to spare;</li>
 * <li>{@link #paceFrames()} for a screen that lays out again on every frame.</li>
 * </ul>
 */
public final class DeviceHost {
    /** An AAC input buffer holds the audio mixer's whole buffer (128 Ki 16-bit samples). */
    private static final int AUDIO_BUFFER_SIZE = 256 * 1024;
    private static final int VIDEO_BUFFER_SIZE = 512;
    /** A 32 GB storage with 16 GB free, in Robolectric's 4 KiB blocks. */
    private static final int STORAGE_BLOCKS = 8 * 1024 * 1024;
    private static final int FREE_BLOCKS = 4 * 1024 * 1024;

    private DeviceHost() {
    }

    public static void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        addEncoder("host.h264.encoder", MediaFormat.MIMETYPE_VIDEO_AVC, VIDEO_BUFFER_SIZE,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        addEncoder("host.aac.encoder", MediaFormat.MIMETYPE_AUDIO_AAC, AUDIO_BUFFER_SIZE);
        ShadowStatFs.registerStats("/", STORAGE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
        // The media player streams any source (a track's preview), where Robolectric's plays none.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The raw decoder hands on the PCM of a WAV file's samples as it is.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, new ShadowMediaCodec.CodecConfig(ShadowWavExtractor.MAX_SAMPLE_SIZE,
                ShadowWavExtractor.MAX_SAMPLE_SIZE, (in, out) -> out.put(in)));
    }

    /**
     * Frames as a device's display gives them: the next one at the next vsync, once the clock gets
     * there. Robolectric's own display draws a requested frame at once, so on a screen that asks for
     * a layout on each frame (the cover screen fits its cover on every pre-draw) idling the main
     * looper never returns. With this, the test moves the clock as time passes.
     */
    public static void paceFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** An encoder that passes its input on as its output, as Robolectric's codecs do. */
    private static void addEncoder(String name, String mimeType, int bufferSize, int... colorFormats) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mimeType);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).setColorFormats(colorFormats).build())
                .build());
        ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(bufferSize, bufferSize, (in, out) -> out.put(in)));
    }
}
