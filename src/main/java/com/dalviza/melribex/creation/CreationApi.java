package com.dalviza.melribex.creation;

import android.graphics.BitmapFactory;

import android.graphics.Bitmap;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.Surface;

import com.annimon.stream.Objects;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.DaoException;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMelribexDao;
import com.dalviza.melribex.api.creation.CreationMelribexUploadApi;
import com.dalviza.melribex.api.creation.MelribexRenderer;
import com.dalviza.melribex.api.creation.MelribexTranscoder;
import com.dalviza.melribex.api.creation.ObtainCredentialsFinishedAction;
import com.dalviza.melribex.api.creation.ObtainCredentialsFunc;
import com.dalviza.melribex.api.creation.ObtainCredentialsStartedAction;
import com.dalviza.melribex.api.creation.Playbook;
import com.dalviza.melribex.api.creation.SaveMelribexFinishedAction;
import com.dalviza.melribex.api.creation.SaveMelribexFunc;
import com.dalviza.melribex.api.creation.SaveMelribexStartedAction;
import com.dalviza.melribex.api.creation.UploadStartedAction;
import com.dalviza.melribex.api.creation.UploadToS3FinishedAction;
import com.dalviza.melribex.api.creation.UploadToS3Func;
import com.dalviza.melribex.api.creation.UploadToS3StartedAction;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.music.CheapSoundFile;
import com.dalviza.melribex.creation.finalize.UploadMetrics;
import com.dalviza.melribex.render.ClipInfo.ClipInfoPhoto;
import com.dalviza.melribex.render.ClipInfo.ClipInfoVideo;
import com.dalviza.melribex.render.FlipAudioEncoder;
import com.dalviza.melribex.render.FlipMuxer;
import com.dalviza.melribex.render.FlipTexturePool;
import com.dalviza.melribex.render.FlipVideoEncoder;
import com.dalviza.melribex.render.vortexGraph.AudioDecoderManager;
import com.dalviza.melribex.render.vortexGraph.AudioDecoderNode;
import com.dalviza.melribex.render.vortexGraph.AudioEncoderNode;
import com.dalviza.melribex.render.vortexGraph.AudioExtractorMessage;
import com.dalviza.melribex.render.vortexGraph.AudioExtractorNode;
import com.dalviza.melribex.render.vortexGraph.AudioMixerNode;
import com.dalviza.melribex.render.vortexGraph.AudioResamplerNode;
import com.dalviza.melribex.render.vortexGraph.ProgressNode;
import com.dalviza.melribex.render.vortexGraph.SurfaceTextureSynchronizer;
import com.dalviza.melribex.render.vortexGraph.VideoDecoderManager;
import com.dalviza.melribex.render.vortexGraph.VideoDecoderNode;
import com.dalviza.melribex.render.vortexGraph.VideoEncoderNode;
import com.dalviza.melribex.render.vortexGraph.VideoExtractorMessage;
import com.dalviza.melribex.render.vortexGraph.VideoExtractorNode;
import com.dalviza.melribex.render.vortexGraph.VideoRenderMessage;
import com.dalviza.melribex.render.vortexGraph.VideoRenderNode;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.melribex.vortexgraph.Engine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * The store of the melribexes being created: the drafts, the ones handed over to upload, and the
 * current one, which the creation screens edit. They live in the creation_melribex table (one
 * payload_obj JSON per row, see CreationMelribexDao). The current melribex is also kept in
 * currentMelribexRelay, which replays it, or null when there is none, to each new subscriber.
 * This class also renders a melribex to a video file and uploads that video.
 */
public class CreationApi {
    private static final String TAG = "FG/CreationApi";
    private static final String ROW_COLUMNS_WITH_PAYLOAD = "payload_obj is not null and payload_obj <> ''";
    private static CreationApi instance;

    public final CreationMelribexDao melribexDao;

    /**
     * The current melribex, or null. Every save of the current melribex through this class pushes
     * the saved object; removing it pushes null.
     */
    public final BehaviorRelay<CreationMelribex> currentMelribexRelay;

    /**
     * The server melribex each upload saved, by local creation id, until completeUpload hands it
     * on.
     */
    private final Map<String, Melribex> uploadedMelribexes = new ConcurrentHashMap<>();

    public static synchronized CreationApi getInstance() {
        if (instance == null) {
            instance = new CreationApi();
        }
        return instance;
    }

