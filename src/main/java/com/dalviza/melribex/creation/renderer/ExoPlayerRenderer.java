/*
 * Plays a creation's timeline of videos, photos and audio through one ExoPlayer with nine renderer
 * slots. setMelribex or buildClipsFromUri first turn moments or one-second clips into ClipInfo
 * lists laid end to end, alternating video runs between a primary and a secondary track pair.
 * prepare then hands the video and audio lists to the RendererBuilder, and setRenderers takes the
 * built array, fills its empty slots and prepares the player. Surfaces, volume and durations reach
 * renderers that already exist. Player callbacks feed updateState, which folds the build phase
 * held in playerState into the state reported to Listeners.
 */
package com.dalviza.melribex.creation.renderer;

import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.dalviza.melribex.api.creation.Clip;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMomentsCache;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.render.renderGraph.RenderEngine;
import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfo;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoAudio;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoConfig;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoPhoto;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.google.android.exoplayer.melribex.ClipInfo.Overlay;
import com.google.android.exoplayer.melribex.ClipInfo.OverlayRenderer;
import com.google.android.exoplayer.melribex.FlipImageTrackRenderer;
import com.google.android.exoplayer.melribex.FlipTrackRenderer;
import com.google.android.exoplayer.melribex.FlipVideoTrackRenderer;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import java.io.IOException;

/**
 * A top-level player that provides functionality to coordinate the videos, images, and audio of a
 * {@link CreationMelribex}.
 *
 */
public class ExoPlayerRenderer implements ExoPlayer.Listener, MediaCodecAudioTrackRenderer.EventListener, ChunkSampleSource.EventListener, DashChunkSource.EventListener, StreamingDrmSessionManager.EventListener, FlipVideoTrackRenderer.EventListener, HlsSampleSource.EventListener, MetadataTrackRenderer.MetadataRenderer<Map<String, Object>>, BandwidthMeter.EventListener, DebugTextViewHelper.Provider {

    /**
     * A listener for changes in the {@link ExoPlayerRenderer}'s state.
     */
    public interface Listener {
        /**
         * Invoked when the state of the player changes.
         *
         * @param state    The new playback state.
         */
        void onPlayerStateChanged(int state);

        /**
         * Invoked when a error occurs at any stage of the player that cannot be recovered from.
         *
         * @param e  A description of the error.
         */
        void onError(Exception e);
    }

    /**
     * A listener that's hooked into the player to provide debugging and profiling info.
     */
    public interface InfoListener {
    }

    public interface InternalErrorListener {
    }

    public interface RendererBuilder {
        /**
         * Receives the clip lists by reference, so they should not be changed while the builder
         * still uses them.
         */
        void buildRenderers(ExoPlayerRenderer player, List<ClipInfoVideo> videoClips, List<ClipInfoAudio> audioClips, List<ClipInfoVideo> secondVideoClips, List<ClipInfoAudio> secondAudioClips, String audioPath, long audioOffsetUs, FlipTrackRenderer.Listener trackListener);

        void buildRenderersWithPhotos(ExoPlayerRenderer player, List<ClipInfoVideo> videoClips, List<ClipInfoAudio> audioClips, List<ClipInfoVideo> secondVideoClips, List<ClipInfoAudio> secondAudioClips, List<ClipInfoPhoto> photoClips, String audioPath, long audioOffsetUs, long totalDurationUs, FlipTrackRenderer.Listener trackListener);

        void setAudioUri(String audioUri);

        void setOverlayRenderer(OverlayRenderer overlayRenderer);
    }

    /**
     * A {@link Listener} implementation that ignores state changes and logs errors.
     */
    public static class AbstractListener implements Listener {

        /**
         * Final, so subclasses can only override the state callback and every error goes to the
         * log under the shared tag.
         */
        @Override
        public final void onError(Exception e) {
            Log.e(tag, "Error: ", e);
        }


        @Override
        public void onPlayerStateChanged(int state) { }
    }

    /**
     * Public and non-final, so changing it affects the log tag of every instance and of
     * AbstractListener.
     */
    public static String tag = "ExoProto/ExoPlayerRenderer";

