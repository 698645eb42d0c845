/*
 * Builds the player's track renderers from clip lists and audio paths, then hands them to the
 * player together with one shared bandwidth meter. Each build fills a fresh nine-slot array: the
 * main video and audio pair at 0 and 1, the image renderer at 2, the background pair at 5 and 6,
 * and extra or template audio at the player's lastTrackIndex and metadataTrackIndex.
 * setOverlayRenderer and setAudioUri only store values, so they must be called before the build
 * that should use them. The EGL context used for photo rendering is captured once, at
 * construction.
 */
package com.dalviza.melribex.creation.renderer;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dalviza.melribex.api.creation.OpenGLApi;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer.extractor.ts.AdtsExtractor;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoAudio;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoPhoto;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.google.android.exoplayer.melribex.ClipInfo.OverlayRenderer;
import com.dalviza.melribex.render.FlipAudioMixer;
import com.google.android.exoplayer.melribex.FlipAudioTrackRenderer;
import com.google.android.exoplayer.melribex.FlipImageTrackRenderer;
import com.google.android.exoplayer.melribex.FlipTrackRenderer;
import com.google.android.exoplayer.melribex.FlipVideoTrackRenderer;
import com.google.android.exoplayer.melribex.Logging;
import com.google.android.exoplayer.melribex.extractor.FlipExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLContext;

public class MelribexRendererBuilder implements ExoPlayerRenderer.RendererBuilder {

    private final Context context;
    private final String userAgent;
    private FlipAudioMixer audioMixer = null;
    /**
     * Set through setAudioUri; when non-null, buildRenderersWithPhotos adds a whole-timeline audio
     * renderer at the player's lastTrackIndex.
     */
    private String audioPath = null;
    /**
     * Handed to the image renderer, which draws photos with it.
     */
    private EGLContext eglContext;
    /**
     * Null until setOverlayRenderer is called; buildRenderersWithPhotos gives it to every video
     * and image renderer it builds.
     */
    private OverlayRenderer overlayRenderer;

    public MelribexRendererBuilder(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
        // Holds whatever reference getEglContext returns now; a context set in OpenGLApi later is
        // not picked up by this builder.
        this.eglContext = OpenGLApi.getEglContext();
    }