    /**
     * The current melribex is read from the table here, on the calling thread, so the relay holds
     * it (or null) from the start.
     */
    private CreationApi() {
        this.melribexDao = new CreationMelribexDao(MelribexApplication.getAppContext());
        this.currentMelribexRelay = BehaviorRelay.create(queryOne(
                "select * from creation_melribex where is_current = 1 and " + ROW_COLUMNS_WITH_PAYLOAD + " limit 1"));
    }

    // ---------------------------------------------------------------------------------------------
    // Reading

    /**
     * Loads the stored melribex with this id. A null id, or one that is not stored, gives a new,
     * empty melribex that is not saved yet.
     */
    @NonNull
    public final CreationMelribex loadMelribex(@Nullable String melribexId) {
        CreationMelribex melribex = melribexId == null ? null : queryMelribex(melribexId);
        return melribex != null ? melribex : new CreationMelribex();
    }

    /**
     * Emits the stored melribex with this id once, or null when there is none, then completes.
     */
    public final Observable<CreationMelribex> getMelribex(@NonNull final String melribexId) {
        Objects.requireNonNull(melribexId, "melribexId is required");
        return Observable.fromCallable(() -> queryMelribex(melribexId));
    }

    /**
     * Emits the stored melribex with this id, and again on every change of the table, as long as
     * the row exists.
     */
    public final Observable<CreationMelribex> observeMelribex(@NonNull final String melribexId) {
        return melribexDao.getMelribex(melribexId);
    }

    /**
     * Emits once, then completes: the drafts, which are the stored melribexes with moments that
     * were not handed over to upload, most recently changed first.
     */
    public final Observable<List<CreationMelribex>> observeDrafts() {
        return Observable.fromCallable(() -> {
            List<CreationMelribex> drafts = new ArrayList<>();
            for (CreationMelribex melribex : queryList(
                    "select * from creation_melribex where " + ROW_COLUMNS_WITH_PAYLOAD
                            + " and upload_failed = 0 and is_uploading = 0 and start_upload = 0 order by updated_ts desc")) {
                if (melribex.hasMoments()) {
                    drafts.add(melribex);
                }
            }
            return drafts;
        });
    }

    /**
     * Emits once, then completes: the melribexes handed over to upload (uploading, waiting to
     * start, or failed), most recently changed first.
     */
    public final Observable<List<CreationMelribex>> observeAllFlipagrams() {
        return melribexDao.getUploadingFlipagrams().first();
    }

    /**
     * Emits every stored melribex once, then completes.
     */
    public final Observable<List<CreationMelribex>> observeStoredFlipagrams() {
        return Observable.fromCallable(() -> queryList(
                "select * from creation_melribex where " + ROW_COLUMNS_WITH_PAYLOAD + " order by updated_ts desc"));
    }