    /**
     * The run-building code multiplies whole seconds by this and milliseconds by microsPerMilli to
     * get the microsecond values stored in each ClipInfo.
     */
    private static long microsPerSecond = 1000000;
    public static long microsPerMilli = 1000;

    /**
     * Slot in the renderer array read as the metadata renderer by setRenderers.
     */
    public static int metadataTrackIndex = 7;
	public static int lastTrackIndex = 8;

    /**
     * Must be set before the player is created because it fixes how many renderer slots the player
     * accepts and how many slots setRenderers fills.
     */
    private int rendererCount = 0;

    // build-time dependencies
    public RendererBuilder rendererBuilder;
    public final ExoPlayer player;
    public final PlayerControl playerControl;
    public MelribexOverlayRenderer overlayRenderer = new MelribexOverlayRenderer();
    public ClipInfo currentClip = null;
    /**
     * Callback handed to the builder: it records the clip now playing and forwards volume-tap
     * events.
     */
    public FlipTrackRenderer.Listener trackListener=new FlipTrackRenderer.Listener() {
        @Override
        public final void onVolumeTapsCleared() {
            // Dereferences volumeTapsListener without a check, so that field must be set before
            // any renderer reports taps.
            volumeTapsListener.clearTaps();
        }

        @Override
        public final void onClipChanged(ClipInfo clipInfo) {
            currentClip = clipInfo;
        }

        @Override
        public final void onVolumeTaps(ArrayList<Float> levels) {
            volumeTapsListener.addVolumeTaps(levels);
        }
    };
    final Handler handler;
    /**
     * Copy-on-write, so the notification loops iterate over a snapshot and a listener added during
     * a callback does not throw ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners;

    // internal state

    private int playbackState;
    // 1: idle, 2: building renderers, 3: renderers built
    public int playerState;

    // TrackRenderers
    public TrackRenderer videoRenderer,audioRenderer;
    public TrackRenderer secondVideoRenderer,secondAudioRenderer;
    public TrackRenderer metadataRenderer;
    private TrackRenderer imageRenderer;

    private boolean singleTrack=false;


    /**
     * Replaced by setMelribex or cleared and refilled by buildClipsFromUri, then read by prepare.
     */
    public List<ClipInfoVideo> videoClips =new ArrayList<>();
    public List<ClipInfoAudio> audioClips =new ArrayList<>();
    public List<ClipInfoVideo> secondVideoClips =new ArrayList<>();
    public List<ClipInfoAudio> secondAudioClips =new ArrayList<>();
    public List<ClipInfoPhoto> photoClips = new ArrayList<>();
    /**
     * Set by setMelribex to the clip that starts at offset zero, or null when none does.
     */
    public ClipInfo firstClip=null;
    public String audioPath=null;
    public long audioOffsetUs=0;
    /**
     * Sum of every clip duration added to the timeline, in microseconds.
     */
    public long totalDurationUs;

    private int rendererBuildingState;

    private CodecCounters codecCounters;
    private Surface videoSurface;
    private Surface secondVideoSurface;
    private Surface videoOverlaySurface,secondVideoOverlaySurface;

    private Surface imageSurface;
    private Surface imageOverlaySurface;

    /**
     * Null until assigned from outside; trackListener calls it directly.
     */
    public RenderEngine.VolumeTapsListener volumeTapsListener=null;

    /**
     * Builds the player immediately but leaves renderers empty until prepare and setRenderers run.
     */
    public ExoPlayerRenderer(RendererBuilder rendererBuilder) {
        singleTrack =false;
        // Nine slots: setRenderers reads slots 0, 1, 2, 5, 6 and 7; prepare still fills the rest
        // with dummy renderers.
        rendererCount =9;
        this.rendererBuilder = rendererBuilder;
        // The second argument is ExoPlayer's minimum buffer in milliseconds, set here to one
        // second.
        player = ExoPlayer.Factory.newInstance(rendererCount, 1000, ExoPlayer.Factory.DEFAULT_MIN_REBUFFER_MS);
        player.addListener(this);
        playerControl = new PlayerControl(player);
        // Binds to the Looper of the constructing thread, so the constructor must run on a thread
        // that has one.
        handler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
        // Both start at 1 so the first updateState call reports a change only if the player or
        // build phase differs.
        playbackState = 1;
        playerState = 1;
    }

