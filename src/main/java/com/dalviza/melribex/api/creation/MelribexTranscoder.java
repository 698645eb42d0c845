/*
 * Re-encodes one video file into a new output file by building a graph of queues and nodes on an
 * Engine. Video goes through extractor, decoder, render, encoder and progress nodes. Audio is
 * either copied straight to the muxer, or decoded, resampled, optionally stretched, mixed and
 * re-encoded when the speed changes or keepAudio is set. transcode feeds the extractor queues,
 * polls the last queue, then releases every codec, surface and muxer in its finally block. cancel
 * shares the cancelled flag and the engine field with transcode, which then reports onComplete
 * instead of onSuccess.
 */
package com.dalviza.melribex.api.creation;

import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.creation.finalize.RenderService;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.render.ClipInfo.ClipInfoAudio;
import com.dalviza.melribex.render.ClipInfo.ClipInfoVideo;
import com.dalviza.melribex.render.FlipAudioEncoder;
import com.dalviza.melribex.render.FlipMuxer;
import com.dalviza.melribex.render.FlipVideoEncoder;
import com.dalviza.melribex.render.vortexGraph.AudioCopyNode;
import com.dalviza.melribex.render.vortexGraph.AudioDecoderManager;
import com.dalviza.melribex.render.vortexGraph.AudioDecoderNode;
import com.dalviza.melribex.render.vortexGraph.AudioEncoderNode;
import com.dalviza.melribex.render.vortexGraph.AudioExtractorMessage;
import com.dalviza.melribex.render.vortexGraph.AudioExtractorNode;
import com.dalviza.melribex.render.vortexGraph.AudioMixerNode;
import com.dalviza.melribex.render.vortexGraph.AudioResamplerNode;
import com.dalviza.melribex.render.vortexGraph.AudioStretchNode;
import com.dalviza.melribex.render.vortexGraph.ProgressNode;
import com.dalviza.melribex.render.vortexGraph.SurfaceTextureSynchronizer;
import com.dalviza.melribex.render.vortexGraph.VideoDecoderManager;
import com.dalviza.melribex.render.vortexGraph.VideoDecoderNode;
import com.dalviza.melribex.render.vortexGraph.VideoEncoderNode;
import com.dalviza.melribex.render.vortexGraph.VideoExtractorMessage;
import com.dalviza.melribex.render.vortexGraph.VideoExtractorNode;
import com.dalviza.melribex.render.vortexGraph.VideoRenderNode;
import com.crashlytics.android.Crashlytics;
import com.melribex.vortexgraph.Engine;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class MelribexTranscoder {
  /**
   * Set by cancel and read at the end of transcode; it is reset after onComplete so a later run on
   * the same instance starts uncancelled.
   */
  private AtomicBoolean cancelled = new AtomicBoolean(false);

  /**
   * Delegates with keepAudio false, no crop, and a 0 by 0 size, so the output size is always
   * computed from the source metadata.
   */
  public final void transcode(File video,
      File videoOutput,
      boolean playBackward,
      String optMask,
      float[] rotationMatrixArray,
      float fgPlaybackSpeed,
      final Listener listener,
      boolean flipped) {
    transcode(video, videoOutput, playBackward, optMask, false, null, 0, 0, rotationMatrixArray, fgPlaybackSpeed, listener, flipped);
  }

  public final void transcode(final File video,
      final File videoOutput,
      final boolean playBackward,
      @Nullable final String optMask,
      final boolean keepAudio,
      RectF crop,
      int outputWidth,
      int outputHeight,
      final float[] rotationMatrixArray,
      final float fgPlaybackSpeed,
      final Listener listener,
      boolean flipped) {
    // Used only for the closing log line, where for example 4500 ms elapsed prints as 4.5 seconds.
    long startElapsedMs = SystemClock.elapsedRealtime();
    AudioDecoderManager audioDecoderManager = null;
    FlipAudioEncoder flipAudioEncoder = null;
    FlipVideoEncoder flipVideoEncoder = null;
    VideoDecoderManager videoDecoderManager = null;
    FlipMuxer muxer = null;
    // configureEncoder fills this reference, and the finally block releases whatever Surface it
    // holds, even if the graph was never built.
    AtomicReference<Surface> codecSurfaceRef = new AtomicReference<>(); 

    try {
      // If either side is zero or negative, both are replaced, so a caller cannot fix one side and
      // compute the other.
      if (outputWidth <= 0 || outputHeight <= 0) {
        int[] outputDims = computeOutputDimensions(video.getAbsolutePath());
        outputWidth = outputDims[0];
        outputHeight = outputDims[1];
      }

      // Kept in a field rather than a local so that cancel, called from another thread, can stop
      // this run's engine.
      engine = new Engine();
      final SurfaceTextureSynchronizer surfaceTextureSynchronizer = new SurfaceTextureSynchronizer(outputWidth, outputHeight);

      muxer = new FlipMuxer(videoOutput.getAbsolutePath());

      videoDecoderManager = new VideoDecoderManager();
      flipVideoEncoder = new FlipVideoEncoder(6000000);

      // A null crop becomes the full normalized frame, from 0,0 to 1,1.
      if (crop == null) {
        crop = new RectF(0,0,1f,1f);
      }

      MediaMetadataRetriever mmr = new MediaMetadataRetriever();
      long videoDuration;
      int rotation;
      try {
        mmr.setDataSource(video.getAbsolutePath());
        // METADATA_KEY_DURATION is in milliseconds, so the product below is in microseconds, e.g.
        // 2500 ms becomes 2,500,000. A missing value makes the parse throw, which the outer catch
        // reports through onError.
        videoDuration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        rotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
      } finally {
        mmr.release();
      }
      final long durationMs = videoDuration * 1000;

      Uri videoUri = Uri.parse(video.getAbsolutePath());
      ClipInfoVideo clipInfoVideo = new ClipInfoVideo(videoUri, 0, durationMs, fgPlaybackSpeed, crop, 0, 0, rotation, null, flipped);
      ClipInfoAudio clipInfoAudio = new ClipInfoAudio(videoUri, 0, durationMs, fgPlaybackSpeed, 0, keepAudio);

      Playbook playbook = new Playbook();
      Playbook.VideoTrackType track = Playbook.VideoTrackType.VIDEO_A;

      // The track is fixed to VIDEO_A, so the clip always lands in videoClipsA, and the playbook
      // holds exactly one instruction whose length equals the whole source.
      playbook.instructions.add(playbook.new Instruction(clipInfoVideo, track, clipInfoAudio));
      if (track == Playbook.VideoTrackType.VIDEO_A) {
        playbook.videoClipsA.add(clipInfoVideo);
      } else {
        playbook.videoClipsB.add(clipInfoVideo);
      }
      playbook.audioClips.add(clipInfoAudio);
      playbook.currentOffset += durationMs;
      playbook.totalDuration += durationMs;

      ProgressNode.Listener progressNodeListener = listener::onProgress;

      // Must run before the graph is assembled, because the render node is built from
      // codecSurfaceRef.get() and would otherwise receive an empty surface.
      flipVideoEncoder.configureEncoder(codecSurfaceRef, outputWidth, outputHeight);
      flipVideoEncoder.muxer = muxer;

      // Playback length after speed change, e.g. 2,500,000 at speed 2.0 gives 1,250,000. A speed
      // of 0 makes the float division infinite, and the cast then yields Long.MAX_VALUE.
      long transcodeDuration = (long) (playbook.totalDuration * (1 / fgPlaybackSpeed));

      // The queue ids given to the video nodes chain 0, 1, 3, 4, 5 and end at 12, the queue polled
      // after start.
      engine.addUnboundedQueue(0) // video extractor queue
          .addUnboundedQueue(2) // audio extractor queue
          .addBoundedQueue(1, 10) // video decoder queue
          .addBoundedQueue(3, 2) // video render node queue
          .addBoundedQueue(4, 2) // video encoder node queue
          .addBoundedQueue(5, 3) // progress node queue
          .addBoundedQueue(12, 2)
          .addErrorListener((tag, throwable, fatal) -> {
            // Only non-fatal errors reach the listener here, and they can arrive while the run
            // later still succeeds.
            if (tag != null && !tag.isEmpty()) {
              Crashlytics.log(tag);
            }
            Crashlytics.logException(throwable);
            if (!fatal) {
              listener.onError(new Exception(throwable));
            }

          })
          .addNode(new VideoExtractorNode(0, surfaceTextureSynchronizer, videoDecoderManager, 1))
          .addNode(new VideoDecoderNode(1, surfaceTextureSynchronizer, videoDecoderManager, 3))
          .addNode(new VideoRenderNode(3,
              -1,
              -1,
              -1,
              playbook,
              outputWidth,
              outputHeight,
              surfaceTextureSynchronizer,
              null,
              codecSurfaceRef.get(),
              playBackward, optMask,
              rotationMatrixArray,
              null,
              null,
              -1,
              4,
              null,
              null, null))
          .addNode(new VideoEncoderNode(4, flipVideoEncoder, 5))
          .addNode(new ProgressNode(5, transcodeDuration, progressNodeListener, 12));

      // The full audio graph is built only when the speed changes or audio is kept; otherwise the
      // audio is copied unchanged, which avoids decoding and re-encoding it.
      if (fgPlaybackSpeed != 1.0f || keepAudio) {
        audioDecoderManager = new AudioDecoderManager();
        flipAudioEncoder = new FlipAudioEncoder();
        flipAudioEncoder.muxer = muxer;

        engine.addBoundedQueue(6, 1) // audio-from extractor -> to audio decoder
            .addBoundedQueue(7, 5) // audio-from-decoder

            .addBoundedQueue(8, 10) // audio-from resampler -> to stretch
            .addBoundedQueue(10, 10) // audio-from resampler -> to mix
            .addBoundedQueue(11, 5) // audio mix queue
            .addNode(new AudioExtractorNode(2, audioDecoderManager, 6))
            .addNode(new AudioDecoderNode(6, audioDecoderManager, 7));

        // Only a changed speed inserts the stretch node, which is reached through queue 8. At
        // speed 1.0 the resampler writes directly to queue 10, the mixer's input.
        if (fgPlaybackSpeed != 1.0f) {
          engine.addNode(new AudioResamplerNode(7, 8))
              .addNode(new AudioStretchNode(10));
        } else {
          engine.addNode(new AudioResamplerNode(7, 10));
        }

        // The audio encoder also targets queue 5, so audio and video both pass through the
        // progress node.
        engine.addNode(new AudioMixerNode(10, -1, playbook, flipAudioEncoder, -1, 11))
            .addNode(new AudioEncoderNode(11, flipAudioEncoder, 5));

      } else {
        // Audio is not changed, so just push it through to the muxer
        engine.addNode(new AudioCopyNode(muxer, 5));
      }

      // Every clip message goes out before the message carrying 1 and no clip, so that message is
      // always the last one on each extractor queue.
      engine.start();
      for (Playbook.Instruction instruction : playbook.instructions) {
        ClipInfoVideo videoClip = (ClipInfoVideo) instruction.clip;

        ClipInfoAudio instructionAudio = instruction.audio;

        engine.offerToQueue(0, new VideoExtractorMessage(0, videoClip));
        engine.offerToQueue(2, new AudioExtractorMessage(0, instructionAudio));
      }
      engine.offerToQueue(0, new VideoExtractorMessage(1, null));
      engine.offerToQueue(2, new AudioExtractorMessage(1, null));

      // The muxer is released only after this poll on queue 12 returns.
      engine.pollMany(12, 2);

      muxer.releaseMuxer();

      // A cancelled run skips onSuccess; onComplete is reported from the finally block instead.
      if (!cancelled.get()) {
        listener.onSuccess(videoOutput);
      }
    } catch (Exception e) {
      Crashlytics.logException(e);
      listener.onError(e);
    } finally {

      // Each release has its own try, so one failing release is logged and the remaining ones
      // still run on every exit path.
      try {
        if (muxer != null) {
          muxer.releaseMuxer();
        }
      } catch (Exception ignored) {
        MetricsClient.logException(ignored);
      }

      try {
        // stop is skipped when the engine has already stopped, for example after cancel's
        // stopAsync.
        if (engine != null && !engine.stopped.get()) {
          engine.stop();
        }
      } catch (Exception ignored) {
        MetricsClient.logException(ignored);
      }

      try {
        if (videoDecoderManager != null) {
          videoDecoderManager.releaseDecoder();
        }
      } catch (Exception ignored) {
        MetricsClient.logException(ignored);
      }

      try {
        if (audioDecoderManager != null) {
          audioDecoderManager.release();
        }
      } catch (Exception ignored) {
        MetricsClient.logException(ignored);
      }

      try {
        if (flipVideoEncoder != null) {
          flipVideoEncoder.release();
        }
      } catch (Exception ignored) {
        MetricsClient.logException(ignored);
      }

      try {
        if (flipAudioEncoder != null) {
          flipAudioEncoder.release();
        }
      } catch (Exception ignored) {
        MetricsClient.logException(ignored);
      }

      try {
        Surface codecSurface = codecSurfaceRef.get();
        if (codecSurface != null) {
          codecSurface.release();
        }
      } catch (Exception ignored) {
        MetricsClient.logException(ignored);
      }

      try {
        RenderService.requestShutdown(MelribexApplication.getAppContext());
      } catch (Exception ignored) {
        MetricsClient.logException(ignored);
      }
      double elapsedTime = (SystemClock.elapsedRealtime() - startElapsedMs) * .001D;
      Log.d("FG/Transcoder", "Transcode finished in " + elapsedTime + " seconds");

      // onComplete is called after all resources are released, and the flag is cleared so the next
      // run on this instance is not treated as cancelled.
      if (cancelled.get()) {
        listener.onComplete();
        cancelled.set(false);
      }
    }

  }

  /**
   * Thrown when width, height or rotation cannot be parsed; transcode's catch passes it to
   * onError.
   */
  public static class ExtractMetadataException extends Exception {

  }

  /**
   * Scales the short side to 720 and the long side by the aspect ratio, rounded down to a multiple
   * of 16. For 1000x700 the ratio is about 1.4286, and 720 times that is 1028.57. That truncates
   * to 1028, which masks to 1024, giving 1024x720.
   */
  private static int[] computeOutputDimensions(String path) throws ExtractMetadataException {
    final int desiredSize = 720;
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    mediaMetadataRetriever.setDataSource(path);
    int outputW = 0, outputH = 0;
    int rotateAngle = 0;
    try {
      final int videoWidth = Integer.parseInt(
          mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
      final int videoHeight = Integer.parseInt(
          mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
      rotateAngle = Integer.parseInt(
          mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

      float ratio = videoWidth / (float) videoHeight;
      // the scaled side is rounded down to a multiple of 16
      final int segmentCount = 16;
      if (videoWidth < videoHeight) {
        outputW = desiredSize;
        outputH = ((int) (desiredSize  / ratio)) & ~(segmentCount - 1);
      } else {
        outputH = desiredSize;
        outputW = ((int) (desiredSize  * ratio)) & ~(segmentCount - 1);
      }
    } catch (RuntimeException e) {
      // Missing or non-numeric metadata makes the parse throw NumberFormatException, which is a
      // RuntimeException and is wrapped here.
      throw new ExtractMetadataException();
    } finally {
      try {
        mediaMetadataRetriever.release();
      } catch (IOException e) {
        Log.w("FG/Transcoder", "Unable to release MediaMetadataRetriever", e);
      }
    }

    // rotated videos swap width and height
    if (rotateAngle == 90 || rotateAngle == 270) {
      int p = outputW;
      outputW = outputH;
      outputH = p;
    }
    return new int[]{outputW, outputH};
  }

  /**
   * Set by transcode and left set after the run ends; read by cancel.
   */
  Engine engine = null;

  /**
   * Called before transcode has built its engine, this only sets the flag. The run then continues
   * to the end but reports onComplete instead of onSuccess.
   */
  public final void cancel() {
    cancelled.set(true);
    if (engine != null) {
      engine.stopAsync();
    }
  }

  /**
   * onSuccess, onError and onComplete are called from inside transcode. onProgress is handed to
   * ProgressNode as a method reference, together with the speed-adjusted duration.
   */
  public interface Listener {
    void onProgress(long currentProgress, long totalDuration);
    void onError(Exception e);
    void onSuccess(File fgVideo);
    void onComplete();
  }

}
