package com.dalviza.melribex.util.player;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.DebugTextViewHelper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link ExoPlayer} wrapper which listens to player, renderer, source and bandwidth events.
 * The renderers come from a {@link RendererBuilder}; renderer 0 is the video, renderer 1 the
 * audio. Events go to the listeners on the thread that made the player. The views that use this
 * player name some events differently, so such an event is delivered under each name (the
 * listener methods are defaults that do nothing unless overridden).
 */
public class MelribexExoPlayer implements ExoPlayer.Listener,
    MediaCodecAudioTrackRenderer.EventListener,
    MediaCodecVideoTrackRenderer.EventListener,
    ChunkSampleSource.EventListener,
    DashChunkSource.EventListener,
    StreamingDrmSessionManager.EventListener,
    HlsSampleSource.EventListener,
    MetadataTrackRenderer.MetadataRenderer<Map<String, Object>>,
    BandwidthMeter.EventListener,
    DebugTextViewHelper.Provider {

  public static final int RENDERER_COUNT = 4;
  public static final int TYPE_VIDEO = 0;
  public static final int TYPE_AUDIO = 1;

  private static final int RENDERER_BUILDING_STATE_IDLE = 1;
  private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
  private static final int RENDERER_BUILDING_STATE_BUILT = 3;

  /**
   * A listener for core events.
   */
  public interface Listener {
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    default void onPlayerError(Exception e) {
    }

    default void onError(Exception e) {
    }

    default void onPlaybackEnded() {
    }

    default void onVideoSizeChanged(int width) {
    }

    default void onVideoSizeChanged() {
    }

    default void setRotation(int degrees) {
    }
  }

  /**
   * A listener for internal errors.
   */
  public interface InternalErrorListener {
    default void onInternalError(Exception e) {
    }

    default void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    }

    default void onAudioTrackWriteError(AudioTrack.WriteException e) {
    }

    default void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    }

    default void onCryptoError(MediaCodec.CryptoException e) {
    }

    default void onLoadError(IOException e) {
    }

    default void onDrmSessionManagerError(Exception e) {
    }

    default void onDrmEvent() {
    }
  }

  /**
   * A listener for debugging information.
   */
  public interface InfoListener {
    default void onVideoFormatEnabled() {
    }

    default void onAudioFormatEnabled() {
    }

    default void onDroppedFrames() {
    }

    default void onBandwidthSample() {
    }

    default void onLoadStarted() {
    }

    default void onLoadCompleted() {
    }

    default void onDecoderInitialized() {
    }

    default void onRenderedFirstFrame() {
    }

    default void onBufferingUpdate() {
    }

    default void onSeekStarted() {
    }

    default void onSeekFinished() {
    }

    default void onAvailableRangeChanged() {
    }
  }

  /**
   * A listener for receiving notifications of timed text.
   */
  public interface CaptionListener {
  }

  /**
   * A listener for receiving ID3 metadata.
   */
  public interface Id3MetadataListener {
  }

  /**
   * Builds the renderers for a {@code MelribexExoPlayer}; it hands them over with
   * {@link MelribexExoPlayer#onRenderers(TrackRenderer[], BandwidthMeter)}.
   */
  public interface RendererBuilder {
    void buildRenderers(MelribexExoPlayer player);
  }

  /**
   * Handler on the thread that made the player, for the renderers' events.
   */
  public final Handler mainHandler;

  public RendererBuilder rendererBuilder;

  /**
   * The surface the video renderer draws on; set with setSurface, cleared by the view when its
   * texture goes away.
   */
  public Surface surface;

  public InternalErrorListener internalErrorListener;
  public InfoListener infoListener;

  /**
   * The ExoPlayer itself; a new one is made by prepare() after release().
   */
  public ExoPlayer exoPlayer;

  /**
   * Copy-on-write, so loops walk a snapshot; adding or removing listeners during a loop throws no
   * exception.
   */
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

  /**
   * The renderer building state (1 idle, 2 building, 3 built).
   */
  public int playbackState;
  private boolean lastPlayWhenReady;
  private int lastReportedState;

  private TrackRenderer videoRenderer;
  private TrackRenderer audioRenderer;
  private Format format;
  private BandwidthMeter bandwidthMeter;
  private CodecCounters codecCounters;

  private float volume = 1f;
  private boolean muted;
  /**
   * Position (ms) at which playback pauses by itself, or -1 for none.
   */
  private long stopTimeMs = -1;

  public MelribexExoPlayer() {
    Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
    mainHandler = new Handler(looper);
    ensurePlayer();
    playbackState = RENDERER_BUILDING_STATE_IDLE;
    lastReportedState = ExoPlayer.STATE_IDLE;
  }

  public final void addListener(Listener listener) {
    listeners.add(listener);
  }

  public final void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public final void setSurface(Surface surface) {
    this.surface = surface;
    pushSurface(false);
  }

  /**
   * Hands the current surface (possibly null) to the video renderer; blocking waits until the
   * renderer has taken it, which is needed before the surface is released.
   */
  public final void pushSurface(boolean blockForSurfacePush) {
    if (videoRenderer == null || exoPlayer == null) {
      return;
    }
    if (blockForSurfacePush) {
      exoPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    } else {
      exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    }
  }

  /**
   * Builds the renderers (again) and prepares the player with them; a released player is made
   * anew.
   */
  public final void prepare() {
    if (playbackState == RENDERER_BUILDING_STATE_BUILT && exoPlayer != null) {
      exoPlayer.stop();
    }
    ensurePlayer();
    videoRenderer = null;
    audioRenderer = null;
    format = null;
    playbackState = RENDERER_BUILDING_STATE_BUILDING;
    maybeReportPlayerState();
    if (rendererBuilder != null) {
      rendererBuilder.buildRenderers(this);
    }
  }

  /**
   * Called by the RendererBuilder with the renderers (null slots are allowed) and the bandwidth
   * meter they report to.
   */
  public final void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
    int count = 0;
    for (TrackRenderer renderer : renderers) {
      if (renderer != null) {
        count++;
      }
    }
    TrackRenderer[] nonNull = new TrackRenderer[count];
    int i = 0;
    for (TrackRenderer renderer : renderers) {
      if (renderer != null) {
        nonNull[i++] = renderer;
      }
    }
    this.videoRenderer = renderers.length > TYPE_VIDEO ? renderers[TYPE_VIDEO] : null;
    this.audioRenderer = renderers.length > TYPE_AUDIO ? renderers[TYPE_AUDIO] : null;
    this.codecCounters = videoRenderer instanceof MediaCodecTrackRenderer
        ? ((MediaCodecTrackRenderer) videoRenderer).codecCounters
        : audioRenderer instanceof MediaCodecTrackRenderer
        ? ((MediaCodecTrackRenderer) audioRenderer).codecCounters : null;
    this.bandwidthMeter = bandwidthMeter;
    ensurePlayer();
    pushSurface(false);
    pushVolume();
    exoPlayer.prepare(nonNull);
    playbackState = RENDERER_BUILDING_STATE_BUILT;
  }

  /**
   * A released player is replaced by a new one, so the wrapper can be used again after release().
   */
  private void ensurePlayer() {
    if (exoPlayer == null) {
      exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
      exoPlayer.addListener(this);
    }
  }

  public final void setPlayWhenReady(boolean playWhenReady) {
    ensurePlayer();
    exoPlayer.setPlayWhenReady(playWhenReady);
  }

  public final boolean getPlayWhenReady() {
    return exoPlayer != null && exoPlayer.getPlayWhenReady();
  }

  public final void pause() {
    setPlayWhenReady(false);
  }

  public final void resume() {
    setPlayWhenReady(true);
  }

  public final void seekTo(long positionMs) {
    ensurePlayer();
    exoPlayer.seekTo(positionMs);
  }

  /**
   * Playback pauses by itself once it reaches positionMs (checked as the state changes and as the
   * position is read).
   */
  public final void setStopTime(long positionMs) {
    this.stopTimeMs = positionMs;
  }

  public final void setVolume(float volume) {
    this.volume = volume;
    pushVolume();
  }

  public final void setMuted(boolean muted) {
    this.muted = muted;
    pushVolume();
  }

  private void pushVolume() {
    if (audioRenderer != null && exoPlayer != null) {
      exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, muted ? 0f : volume);
    }
  }

  public final void release() {
    playbackState = RENDERER_BUILDING_STATE_IDLE;
    surface = null;
    if (exoPlayer != null) {
      exoPlayer.release();
      exoPlayer = null;
    }
    videoRenderer = null;
    audioRenderer = null;
  }

  public final int getPlaybackState() {
    if (playbackState == RENDERER_BUILDING_STATE_BUILDING) {
      return ExoPlayer.STATE_PREPARING;
    }
    int playerState = exoPlayer != null ? exoPlayer.getPlaybackState() : ExoPlayer.STATE_IDLE;
    if (playbackState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
      // The player is only idle until it starts preparing the renderers just handed over.
      return ExoPlayer.STATE_PREPARING;
    }
    return playerState;
  }

  public final long getDuration() {
    return exoPlayer != null ? exoPlayer.getDuration() : ExoPlayer.UNKNOWN_TIME;
  }

  @Override
  public final long getCurrentPosition() {
    if (exoPlayer == null) {
      return 0;
    }
    long position = exoPlayer.getCurrentPosition();
    if (stopTimeMs >= 0 && position >= stopTimeMs && exoPlayer.getPlayWhenReady()) {
      exoPlayer.setPlayWhenReady(false);
    }
    return position;
  }

  @Override
  public final Format getFormat() {
    // Null until a format for track 0 has been stored.
    return format;
  }

  @Override
  public final BandwidthMeter getBandwidthMeter() {
    return bandwidthMeter;
  }

  @Override
  public final CodecCounters getCodecCounters() {
    return codecCounters;
  }

  /**
   * Reports the playback state (with the renderer building folded in) to the listeners when it
   * or playWhenReady changed since the last report.
   */
  private void maybeReportPlayerState() {
    boolean playWhenReady = getPlayWhenReady();
    int newState = getPlaybackState();
    // Listeners hear only about changes in either value. Saving both afterwards stops repeat
    // reports of the same pair.
    if (lastPlayWhenReady != playWhenReady || lastReportedState != newState) {
      for (Listener listener : listeners) {
        listener.onPlayerStateChanged(playWhenReady, newState);
        if (newState == ExoPlayer.STATE_ENDED) {
          listener.onPlaybackEnded();
        }
      }
      lastPlayWhenReady = playWhenReady;
      lastReportedState = newState;
    }
  }

  // ExoPlayer.Listener

  @Override
  public final void onPlayerStateChanged(boolean playWhenReady, int state) {
    if (stopTimeMs >= 0 && playWhenReady && exoPlayer != null && exoPlayer.getCurrentPosition() >= stopTimeMs) {
      exoPlayer.setPlayWhenReady(false);
    }
    maybeReportPlayerState();
  }

  @Override
  public final void onPlayWhenReadyCommitted() {
  }

  @Override
  public final void onPlayerError(ExoPlaybackException error) {
    // An error puts the renderer building back to idle.
    playbackState = RENDERER_BUILDING_STATE_IDLE;
    for (Listener l : listeners) {
      l.onPlayerError(error);
      l.onError(error);
    }
  }

  // Renderer events

  @Override
  public final void onDroppedFrames(int count, long elapsed) {
    if (infoListener != null) {
      infoListener.onDroppedFrames();
    }
  }

  @Override
  public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    for (Listener l : listeners) {
      l.onVideoSizeChanged(width);
      l.onVideoSizeChanged();
      if (unappliedRotationDegrees != 0) {
        l.setRotation(unappliedRotationDegrees);
      }
    }
  }

  @Override
  public final void onDrawnToSurface(Surface surface) {
    if (infoListener != null) {
      infoListener.onRenderedFirstFrame();
    }
  }

  @Override
  public final void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
    if (infoListener != null) {
      infoListener.onDecoderInitialized();
    }
  }

  @Override
  public final void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    if (internalErrorListener != null) {
      internalErrorListener.onDecoderInitializationError(e);
    }
  }

  @Override
  public final void onCryptoError(MediaCodec.CryptoException e) {
    if (internalErrorListener != null) {
      internalErrorListener.onCryptoError(e);
    }
  }

  @Override
  public final void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    if (internalErrorListener != null) {
      internalErrorListener.onAudioTrackInitializationError(e);
    }
  }

  @Override
  public final void onAudioTrackWriteError(AudioTrack.WriteException e) {
    if (internalErrorListener != null) {
      internalErrorListener.onAudioTrackWriteError(e);
    }
  }

  // Source and bandwidth events

  @Override
  public final void onDownstreamFormatChanged(int sourceId, Format primaryFormat, int trigger, long mediaTimeMs) {
    // Remember the format of track 0, while an info listener is set.
    if (infoListener != null && sourceId == TYPE_VIDEO) {
      format = primaryFormat;
      infoListener.onVideoFormatEnabled();
    } else if (infoListener != null && sourceId == TYPE_AUDIO) {
      infoListener.onAudioFormatEnabled();
    }
  }

  @Override
  public final void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
    if (infoListener != null) {
      infoListener.onBandwidthSample();
    }
  }
}