    public final void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Stores all six surfaces and, for renderers already built, pushes them at once; otherwise
     * they are only kept in the fields.
     */
    public final void setSurfaces(Surface videoSurface,Surface secondVideoSurface,Surface imageSurface,Surface videoOverlaySurface,Surface secondVideoOverlaySurface,Surface imageOverlaySurface) {
        this.videoSurface = videoSurface;
        this.secondVideoSurface =secondVideoSurface;
        this.imageSurface =imageSurface;

        this.videoOverlaySurface=videoOverlaySurface;
        this.secondVideoOverlaySurface=secondVideoOverlaySurface;
        this.imageOverlaySurface=imageOverlaySurface;

        if (videoRenderer !=null) {
            player.sendMessage(videoRenderer, 1, this.videoSurface);
            // Overlay surfaces go straight to the renderer object rather than through the message
            // queue, and only for FlipVideoTrackRenderer instances.
            if (FlipVideoTrackRenderer.class.isInstance(videoRenderer)) ((FlipVideoTrackRenderer) videoRenderer).setOverlaySurface(this.videoOverlaySurface);
        }
        if (secondVideoRenderer !=null) {
            player.sendMessage(secondVideoRenderer, 1, this.secondVideoSurface);
            if (FlipVideoTrackRenderer.class.isInstance(secondVideoRenderer)) ((FlipVideoTrackRenderer) secondVideoRenderer).setOverlaySurface(this.secondVideoOverlaySurface);
        }

        if (imageRenderer !=null) {
            player.sendMessage(imageRenderer, 1, this.imageSurface);
            if (FlipImageTrackRenderer.class.isInstance(imageRenderer))((FlipImageTrackRenderer) imageRenderer).setOverlaySurface(this.imageOverlaySurface);
        }
    }

    /**
     * Marks the build phase before asking the builder, so updateState reports 2 until setRenderers
     * runs.
     */
    public final void prepare() {
        playerState = 2;
        rendererBuilder.setOverlayRenderer(overlayRenderer);
        rendererBuilder.buildRenderers(this, videoClips, audioClips, secondVideoClips,secondAudioClips,"asset:///audioSilence.m4a",totalDurationUs,trackListener);
    }

    public final void stop() {
        player.stop();
    }

    /**
     * Expects an array of at least rendererCount entries, indexed by slot.
     */
    final void setRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // Null slots become DummyTrackRenderer instances so the player never receives a null
        // renderer.
        for (int i = 0; i < rendererCount; i++) {
            if (renderers[i] == null) {
                renderers[i] = new DummyTrackRenderer();
            }
        }
        // Slot layout: 0 primary video, 1 primary audio, 2 image, 5 secondary video, 6 secondary
        // audio, 7 metadata.
        videoRenderer = renderers[0];
        if (!singleTrack) secondVideoRenderer = renderers[5];
        imageRenderer = renderers[2];
        metadataRenderer = renderers[metadataTrackIndex];
        audioRenderer = renderers[1];
        secondAudioRenderer = renderers[6];