    /**
     * Every group of renderers here is optional: a group is built only when its list is non-empty
     * or its path non-null, and unfilled slots stay null in the array passed to setRenderers.
     */
    @Override
    public final void buildRenderersWithPhotos(ExoPlayerRenderer player,
                           List<ClipInfoVideo> clipInfos,
                           List<ClipInfoAudio> audioClipInfos,
                           List<ClipInfoVideo> backgroundClipInfos,
                           List<ClipInfoAudio> backgroundAudioClipInfos,
                           List<ClipInfoPhoto> photoClipInfos,
                           String templateAudioPath,
                           long audioFocus,
                           long overallDuration,
                           FlipTrackRenderer.Listener listener)
    {
        // Routes Logging exceptions and messages to Crashlytics; the listener is set anew on every
        // build.
        Logging.setListener(new Logging.Listener() {
            @Override
            public final void onException(Exception e) {
                Crashlytics.logException(e);
            }

            @Override
            public final void onMessage(String s) {
                Crashlytics.log(s);
            }
        });

        // One meter per build, shared by every data source below and then passed to
        // player.setRenderers.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.handler, null);

        // Slots that no branch below assigns stay null; ExoPlayerRenderer.lastTrackIndex and
        // metadataTrackIndex must lie in 0 to 8, or the stores into them throw
        // ArrayIndexOutOfBoundsException.
        TrackRenderer[] renderers = new TrackRenderer[9];

        // Only the first clip's URI opens the extractor source; the whole list and overallDuration
        // go to the renderer.
        if (clipInfos != null && !clipInfos.isEmpty()) {

            FlipExtractorSampleSource sampleSource1 = new FlipExtractorSampleSource(
                    clipInfos.get(0).uri,
                    new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                    new DefaultAllocator(),
                    new Mp4Extractor());

            // Precondition: whenever clipInfos has entries, audioClipInfos must be non-null and
            // non-empty, since its first URI is read with no check; the main audio gets a source
            // of its own, apart from the video's.
            FlipExtractorSampleSource audioSource = new FlipExtractorSampleSource(
                    audioClipInfos.get(0).uri,
                    new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                    new DefaultAllocator(),
                    new Mp4Extractor());

            FlipVideoTrackRenderer videoTrackRenderer =
                    new FlipVideoTrackRenderer(context,
                                               sampleSource1,
                                               player.handler,
                                               player,
                                               clipInfos,
                                               overallDuration);
            videoTrackRenderer.setOverlayRenderer(overlayRenderer);
            videoTrackRenderer.setListener(listener);

            FlipAudioTrackRenderer audioRenderer
                    = new FlipAudioTrackRenderer          (context,
                                                           audioSource,
                                                           player.handler,
                                                           audioClipInfos,
                                                           0);
            renderers[0] = videoTrackRenderer;
            renderers[1] = audioRenderer;
        }

        if (backgroundClipInfos != null && !backgroundClipInfos.isEmpty()) {

            FlipExtractorSampleSource sampleSource1 = new FlipExtractorSampleSource(
                    backgroundClipInfos.get(0).uri,
                    new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                    new DefaultAllocator(),
                    new Mp4Extractor());

            FlipVideoTrackRenderer videoTrackRenderer =
                    new FlipVideoTrackRenderer(context,
                                               sampleSource1,
                                               player.handler,
                                               player,
                                               backgroundClipInfos,
                                               overallDuration);
            videoTrackRenderer.setOverlayRenderer(overlayRenderer);
            videoTrackRenderer.setListener(listener);

            // Unlike the main pair, the background audio is built on the same sample source as the
            // background video.
            FlipAudioTrackRenderer audioRenderer
                    = new FlipAudioTrackRenderer          (context,
                                                           sampleSource1,
                                                           player.handler,
                                                           backgroundAudioClipInfos,
                                                           0);
            renderers[5] = videoTrackRenderer;
            renderers[6] = audioRenderer;
        }

        if (photoClipInfos != null && !photoClipInfos.isEmpty()) {
            // Photos need no sample source and get no paired audio renderer; they are drawn with
            // the EGL context captured at construction.
            FlipImageTrackRenderer videoRenderer
                    = new FlipImageTrackRenderer          (photoClipInfos,
                                                           overallDuration,
                                                           eglContext);
            videoRenderer.setListener(listener);
            videoRenderer.setOverlayRenderer(overlayRenderer);
            renderers[2] = videoRenderer;
        }

        if (this.audioPath != null) {
            // The list always holds exactly the one entry added below, so the isEmpty check that
            // follows always passes.
            List<ClipInfoAudio> audioClipInfos1 = new ArrayList<>();

            ClipInfoAudio audioClipInfo = new ClipInfoAudio(ExoPlayerRenderer.lastTrackIndex,
                                                            Uri.parse(audioPath),
                                                            0L,
                                                            overallDuration,
                                                            0L,
                                                            1.0F);

            audioClipInfos1.add(audioClipInfo);

            if (!audioClipInfos1.isEmpty()) {
                // The extra audio is always parsed as MP4, whatever its file extension, unlike the
                // template audio below.
                Extractor extractor = new Mp4Extractor();

                FlipExtractorSampleSource audioSampleSource
                        = new FlipExtractorSampleSource          (Uri.parse(audioPath),
                                                                  new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                                                                  new DefaultAllocator(),
                                                                  extractor);

                FlipAudioTrackRenderer audioRenderer
                        = new FlipAudioTrackRenderer          (context,
                                                               audioSampleSource,
                                                               player.handler,
                                                               audioClipInfos1,
                                                               0);
                renderers[ExoPlayerRenderer.lastTrackIndex] = audioRenderer;
            }
        }

        if (templateAudioPath != null) {
            List<ClipInfoAudio> audioClipInfos1 = new ArrayList<>();

            // Unlike the extra audio, this entry carries audioFocus.
            ClipInfoAudio audioClipInfo = new ClipInfoAudio(ExoPlayerRenderer.metadataTrackIndex,
                                                            Uri.parse(templateAudioPath),
                                                            0L,
                                                            overallDuration,
                                                            audioFocus,
                                                            1.0F);

            audioClipInfos1.add(audioClipInfo);

            if (!audioClipInfos1.isEmpty()) {
                // The extractor is chosen from the file extension; unsupported formats leave it null.
                Extractor extractor = null;
                // Locale.US keeps the lowercasing independent of the device language, e.g.
                // "Theme.M4A" becomes "theme.m4a" and gets Mp4Extractor even under a Turkish
                // locale, where "I" would not lower to "i"; ".aac" files get AdtsExtractor and
                // ".mp3" files Mp3Extractor.
                if (templateAudioPath.toLowerCase(Locale.US).endsWith(".aac")) {
                    extractor = new AdtsExtractor();
                } else if (templateAudioPath.toLowerCase(Locale.US).endsWith(".mp3")) {
                    extractor = new Mp3Extractor();
                } else if (templateAudioPath.toLowerCase(Locale.US).endsWith(".m4a") ||
                        templateAudioPath.toLowerCase(Locale.US).endsWith(".mp4")) {
                    extractor = new Mp4Extractor();
                } else {
                    Log.e("FGRendererBuilder", "This format is not supported");
                }

                FlipExtractorSampleSource audioSampleSource = new FlipExtractorSampleSource(
                        Uri.parse(templateAudioPath),
                        new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                        new DefaultAllocator(),
                        extractor);
                FlipAudioTrackRenderer audioRenderer = new FlipAudioTrackRenderer(
                        context,
                        audioSampleSource,
                        player.handler,
                        audioClipInfos1,
                        1);
                // Of all the audio renderers built here, only this one receives the listener.
                audioRenderer.setListener(listener);

                renderers[ExoPlayerRenderer.metadataTrackIndex] = audioRenderer;
            }
        }

        // The array goes over with its null slots intact, together with the meter every source was
        // given.
        player.setRenderers(renderers,bandwidthMeter);
    }