    /**
     * Loads the audio of the melribex into a CheapSoundFile, paired with its AudioInfo. Completes
     * without emitting when the melribex has no audio, and fails when the audio can't be read.
     */
    public static Observable<Pair<AudioInfo, CheapSoundFile>> loadAudio(final CreationMelribex melribex) {
        return Observable.create(subscriber -> {
            if (melribex != null && melribex.hasAudio()) {
                try {
                    CheapSoundFile soundFile = CheapSoundFile.fromPath(melribex.getAudioInfo().getFile().getAbsolutePath());
                    subscriber.onNext(Pair.create(melribex.getAudioInfo(), soundFile));
                } catch (IOException e) {
                    subscriber.onError(e);
                    return;
                }
            }
            subscriber.onCompleted();
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Writing

    /**
     * A new, empty melribex, saved as the current one.
     *
     * @throws DaoException when it can't be saved.
     */
    @NonNull
    public final CreationMelribex createMelribex() {
        CreationMelribex melribex = new CreationMelribex();
        if (!saveAsCurrent(melribex)) {
            throw new DaoException("CreationMelribex couldn't be created");
        }
        return melribex;
    }

    /**
     * Saves the melribex and makes it the current one; every other stored melribex stops being
     * current.
     */
    public final boolean saveAsCurrent(@NonNull CreationMelribex melribex) {
        Objects.requireNonNull(melribex, "melribex is required");
        melribex.setCurrentMelribex(true);
        boolean saved = melribexDao.saveMelribex(melribex);
        if (saved) {
            currentMelribexRelay.call(melribex);
        }
        return saved;
    }

    /**
     * Saves the melribex as it is. If it is (or was) the current one, the relay is updated: with
     * the melribex while it stays current, with null once it is not.
     */
    public final boolean saveMelribex(@NonNull CreationMelribex melribex) {
        Objects.requireNonNull(melribex, "melribex is required");
        boolean saved = melribexDao.saveMelribex(melribex);
        if (saved) {
            publishChange(melribex);
        }
        return saved;
    }

    /**
     * Reads the stored melribex, passes it through update and stores the result (see
     * CreationMelribexDao.updateMelribex). Returns null when there is no such melribex. The relay
     * hears of it only while it is still stored: an action (a finished upload's) may remove it.
     */
    @SafeVarargs
    public final CreationMelribex updateMelribex(@NonNull String melribexId,
                                                 Func1<CreationMelribex, CreationMelribex> update,
                                                 Action1<CreationMelribex>... actions) {
        CreationMelribex updated = melribexDao.updateMelribex(melribexId, update, actions);
        if (updated != null && queryMelribex(melribexId) != null) {
            publishChange(updated);
        }
        return updated;
    }

    /**
     * Makes the stored melribex with this id the current one and publishes it.
     */
    public final boolean setCurrentMelribex(@NonNull String melribexId) {
        boolean made = melribexDao.makeCurrent(melribexId);
        if (made) {
            currentMelribexRelay.call(queryMelribex(melribexId));
        }
        return made;
    }

    /**
     * Deletes the stored melribex; when it was the current one, the relay gets null. Its files
     * are left to the caller.
     *
     * @return true if a row was deleted.
     */
    public final boolean removeMelribex(@NonNull String melribexId) {
        Objects.requireNonNull(melribexId, "melribexId is required");
        int deleted = melribexDao.briteDatabase.delete("creation_melribex", "melribex_id=?", melribexId);
        CreationMelribex current = currentMelribexRelay.getValue();
        if (current != null && melribexId.equals(current.getId())) {
            currentMelribexRelay.call(null);
        }
        return deleted > 0;
    }

    private void publishChange(CreationMelribex melribex) {
        CreationMelribex current = currentMelribexRelay.getValue();
        if (melribex.isCurrentMelribex()) {
            currentMelribexRelay.call(melribex);
        } else if (current != null && Strings.equalsNullSafe(current.getId(), melribex.getId())) {
            currentMelribexRelay.call(null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Rendering

    /**
     * Renders the first melribex that arrives into the video file at outputPath, then stores the
     * file as the melribex's video render and emits the saved melribex. Progress (0..1) goes to
     * progressAction. The render runs on the given scheduler; it can be stopped with
     * MelribexRenderer.getCurrent().cancel() or by unsubscribing.
     *
     * @param showWatermark draws the watermark over the video.
     * @param username      the name written with the watermark, or null.
     */
    public final Observable.Transformer<CreationMelribex, CreationMelribex> renderMelribexObservable(
            final Action1<Float> progressAction, final Scheduler scheduler, final String outputPath,
            final boolean showWatermark, @Nullable final String username) {
        return observable -> observable.first().flatMap(melribex -> Observable.<CreationMelribex>create(subscriber -> {
            final File outputFile = new File(outputPath);
            final MelribexRenderer renderer = MelribexRenderer.create(melribex, outputFile, new MelribexRenderer.Listener() {
                @Override
                public void onProgress(long value, long max) {
                    if (max > 0 && progressAction != null) {
                        progressAction.call(Math.min(1f, (float) value / max));
                    }
                }

                @Override
                public void onComplete(File output) {
                }

                @Override
                public void onError(Exception exception) {
                    Log.e(TAG, "render error", exception);
                }
            }, "render_" + melribex.getId(), 30, 6000000, true, melribex.hasAudio() ? melribex.getAudioInfo().getFile().getAbsolutePath() : null);
            subscriber.add(Subscriptions.create(renderer::cancel));
            try {
                renderVideo(renderer, showWatermark, username);
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                melribex.setVideoRender(outputFile);
                if (!saveMelribex(melribex)) {
                    throw new DaoException("Unable to save melribex");
                }
                subscriber.onNext(melribex);
                subscriber.onCompleted();
            } catch (Throwable t) {
                subscriber.onError(t);
            }
        }).subscribeOn(scheduler));
    }

    /**
     * Builds the vortexGraph for the melribex of the renderer and blocks until the video is
     * written. Video clips alternate between two decode chains (tracks A and B), photos go to the
     * render node directly, and the clips' audio is mixed with the music track.
     */
    private void renderVideo(MelribexRenderer renderer, boolean showWatermark, String username) throws Exception {
        final CreationMelribex melribex = renderer.melribex;
        final Engine engine = renderer.engine;
        final Playbook playbook = new Playbook(melribex);
        final int width = renderer.outputWidth;
        final int height = renderer.outputHeight;

        final AtomicReference<Surface> codecSurfaceRef = new AtomicReference<>();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        final FlipMuxer muxer = new FlipMuxer(renderer.outputFile.getAbsolutePath());
        final FlipVideoEncoder videoEncoder = new FlipVideoEncoder(renderer.bitRate);
        final FlipAudioEncoder audioEncoder = new FlipAudioEncoder();
        final VideoDecoderManager decoderA = new VideoDecoderManager();
        final VideoDecoderManager decoderB = new VideoDecoderManager();
        final AudioDecoderManager clipAudioDecoder = new AudioDecoderManager();
        final AudioDecoderManager musicDecoder = new AudioDecoderManager();
        final SurfaceTextureSynchronizer syncA = new SurfaceTextureSynchronizer(width, height);
        final SurfaceTextureSynchronizer syncB = new SurfaceTextureSynchronizer(width, height);
        final FlipTexturePool texturePool = new FlipTexturePool();
        final boolean hasMusic = renderer.audioEnabled && playbook.audioTrack != null;

        try {
            videoEncoder.configureEncoder(codecSurfaceRef, width, height);
            videoEncoder.muxer = muxer;
            audioEncoder.muxer = muxer;

            // Queue ids: extractor inputs are unbounded so every clip can be offered up front.
            engine.addUnboundedQueue(0)      // track A extractor
                  .addUnboundedQueue(1)      // track B extractor
                  .addUnboundedQueue(2)      // clip audio extractor
                  .addUnboundedQueue(3)      // music extractor
                  .addBoundedQueue(4, 10)    // track A decoder
                  .addBoundedQueue(5, 10)    // track B decoder
                  .addBoundedQueue(6, 2)     // render node, from track A
                  .addBoundedQueue(7, 2)     // render node, from track B
                  .addUnboundedQueue(8)      // render node, photos
                  .addBoundedQueue(9, 10)    // render node, audio levels
                  .addBoundedQueue(10, 2)    // video encoder
                  .addBoundedQueue(11, 3)    // progress
                  .addBoundedQueue(12, 2)    // progress output
                  .addBoundedQueue(13, 1)    // clip audio decoder
                  .addBoundedQueue(14, 5)    // clip audio resampler
                  .addBoundedQueue(15, 10)   // mixer, clips
                  .addBoundedQueue(16, 1)    // music decoder
                  .addBoundedQueue(17, 5)    // music resampler
                  .addBoundedQueue(18, 10)   // mixer, music
                  .addBoundedQueue(19, 5)    // audio encoder
                  .addErrorListener((tag, throwable, fatal) -> {
                      Log.e(TAG, "render graph error " + tag, throwable);
                      if (fatal) {
                          failure.compareAndSet(null, throwable);
                      }
                  })
                  .addNode(new VideoExtractorNode(0, syncA, decoderA, 4))
                  .addNode(new VideoDecoderNode(4, syncA, decoderA, 6))
                  .addNode(new VideoExtractorNode(1, syncB, decoderB, 5))
                  .addNode(new VideoDecoderNode(5, syncB, decoderB, 7))
                  .addNode(new VideoRenderNode(6, 7, 8, 9, playbook, width, height, syncA, syncB,
                          codecSurfaceRef.get(), showWatermark, username, new float[] {0f, 0f, 0f, 1f},
                          texturePool, null, -1, 10,
                          melribex.getBasicFilterInfo(), melribex.getVibeFilterInfo(), melribex.getBeatBrushes()))
                  .addNode(new VideoEncoderNode(10, videoEncoder, 11))
                  .addNode(new ProgressNode(11, playbook.totalDuration, renderer.listener::onProgress, 12))
                  .addNode(new AudioExtractorNode(2, clipAudioDecoder, 13))
                  .addNode(new AudioDecoderNode(13, clipAudioDecoder, 14))
                  .addNode(new AudioResamplerNode(14, 15));
            if (hasMusic) {
                engine.addNode(new AudioExtractorNode(3, musicDecoder, 16))
                      .addNode(new AudioDecoderNode(16, musicDecoder, 17))
                      .addNode(new AudioResamplerNode(17, 18));
            }
            engine.addNode(new AudioMixerNode(15, hasMusic ? 18 : -1, playbook, audioEncoder, 9, 19))
                  .addNode(new AudioEncoderNode(19, audioEncoder, 11));

            if (!renderer.transition(MelribexRenderer.State.CREATED, MelribexRenderer.State.CANCELABLE)) {
                // Cancelled before the graph started.
                throw new IllegalStateException("Render of " + melribex.getId() + " was canceled");
            }
            engine.start();

            for (Playbook.Instruction instruction : playbook.instructions) {
                switch (instruction.track) {
                    case VIDEO_A:
                        engine.offerToQueue(0, new VideoExtractorMessage(0, (ClipInfoVideo) instruction.clip));
                        break;
                    case VIDEO_B:
                        engine.offerToQueue(1, new VideoExtractorMessage(0, (ClipInfoVideo) instruction.clip));
                        break;
                    case PHOTO:
                        ClipInfoPhoto photo = (ClipInfoPhoto) instruction.clip;
                        Bitmap bitmap = BitmapFactory.decodeFile(photo.uri.getPath());
                        if (bitmap == null) {
                            throw new IOException("Couldn't read photo " + photo.uri);
                        }
                        photo.textureId = texturePool.loadTexture(bitmap);
                        bitmap.recycle();
                        engine.offerToQueue(8, new VideoRenderMessage(photo));
                        break;
                    default:
                        break;
                }
                engine.offerToQueue(2, new AudioExtractorMessage(0, instruction.audio));
            }
            engine.offerToQueue(0, new VideoExtractorMessage(1, null));
            engine.offerToQueue(1, new VideoExtractorMessage(1, null));
            engine.offerToQueue(2, new AudioExtractorMessage(1, null));
            if (hasMusic) {
                engine.offerToQueue(3, new AudioExtractorMessage(0, playbook.audioTrack));
                engine.offerToQueue(3, new AudioExtractorMessage(1, null));
            }

            // The progress node passes on one item per finished encoder: video, then audio.
            engine.pollMany(12, 2);
            muxer.releaseMuxer();

            if (!renderer.transition(MelribexRenderer.State.CANCELABLE, MelribexRenderer.State.FINALIZING)) {
                throw new IllegalStateException("Render of " + melribex.getId() + " was canceled");
            }
            if (failure.get() != null) {
                throw new IllegalStateException("Render of " + melribex.getId() + " failed", failure.get());
            }
            renderer.listener.onComplete(renderer.outputFile);
        } catch (Exception e) {
            renderer.listener.onError(e);
            throw e;
        } finally {
            if (!engine.stopped.get()) {
                engine.stop();
            }
            releaseQuietly(muxer::releaseMuxer);
            releaseQuietly(decoderA::releaseDecoder);
            releaseQuietly(decoderB::releaseDecoder);
            releaseQuietly(clipAudioDecoder::release);
            releaseQuietly(musicDecoder::release);
            releaseQuietly(videoEncoder::release);
            releaseQuietly(audioEncoder::release);
            releaseQuietly(texturePool::deleteTextures);
            releaseQuietly(() -> {
                Surface surface = codecSurfaceRef.get();
                if (surface != null) {
                    surface.release();
                }
            });
            renderer.transition(MelribexRenderer.State.FINALIZING, MelribexRenderer.State.DESTROYED);
            MelribexRenderer.current.compareAndSet(renderer, null);
        }
    }

    private interface Release {
        void run() throws Exception;
    }

    private static void releaseQuietly(Release release) {
        try {
            release.run();
        } catch (Exception e) {
            Log.w(TAG, "release failed", e);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Transcoding

    /**
     * Transcodes a video the device can't decode into outputFile (720 on the shorter side, audio
     * kept), reporting progress (0..1) to progressAction, then emits outputFile. Unsubscribing
     * cancels the transcode.
     */
    final void transcode(File sourceFile, File outputFile, Action1<Float> progressAction, Subscriber<? super File> subscriber) {
        final MelribexTranscoder transcoder = new MelribexTranscoder();
        subscriber.add(Subscriptions.create(transcoder::cancel));
        final AtomicBoolean failed = new AtomicBoolean(false);
        transcoder.transcode(sourceFile, outputFile, false, null, true, null, 0, 0,
                new float[] {1.0F, 1.0F, 1.0F, 1.0F}, 1.0F, new MelribexTranscoder.Listener() {
                    @Override
                    public void onProgress(long currentProgress, long totalDuration) {
                        if (totalDuration > 0 && progressAction != null) {
                            progressAction.call(Math.min(1f, (float) currentProgress / totalDuration));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (failed.compareAndSet(false, true)) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onSuccess(File fgVideo) {
                        if (!failed.get()) {
                            subscriber.onNext(fgVideo);
                            subscriber.onCompleted();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Canceled: nothing more is emitted.
                    }
                }, false);
    }

    // ---------------------------------------------------------------------------------------------
    // Uploading

    /**
     * Made for each upload, so that it uses the API services of the current environment (they are
     * rebuilt when the platform URL changes).
     */
    private CreationMelribexUploadApi getUploadApi() {
        return new CreationMelribexUploadApi();
    }

    /**
     * Uploads the rendered video of each melribex and saves the melribex on the server: upload
     * credentials, the S3 upload (progress 0..1 to progressAction, on progressScheduler), then the
     * create or update call. The server id is stored as the local melribex's cloud id, and the
     * local melribex is emitted.
     */
    @SuppressWarnings("unchecked")
    public final Observable.Transformer<CreationMelribex, CreationMelribex> upload(final Action1<Float> progressAction, final Scheduler progressScheduler) {
        return observable -> observable.flatMap(melribex -> {
            final CreationMelribexUploadApi api = getUploadApi();
            final UploadMetrics metrics = UploadMetrics.create(melribex);
            final Action2<Long, Long> progress = (sent, total) -> {
                if (progressAction != null && total != null && total > 0) {
                    progressAction.call(Math.min(1f, (float) sent / total));
                }
            };
            Observable<Object> steps = Observable.<Object>just(melribex)
                    .doOnNext(UploadStartedAction.create(metrics))
                    .doOnNext(ObtainCredentialsStartedAction.create(metrics))
                    .flatMap(ObtainCredentialsFunc.create(api, melribex))
                    .doOnNext(ObtainCredentialsFinishedAction.create(metrics))
                    .doOnNext(UploadToS3StartedAction.create(metrics))
                    .flatMap(UploadToS3Func.create(api, melribex, progress, progressScheduler))
                    .last()
                    .doOnNext(UploadToS3FinishedAction.create(metrics))
                    .doOnNext(SaveMelribexStartedAction.create(metrics))
                    .flatMap(SaveMelribexFunc.create(api, melribex.getStatus(), melribex))
                    .doOnNext(SaveMelribexFinishedAction.create(metrics));
            return steps
                    .map(saved -> {
                        Melribex cloudMelribex = (Melribex) saved;
                        uploadedMelribexes.put(melribex.getId(), cloudMelribex);
                        melribex.setCloudId(cloudMelribex.getId());
                        return melribex;
                    })
                    .doOnError(e -> metrics.transitionTo(UploadMetrics.Step.OnError));
        });
    }

    /**
     * Ends the upload of each melribex: its upload flags are cleared (a failed one stays marked as
     * failed when success is false) and the server melribex saved by upload is emitted in its
     * place.
     */
    public final Observable.Transformer<CreationMelribex, Melribex> completeUpload(final boolean success) {
        return observable -> observable.map(melribex -> {
            updateMelribex(melribex.getId(), stored -> {
                stored.setUploading(false);
                stored.setStartUpload(false);
                stored.setUploadFailed(!success);
                if (melribex.getCloudId() != null) {
                    stored.setCloudId(melribex.getCloudId());
                }
                return stored;
            });
            UploadMetrics.reset();
            Melribex cloudMelribex = uploadedMelribexes.remove(melribex.getId());
            if (cloudMelribex == null) {
                throw new IllegalStateException("Melribex " + melribex.getId() + " was not uploaded");
            }
            return cloudMelribex;
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Queries

    @Nullable
    private CreationMelribex queryMelribex(String melribexId) {
        return queryOne("select * from creation_melribex where melribex_id = ? and " + ROW_COLUMNS_WITH_PAYLOAD, melribexId);
    }

    @Nullable
    private CreationMelribex queryOne(String sql, String... args) {
        List<CreationMelribex> list = queryList(sql, args);
        return list.isEmpty() ? null : list.get(0);
    }

    private List<CreationMelribex> queryList(String sql, String... args) {
        List<CreationMelribex> list = new ArrayList<>();
        Cursor cursor = melribexDao.briteDatabase.query(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(CreationMelribexDao.melribexMapper.call(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