        // Complete preparation.
        codecCounters = videoRenderer instanceof MediaCodecTrackRenderer
            ? ((MediaCodecTrackRenderer) videoRenderer).codecCounters
            : renderers[1] instanceof MediaCodecTrackRenderer
                ? ((MediaCodecTrackRenderer) renderers[1]).codecCounters
                : null;
        this.bandwidthMeter = bandwidthMeter;
        // Leaves the build phase before player.prepare so that callbacks fired by prepare already
        // see state 3.
        playerState = 3;
        player.prepare(renderers);
    }




    public final void setPlayWhenReady(boolean isPlayWhenReady) {
        player.setPlayWhenReady(isPlayWhenReady);
    }

    /**
     * Returns false when the position or duration is negative; otherwise clamps the target into
     * the range from 0 to the duration before seeking.
     */
    public final boolean seekByFraction(float fraction) {
        boolean result;
        if (player == null) {
            result = false;
        } else {
            long duration = getDuration();
            long position = player.getCurrentPosition();
            if ((position >= 0) && (duration >= 0)) {
                long newPosition = position - (int) (duration * fraction);
                // Example: duration 10000 ms with a computed target of -2000 seeks to 0, and a
                // target of 12000 seeks to 10000.
                if (newPosition < 0) {
                    newPosition = 0;
                } else {
                    if (newPosition > duration) {
                        newPosition = duration;
                    }
                }
                player.seekTo(newPosition);
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public final void seekTo(long timeMs) {
        player.seekTo(timeMs);
    }

    /**
     * Resets playerState so later state reports come from the player alone.
     */
    public final void release() {
        playerState = 1;
        imageSurface = null;
        secondVideoSurface = null;
        videoSurface = null;
        player.release();
    }


    @Override
    public final Format getFormat() {
        return currentFormat;
    }

    @Override
    public final BandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    @Override
    public final CodecCounters getCodecCounters() {
        return codecCounters;
    }

	@Override
    public final long getCurrentPosition() {
        return player.getCurrentPosition();
	}

    public final long getDuration() {
        return player.getDuration();
    }

	public final boolean isPlayWhenReady() {
	    return player.getPlayWhenReady();
	}

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int state) {
        updateState();
    }

    @Override
    public final void onPlayerError(ExoPlaybackException e) {
        // Drops back to the idle phase before notifying, so updateState no longer maps the
        // player's state through the build phases.
        playerState = 1;
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public final void onVideoSizeChanged() {
        for (Listener listener : listeners) {
        }
    }

    @Override
    public final void onPlayWhenReadyCommitted() {
    }


    @Override
    public final void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
        if (infoListener != null) {
            if (sourceId == 0) {
                currentFormat = format;
            }
        }
    }

    @Override
    public final void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    }

    @Override
    public final void onAudioTrackWriteError(AudioTrack.WriteException e) {
    }

    @Override
    public final void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    }

    @Override
    public final void onCryptoError(MediaCodec.CryptoException e) {
    }

    @Override
    public final void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
    }

    @Override
    public final void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
    }

    // Internal methods

    private Format currentFormat;
    private boolean wasPlaying;

    private BandwidthMeter bandwidthMeter;
    private InfoListener infoListener;
    /**
     * Computes the state to report from the build phase and the player, then notifies listeners
     * only when that state or playWhenReady differs from the last report.
     */
    public final void updateState() {
        boolean isPlaying = player.getPlayWhenReady();
        int state;
        // While renderers are being built, reports 2 regardless of what the player says.
        if (playerState == 2) {
            state = 2;
        } else {
            state = player.getPlaybackState();
            // After renderers are handed over, a player still reporting 1 is shown as 2, so
            // listeners do not see idle between the build and the player's own preparation.
            if (playerState == 3) {
                if (state == 1) {
                    state = 2;
                }
            }
        }
        if (wasPlaying != isPlaying || (playbackState != state)) {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(state);
            }

            // Saved after notifying, so a repeated call with the same values sends nothing.
            wasPlaying = isPlaying;
            playbackState = state;
        }
    }


    /**
     * Each send is guarded, so calling this before setRenderers is a no-op.
     */
    public final void setVolume(float volume) {
        if (audioRenderer !=null) player.sendMessage(audioRenderer, 3, volume);
        if (secondAudioRenderer !=null) player.sendMessage(secondAudioRenderer, 3, volume);
        if (metadataRenderer !=null) player.sendMessage(metadataRenderer, 3, volume);
    }


    /**
     * Groups one-second clips from a single source into runs and appends each run to the timeline,
     * clearing all previous lists first; always returns true.
     */
    public final boolean buildClipsFromUri(Uri input,List<Clip> clips, long bufferDurationMs, boolean mirror) {
        int rendererTrack = 0;
        long streamPtsOffset = 0;

		// Uses the whole frame as the crop for every clip built from the URI.
		RectF fullCrop = new RectF(0,0,1,1);

        videoClips.clear();
        audioClips.clear();
        secondVideoClips.clear();
        secondAudioClips.clear();
        photoClips.clear();
        totalDurationUs =0;
        audioPath =null;

        // firstInRun marks whether a run is open; startSeconds and segmentDuration hold its start
        // and length in seconds.
        Clip firstInRun=null;
        long startSeconds=0;
        int segmentDuration=0;

        // Clip starts are whole seconds; a clip joins the open run when its start is at most one
        // second after the previous clip's start.
        for (int i=0;i< clips.size();++i) {
            Clip clip=clips.get(i);
            if (firstInRun==null) {
                startSeconds=clip.getStart();
                segmentDuration=1;
                firstInRun=clip;
            } else {

                ++segmentDuration;
            }

            // a run of consecutive seconds ends here
            if ((i==clips.size()-1)||(clips.get(i+1).getStart()-clip.getStart()>1)) {
                // Example: starts 0, 1, 2, 5, 6 with bufferDurationMs 7300 give a first run of 3 s
                // starting at 0 and a second run of 2 s starting at 5.
                long durationUs=microsPerSecond*segmentDuration;
                long startUs=microsPerSecond*startSeconds;

                // Time left in the buffer after this run; when under one second it is added, so
                // the second run above ends at 7.3 s and lasts 2.3 s, while the first run, with
                // 4.3 s left, stays at 3 s.
                long remainder=microsPerMilli*bufferDurationMs-(startUs+durationUs);
                if (remainder<microsPerSecond) durationUs+=remainder;

                // Runs alternate between the primary pair, with track 0, and the secondary pair,
                // with track 5, unless singleTrack sends everything to the primary lists.
                if ((rendererTrack !=0)&&(!singleTrack)) {
    				secondVideoClips.add(new ClipInfoVideo(rendererTrack, input, streamPtsOffset, durationUs, fullCrop, startSeconds * microsPerSecond, 0, null, null,mirror));
    				secondAudioClips.add(new ClipInfoAudio(1, input, streamPtsOffset, durationUs, startSeconds * microsPerSecond, 1f));
                    rendererTrack = 0;
				} else {
                    videoClips.add(new ClipInfoVideo(rendererTrack, input, streamPtsOffset, durationUs, fullCrop, startSeconds * microsPerSecond, 0, null, null,mirror));
                    audioClips.add(new ClipInfoAudio(1, input, streamPtsOffset, durationUs, startSeconds * microsPerSecond, 1f));
                    rendererTrack = 5;
				}
                // Places the next run straight after this one, so in the example the second run
                // begins at 3 s on the timeline and the total becomes 5.3 s.
                streamPtsOffset+=durationUs;
                totalDurationUs +=durationUs;

                firstInRun=null;
            }
       }
        // Pushes the new total to renderers that already exist; otherwise it is picked up only
        // when the renderers are built.
        if (videoRenderer !=null) ((FlipTrackRenderer) videoRenderer).setDurationUs(totalDurationUs);
        if (secondVideoRenderer !=null) ((FlipTrackRenderer) secondVideoRenderer).setDurationUs(totalDurationUs);
        if (audioRenderer !=null) ((FlipTrackRenderer) audioRenderer).setDurationUs(totalDurationUs);
        if (secondAudioRenderer !=null) ((FlipTrackRenderer) secondAudioRenderer).setDurationUs(totalDurationUs);
        return true;
    }

	/**
	 * Creates a fresh list per call, so each clip gets its own overlays; an empty input gives an
	 * empty list.
	 */
	private static List<Overlay> toOverlays(List<TextInfo> texts) {
		List<Overlay> overlays = new ArrayList<>();
		for (TextInfo text : texts) {
			overlays.add(new Overlay(text));
		}
		return overlays;
	}

    /**
     * Builds all clip lists into locals and assigns them to the fields only on success, so a
     * melribex without moments leaves the current lists untouched.
     */
    public final boolean setMelribex(CreationMelribex melribex) {
        // Persists across moments, so the primary and secondary alternation continues from one
        // video moment to the next; photos do not change it.
        int rendererTrack = 0;

        List<ClipInfoVideo> localVideoClips = new ArrayList<>();
        List<ClipInfoAudio> localAudioClips = new ArrayList<>();
        List<ClipInfoVideo> localSecondaryVideoClips = new ArrayList<>();
        List<ClipInfoAudio> localSecondaryAudioClips = new ArrayList<>();
        List<ClipInfoPhoto> localImageClips = new ArrayList<>();

        long totalDuration = 0;


        List<CreationMoment> moments = new ArrayList<>();
        moments = melribex.getMoments();

        Dimension fDimension = melribex.getDimension();
        // One config built from the output size is shared by every photo and video clip of this
        // melribex.
        ClipInfoConfig config = new ClipInfoConfig(fDimension.outputWidth,fDimension.outputHeight);
        // One retriever is reused for all video moments and released on every exit path, including
        // the photo-resolution failure.
        MediaMetadataRetriever metaRet = new MediaMetadataRetriever();

        long clipStartOffset = 0;
        // clipStartOffset is shared by photos and videos, so all moments are laid end to end in
        // list order on one timeline.
        for (CreationMoment moment : moments) {
            if (moment.getMediaItem().isPhoto()) {
                Uri cachedUri;
                try {
                    // Failure to resolve a cached photo aborts the whole build with a
                    // RuntimeException and leaves the existing lists unchanged.
                    cachedUri = CreationMomentsCache.getInstance().resolveMediaUri(moment);
                } catch (IOException e) {
                    try {
                        metaRet.release();
                    } catch (IOException re) {
                        Log.w(tag, "Unable to release MediaMetadataRetriever", re);
                    }
                    throw new RuntimeException(e);
                }
                localImageClips.add(
                    new ClipInfoPhoto(cachedUri, clipStartOffset, moment.getDurationMillis()*microsPerMilli, moment.getCropRect(), moment.getUserRotation(), config,toOverlays(moment.getTexts()),moment.getMediaItem().getInvertXAxis())
                );
                // Each photo is matched by a silence clip of the same length, so the audio
                // timeline stays aligned with the visual one.
                localAudioClips.add(
                    new ClipInfoAudio(1,Uri.parse("asset:///audioSilence.m4a"),clipStartOffset,moment.getDurationMillis()*microsPerMilli,0,1f));

                // Example: a 2500 ms photo adds 2,500,000 us to the offset and to the total.
                clipStartOffset += moment.getDurationMillis()*microsPerMilli;
                totalDuration += moment.getDurationMillis()*microsPerMilli;
                continue;
            }

            if (moment.getMediaItem().isVideo()) {
                List<Clip> clips = moment.getMediaItem().getClips();

                // The moment's own sound plays at full volume only when mixing is enabled;
                // otherwise its audio clips are added at volume 0.
                float volume = 0;
                if (moment.getMixAudio()) volume = 1;

                boolean hasAudio = false;
                try {
                    metaRet.setDataSource(moment.getMediaItem().getSourceUri().getPath());
                    String hasAudioString = metaRet.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
                    // Any non-null value for the has-audio key counts as having audio; a source
                    // the retriever rejects is treated as silent.
                    hasAudio = (hasAudioString != null);
                } catch (IllegalArgumentException iae) {
                    Log.e(tag, "MediaMetadataRetriever IllegalArgumentException exception");
                    hasAudio = false;
                }

                // Run state is reset per moment, so a run never spans two moments.
                int clipDuration = 0;
                long startSeconds = 0;
                long endUs = 0;
                Clip firstInRun = null;

                for (int i = 0; i < clips.size(); ++i) {
                    Clip clip = clips.get(i);
                    if (firstInRun == null) {
                        startSeconds = clip.getStart();
                        clipDuration = 1;
                        firstInRun = clip;
                    } else {
                        ++clipDuration;
                    }

                    // Computed for every clip but used only when the run closes on this clip.
                    long durationUs = microsPerSecond * clipDuration;
                    endUs = microsPerSecond * startSeconds + durationUs;
                    // Time left in the media item after the run; when under one second it is
                    // added, so a run ending at 4 s in a 4600 ms item grows by 0.6 s.
                    long remainder = moment.getMediaItem().getDurationMillis() * microsPerMilli - endUs;

                    if (remainder < microsPerSecond) durationUs += remainder;

                    // a run of consecutive seconds ends here
                    if ((i == clips.size()-1) || (clips.get(i+1).getStart() - clip.getStart()) > 1) {

                        firstInRun = null;
                        long startUs = startSeconds * microsPerSecond;
                        // Same alternation as buildClipsFromUri: a run goes to the secondary lists
                        // with track 5 when the previous run went to the primary lists.
                        if ((rendererTrack != 0) && (!singleTrack)) {
                            localSecondaryVideoClips.add(
                                new ClipInfoVideo(
                                    rendererTrack,
                                    moment.getWorkingUri(),
                                    clipStartOffset,
                                    durationUs,
                                    moment.getCropRect(),
                                    startUs,
                                    moment.getUserRotation(),
                                    config,
                                    toOverlays(moment.getTexts()),
                                    moment.getMediaItem().getInvertXAxis()
                                )
                            );

                            // A source without audio is replaced by silence of the same span, so
                            // every video run has a matching audio clip.
                            if (hasAudio) {
                                localSecondaryAudioClips.add(
                                    new ClipInfoAudio(1, moment.getWorkingUri(), clipStartOffset, durationUs, startUs, volume)
                                );
                            } else {
                                localSecondaryAudioClips.add(
                                    new ClipInfoAudio(1, Uri.parse("asset:///audioSilence.m4a"), clipStartOffset, durationUs, startUs, volume)
                                );
                            }
                            rendererTrack = 0;
                        } else {
                            localVideoClips.add(
                                new ClipInfoVideo(
                                    rendererTrack,
                                    moment.getWorkingUri(),
                                    clipStartOffset,
                                    durationUs,
                                    moment.getCropRect(),
                                    startUs,
                                    moment.getUserRotation(),
                                    config,
                                    toOverlays(moment.getTexts()),
                                    moment.getMediaItem().getInvertXAxis()
                                )
                            );

                            if (hasAudio) {
                                localAudioClips.add(
                                    new ClipInfoAudio(1, moment.getWorkingUri(), clipStartOffset, durationUs, startUs, volume)
                                );
                            } else {
                                localAudioClips.add(
                                    new ClipInfoAudio(1, Uri.parse("asset:///audioSilence.m4a"), clipStartOffset, durationUs, startUs, volume)
                                );
                            }
                            rendererTrack = 5;
                        }

                        // Advances the shared timeline, so the next run or moment starts where
                        // this run ends.
                        clipStartOffset += durationUs;
                        totalDuration += durationUs;
                    }
                }
            }
        }
        // Checked only after the loop, so the retriever is released and no field changes when the
        // melribex reports no moments.
        if (!melribex.hasMoments()) {
            try {
                metaRet.release();
            } catch (IOException e) {
                Log.w(tag, "Unable to release MediaMetadataRetriever", e);
            }
            return false;
        }

        // Fields are replaced only here, after every moment has been built.
        this.totalDurationUs = totalDuration;

        videoClips = localVideoClips;
        audioClips = localAudioClips;
        secondVideoClips = localSecondaryVideoClips;
        secondAudioClips = localSecondaryAudioClips;
        photoClips = localImageClips;

        // Picks the first clip starting at 0, checking photos, then primary video, then secondary
        // video.
        if (!photoClips.isEmpty() && photoClips.get(0).startTime == 0) { this.firstClip = photoClips.get(0); }
        else if (!videoClips.isEmpty() && videoClips.get(0).startTime == 0) { this.firstClip = videoClips.get(0); }
        else if (!secondVideoClips.isEmpty() && secondVideoClips.get(0).startTime == 0) { this.firstClip = secondVideoClips.get(0); }
        else { this.firstClip = null; }

        // The soundtrack path and its offset, converted from milliseconds to microseconds, are
        // stored for the builder; without a soundtrack both are reset.
        if (melribex.hasAudio()) {
            audioPath = melribex.getAudioInfo().getFile().toString();
            this.audioOffsetUs = microsPerMilli*melribex.getAudioInfo().offset;
        } else {
            audioPath = null;
            this.audioOffsetUs = 0;
        }

        try {
            metaRet.release();
        } catch (IOException e) {
            Log.w(tag, "Unable to release MediaMetadataRetriever", e);
        }
        return true;
    }

}