    /**
     * Unlike buildRenderersWithPhotos, both video pairs and the template audio are built on every
     * call, and no overlay renderer or Logging listener is set; clipInfos must hold at least one
     * clip and templateAudioPath is parsed with no null check.
     */
    @Override
    public final void buildRenderers(ExoPlayerRenderer player,
                    List<ClipInfoVideo> clipInfos,
                    List<ClipInfoAudio> audioClipInfos,
                    List<ClipInfoVideo> backgroundClipInfos,
                    List<ClipInfoAudio> backgroundAudioClipInfos,
                    String templateAudioPath,
                    long overallDuration,
                    FlipTrackRenderer.Listener listener) {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(player.handler, null);

        TrackRenderer[] renderers = new TrackRenderer[9];
        FlipExtractorSampleSource sampleSource1 = new FlipExtractorSampleSource(
            clipInfos.get(0).uri,
            new DefaultUriDataSource(context, bandwidthMeter, userAgent),
            new DefaultAllocator(),
            new Mp4Extractor());

        FlipVideoTrackRenderer videoTrackRenderer
                = new FlipVideoTrackRenderer(context,
                sampleSource1,
                player.handler,
                player,
                clipInfos,
                overallDuration);
        videoTrackRenderer.setListener(listener);
        // As in the background pair of buildRenderersWithPhotos, this audio renderer shares the video's
        // source.
        FlipAudioTrackRenderer audioRenderer
                = new FlipAudioTrackRenderer(context,
                sampleSource1,
                player.handler,
                audioClipInfos,
                0);
        renderers[0] = videoTrackRenderer;
        renderers[1] = audioRenderer;

        // The background pair reads the first background clip's URI through a second source, or
        // the main clip's URI when backgroundClipInfos is null or empty.
        FlipExtractorSampleSource sampleSource2 = new FlipExtractorSampleSource(
            (backgroundClipInfos != null && !backgroundClipInfos.isEmpty()
                    ? backgroundClipInfos : clipInfos).get(0).uri,
            new DefaultUriDataSource(context, bandwidthMeter, userAgent),
            new DefaultAllocator(),
            new Mp4Extractor());

        // The renderer is given backgroundClipInfos as passed even when the source fell back to
        // the main clip, e.g. an empty background list yields a source on clipInfos.get(0).uri and
        // a renderer with that empty list.
        FlipVideoTrackRenderer videoTrackRenderer2
                = new FlipVideoTrackRenderer(context,
                sampleSource2,
                player.handler,
                player,
                backgroundClipInfos,
                overallDuration);
        videoTrackRenderer2.setListener(listener);
        FlipAudioTrackRenderer audioRenderer2
                = new FlipAudioTrackRenderer(context,
                sampleSource2,
                player.handler,
                backgroundAudioClipInfos,
                0);
        renderers[5] = videoTrackRenderer2;
        renderers[6] = audioRenderer2;

        {
            List<ClipInfoAudio> audioClipInfos1 = new ArrayList<>();

            // Here the template audio goes to lastTrackIndex, not to metadataTrackIndex as in
            // buildRenderersWithPhotos. It is always read through Mp4Extractor and without audioFocus.
            ClipInfoAudio audioClipInfo = new ClipInfoAudio(ExoPlayerRenderer.lastTrackIndex,
                                                            Uri.parse(templateAudioPath),
                                                            0L,
                                                            overallDuration,
                                                            0L,
                                                            1.0F);

            audioClipInfos1.add(audioClipInfo);

            if (!audioClipInfos1.isEmpty()) {
                Extractor extractor = new Mp4Extractor();

                FlipExtractorSampleSource audioSampleSource
                        = new FlipExtractorSampleSource(Uri.parse(templateAudioPath),
                                                        new DefaultUriDataSource(context, bandwidthMeter, userAgent),
                                                        new DefaultAllocator(),
                                                        extractor);

                // No listener is attached, unlike the template renderer in
                // buildRenderersWithPhotos.
                FlipAudioTrackRenderer audioRenderer3
                        = new FlipAudioTrackRenderer(context,
                                                     audioSampleSource,
                                                     player.handler,
                                                     audioClipInfos1,
                                                     0);
                renderers[ExoPlayerRenderer.lastTrackIndex] = audioRenderer3;
            }
        }
        player.setRenderers(renderers,bandwidthMeter);
    }

    /**
     * Renderers that are already built keep the overlay they were given; only later
     * buildRenderersWithPhotos calls use the new one.
     */
    @Override
    public final void setOverlayRenderer(OverlayRenderer render)
    {
        this.overlayRenderer = render;
    }

    /**
     * A null uri leaves out the extra audio track on the next buildRenderersWithPhotos. buildRenderers
     * never reads it.
     */
    @Override
    public final void setAudioUri(String uri)
    {
        this.audioPath = uri;
    }
}
