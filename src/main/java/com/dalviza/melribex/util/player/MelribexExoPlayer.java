package com.dalviza.melribex.util.player;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.DebugTextViewHelper;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link ExoPlayer} wrapper which listens to player, renderer, source and bandwidth events.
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

  /**
   * A listener for core events.
   */
  public interface Listener {

  }

  /**
   * A listener for internal errors.
   */
  public interface InternalErrorListener {

  }

  /**
   * A listener for debugging information.
   */
  public interface InfoListener {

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
   * Builds the renderers for a {@code MelribexExoPlayer}.
   */
  public interface RendererBuilder {

  }

  private ExoPlayer player;
  /**
   * Copy-on-write, so loops walk a snapshot; adding or removing listeners during a loop throws no
   * exception.
   */
  private CopyOnWriteArrayList<Listener> listeners;

  private int playbackState;
  private boolean lastPlayWhenReady;
  private int lastReportedState;

  private InfoListener infoListener;
  private Format format;
  private BandwidthMeter bandwidthMeter;
  private CodecCounters codecCounters;

  @Override
  public final void a(ExoPlaybackException error) {
    // An error sets the stored state to 1.
    playbackState = 1;
    for (Listener l : listeners) {
    }
  }

  @Override
  public final void a(int positionMs) {

    for (Listener l : listeners) {
    }
  }

  @Override
  public final void a(int primaryTrackIndex, Format primaryFormat) {
    // Remember the format of track 0.
    if (infoListener != null) {
      // Only track 0 is stored, and only while an info listener is set. Otherwise the format stays
      // null.
      if ((primaryTrackIndex == 0)) {
        format = primaryFormat;
      }
    }
  }

  @Override
  public final Format d() {
    // Null until a format for track 0 has been stored.
    return format;
  }

  @Override
  public final BandwidthMeter e() {
    return bandwidthMeter;
  }

  @Override
  public final CodecCounters f() {
    return codecCounters;
  }

  @Override
  public final long g() {
    // Needs a player; a null player throws here.
    return player.g();
  }

  @Override
  public final void i() {

  }

  @Override
  public final void j() {
    // While in state 2 report 2; while in state 3 report the player's state 1 as 2.
    int newState = 2;
    // A stored state of 2 always reports 2 without reading the player state. With a stored state
    // of 3, a player state of 1 also reports 2; any other player state passes through.
    boolean playWhenReady = player.c();
    if (playbackState != 2) {
      int state = player.a();
      if (playbackState != 3 || state != 1) {
        newState = state;
      }
    }
    // Listeners hear only about changes in either value. Saving both afterwards stops repeat
    // reports of the same pair.
    if (lastPlayWhenReady != playWhenReady || lastReportedState != newState) {

      for (Listener listener : listeners) {

      }
      lastPlayWhenReady = playWhenReady;
      lastReportedState = newState;
    }
  }

  @Override
  public final void k() {

  }

  @Override
  public final void l() {

  }

  @Override
  public final void m() {

  }

  @Override
  public final void n() {

  }

  @Override
  public final void o() {

  }

  @Override
  public final void p() {

  }

  @Override
  public final void q() {

  }

  @Override
  public final void r() {

  }

}
