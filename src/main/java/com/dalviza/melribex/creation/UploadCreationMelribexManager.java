/*
 * Coordinates uploads of locally created melribexes one at a time and reports each upload's state
 * and progress to observers. A singleton keeps one CreationFlipUploadContext per creation id.
 * beginUpload marks the stored creation as wanting upload, then claims the shared uploadActive
 * flag on a single-thread executor before starting UploadService. trackFinalization registers a
 * FinalizationTracker that turns service events into progress, completion or fatal state and
 * releases the flag. On success it also files the result into feeds, deletes the local creation
 * and restarts creations still flagged to start. On construction, creations left uploading or
 * failed are restored as contexts.
 */
package com.dalviza.melribex.creation;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.MelribexApi;
import com.dalviza.melribex.api.melribex.MelribexFeedDao;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.creation.finalize.FinalizationTracker;
import com.dalviza.melribex.creation.finalize.UploadService;
import com.dalviza.melribex.home.OrphanState;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.RenderBlockedEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.Toasts;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;
import rx.internal.operators.OperatorOnBackpressureBuffer;

public class UploadCreationMelribexManager {

    /**
     * Keyed by creation id until an upload finishes, then by the uploaded melribex's id.
     */
    public Map<String, OrphanState> orphanStates = new HashMap<>();
    /**
     * Gate that lets only one upload run at a time. It is set by compareAndSet when an upload
     * starts and cleared when it finishes, fails or is cancelled for lack of network. Creations
     * requested while it is set keep their stored startUpload flag and are picked up after the
     * running upload completes.
     */
    public AtomicBoolean uploadActive = new AtomicBoolean(false);
    /**
     * Fires once, with null, after the constructor has restored contexts for creations that were
     * uploading or failed.
     */
    public PublishRelay<Void> pendingLoaded = PublishRelay.create();
    /**
     * Emits a creation id after a successful upload, once its context has been dropped and just
     * before the local creation is deleted.
     */
    public PublishRelay<String> flipRemoved = PublishRelay.create();
    /**
     * Contexts are keyed by creation id. Entries are added by the constructor and beginUpload and
     * removed only after a successful upload, so failed and cancelled contexts stay available for
     * a retry.
     */
    Map<String, CreationFlipUploadContext> uploadContexts = Collections.synchronizedMap(new HashMap<>());
    /**
     * A single thread, so the claim-and-start steps of separate beginUpload calls run one after
     * another rather than concurrently.
     */
    Executor executor = Executors.newSingleThreadExecutor();
    private static UploadCreationMelribexManager instance;
    /**
     * Non-null while one upload's finalization events are being followed. trackFinalization does
     * nothing while it is set, and stopFinalizationTracking clears it.
     */
    private FinalizationTracker finalizationTracker;

    /**
     * Private, so getInstance is the only way in. Reads the stored creations once and rebuilds
     * contexts: an item still marked uploading becomes INIT and its tracking resumes, while an
     * item marked failed becomes FATAL. Items in neither state get no context.
     */
    private UploadCreationMelribexManager() {
        CreationApi.getInstance()
                .observeAllFlipagrams()
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<CreationMelribex> creationFlipagrams) -> {
                    new StringBuilder("Has pending flips ").append(creationFlipagrams.size());
                    for (CreationMelribex melribex : creationFlipagrams) {
                        if (melribex.isUploadFailed() || melribex.isUploading()) {
                            CreationFlipUploadContext newContext = new CreationFlipUploadContext();
                            newContext.melribexId = melribex.getId();
                            uploadContexts.put(melribex.getId(), newContext);
                            if (melribex.isUploading()) {
                                newContext.state.call(CreationFlipUploadContext.UPLOAD_INIT);
                                // Only the first uploading item to reach here gets a tracker,
                                // since trackFinalization ignores calls while one is registered.
                                trackFinalization(newContext);
                            } else {
                                newContext.state.call(CreationFlipUploadContext.UPLOAD_FATAL);
                            }
                        }
                    }
                    // Fires after the loop, so listeners can already read the restored contexts
                    // through getUploadContext.
                    pendingLoaded.call(null);
                });
    }

    //region Singleton accessor
    public synchronized static UploadCreationMelribexManager getInstance() {
        if (instance == null) {
            instance = new UploadCreationMelribexManager();
        }
        return instance;
    }
    //endregion

    //region Contexts for flipagrams in the process of uploading
    public final CreationFlipUploadContext getUploadContext(String id) {
        // Null when no upload was begun or restored for this id, or after its upload succeeded and
        // the context was removed.
        CreationFlipUploadContext flipUploadContext = uploadContexts.get(id);

        return flipUploadContext;
    }
    //endregion

    public final boolean hasOrphanState(String id) {
        return orphanStates.containsKey(id);
    }

    public final OrphanState getOrphanState(String id) {
        return orphanStates.get(id);
    }

    /**
     * Returns the context at once; the upload itself starts asynchronously. A new context begins
     * in INIT. For an id already ACTIVE the same context is returned without touching storage.
     * INIT, FATAL, CANCEL or COMPLETE contexts go through the start steps again, which is how a
     * retry runs.
     */
    public final CreationFlipUploadContext beginUpload(final String melribexId) {
        CreationFlipUploadContext uploadContext = uploadContexts.get(melribexId);

        if (uploadContext == null) {
            uploadContext = new CreationFlipUploadContext();
            uploadContext.melribexId = melribexId;
            uploadContexts.put(melribexId, uploadContext);
        } else if (uploadContext.state.getValue() == CreationFlipUploadContext.UPLOAD_ACTIVE) {
            return uploadContext;
        }

        CreationApi.getInstance()
            .observeMelribex(melribexId)
            .first()
            .doOnNext(flip -> {
                new StringBuilder("Flip is = ").append(flip);
            })
            .filter(Lambdas::isNotNull)
            .doOnNext(flip -> flip.setStartUpload(true))
            .doOnNext(flip -> CreationApi.getInstance().saveMelribex(flip))
            .filter(ignored -> !uploadActive.get())
            .subscribe(ignored -> {
                // This check and the filter above only read the gate. The real claim is the
                // compareAndSet inside the task, because another start can take the gate between
                // this check and the task running.
                if (!uploadActive.get()){
                    // The upload is started from the single-thread executor
                    executor.execute(() -> {
                        // The context is looked up again by id inside the task, so nothing starts
                        // if it was removed in the meantime by a completed upload.
                        Optional<CreationFlipUploadContext> context = Optional.ofNullable(uploadContexts.get(melribexId));
                        context
                                .ifPresent(uContext -> {
                                    CreationApi.getInstance()
                                            .observeMelribex(uContext.melribexId)
                                            .first()
                                            .filter(flip -> flip != null)
                                            .subscribe(flip -> {
                                                // Claims the gate. If another upload took it first,
                                                // the creation keeps startUpload true in storage and
                                                // waits for the completion loop.
                                                if (!uploadActive.compareAndSet(false, true)) {
                                                    return;
                                                }
                                                // Cleared in memory only; whichever branch follows
                                                // saves it together with the other flags.
                                                flip.setStartUpload(false);

                                                // Connectivity is read once here; when offline, the
                                                // upload is not started at all.
                                                boolean didCheckNetworkState = MelribexApplication.getInstance().networkMonitor.readCondition().connected;
                                                if (!didCheckNetworkState) {
                                                    RenderBlockedEvent blockedEvent = new RenderBlockedEvent();
                                                    blockedEvent.reason = "No Internet";
                                                    blockedEvent.send();
                                                }
                                                boolean shouldStopTransfer = !didCheckNetworkState;
                                                if (shouldStopTransfer) {
                                                    // Offline case: the context becomes CANCEL and the
                                                    // creation is stored as failed and not uploading.
                                                    // The gate is released so another creation can start
                                                    // later, and the toast is shown on the main thread.
                                                    uContext.state.call(CreationFlipUploadContext.UPLOAD_CANCEL);
                                                    flip.setUploadFailed(true);
                                                    flip.setUploading(false);
                                                    CreationApi.getInstance().saveMelribex(flip);
                                                    uploadActive.compareAndSet(true, false);
                                                    Observable.fromCallable(() -> {
                                                        Toasts.showNetworkError();
                                                        return null;
                                                    }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                                                } else {
                                                    // Online case: the uploading flag is saved before
                                                    // the service starts, so on a later run the
                                                    // constructor finds the item uploading and resumes
                                                    // tracking it.
                                                    flip.setUploading(true);
                                                    flip.setUploadFailed(false);
                                                    flip.setCurrentMelribex(false);
                                                    CreationApi.getInstance().saveMelribex(flip);
                                                    uploadActive.compareAndSet(false, true);

                                                    // Observers see ACTIVE with progress 0 before the
                                                    // service reports anything. Tracking is then
                                                    // registered ahead of the service start.
                                                    uContext.state.call(CreationFlipUploadContext.UPLOAD_ACTIVE);
                                                    uContext.progress.call(0);

                                                    trackFinalization(uContext);

                                                    UploadService.enableFinalizationNotifications(MelribexApplication.getAppContext());
                                                    UploadService.startUpload(MelribexApplication.getAppContext(), flip.getId());
                                                }
                                            });

                                });
                    });
                }
            });

        return uploadContext;
    }

    /**
     * Follows one upload at a time. The tracker is bound to the context passed in the call that
     * created it; later calls are ignored while it exists, so events go to that context until
     * stopFinalizationTracking runs.
     */
    private void trackFinalization(final CreationFlipUploadContext uploadContext) {
        if (finalizationTracker == null) {
            uploadContext
                .observeState()
                .filter(state -> {
                    switch (state) {
                        case CreationFlipUploadContext.UPLOAD_COMPLETE:
                        case CreationFlipUploadContext.UPLOAD_FATAL:
                        case CreationFlipUploadContext.UPLOAD_CANCEL:
                            return true;
                    }

                    return false;
                })
                .lift(OperatorDistinctUntilChanged.instance())
                .subscribe();

            // Events from register() are buffered under backpressure and handled on the main
            // thread.
            finalizationTracker = new FinalizationTracker(MelribexApplication.getAppContext());
            finalizationTracker
                    .register()
                    .events
                    .lift(OperatorAsObservable.instance())
                    .lift(OperatorOnBackpressureBuffer.instance())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(finalizationEvent -> {

                        if (FinalizationTracker.ProgressEvent.class.isInstance(finalizationEvent)) {
                            // Only step 3 progress is shown, as a fraction turned into a percent:
                            // 0.42 gives 42, and 1.0 is capped at 99, so 100 appears only when a
                            // FinishedEvent arrives.
                            if (finalizationEvent.matchesStep(3)){
                                int percent = (int)Math.min(99, finalizationEvent.getPercent() * 100);
                                uploadContext.progress.call(percent);

                            }
                        }

                        // An error event ends tracking, releases the gate, stores the creation as
                        // failed and sets FATAL. The context stays in the map so the upload can be
                        // retried.
                        if (FinalizationTracker.ErrorEvent.class.isInstance(finalizationEvent)) {
                            stopFinalizationTracking();
                            uploadActive.compareAndSet(true, false);

                            CreationApi.getInstance().updateMelribex(uploadContext.melribexId,
                                    melribex -> {
                                        melribex.setUploading(false);
                                        melribex.setUploadFailed(true);
                                        return melribex;
                                    });

                            uploadContext.state.call(CreationFlipUploadContext.UPLOAD_FATAL);
                        }
                    })
                    .takeWhile(finalizationEvent -> !FinalizationTracker.ErrorEvent.class.isInstance(finalizationEvent))
                    .filter(finalizationEvent -> FinalizationTracker.FinishedEvent.class.isInstance(finalizationEvent))
                    .map(finalizationEvent -> finalizationEvent.getMelribex())
                    .subscribe(
                            melribex -> {

                                // On success, the tracker is dropped and the gate released first,
                                // then progress goes to 100 and state to COMPLETE.
                                // uploadContext.melribex then holds the server result.
                                stopFinalizationTracking();
                                uploadActive.compareAndSet(true, false);

                                uploadContext.progress.call(100);
                                uploadContext.state.call(CreationFlipUploadContext.UPLOAD_COMPLETE);
                                uploadContext.melribex = melribex;

                                // Rekeys the orphan state, if one was stored, from the local
                                // creation id to the uploaded melribex's id.
                                Optional.ofNullable(orphanStates.remove(uploadContext.melribexId))
                                        .ifPresent(orphanState -> orphanStates.put(melribex.getId(), orphanState));

                                MelribexApi melribexApi = new MelribexApi(MelribexApplication.getAppContext());

                                // Public results go to the user's public feed and the home feed;
                                // other results go only to the user's hidden feed.
                                if (Flipagrams.isPublic(melribex)){
                                    String userId = MelribexApi.requireUserId();
                                    melribexApi.melribexFeedDao.addMelribexToFeed(
                                            userId,
                                            MelribexFeedDao.publicFlipagramsFeedKey(userId),
                                            melribex);

                                    String homeUserId = MelribexApi.requireUserId();
                                    melribexApi.melribexFeedDao.addMelribexToFeed(
                                            homeUserId,
                                            MelribexFeedDao.homeFeedKey(),
                                            melribex);
                                } else {
                                    String userId = MelribexApi.requireUserId();
                                    melribexApi.melribexFeedDao.addMelribexToFeed(
                                            userId,
                                            MelribexFeedDao.hiddenFlipagramsFeedKey(userId),
                                            melribex);
                                }

                                // Clears the upload flags before the local creation melribex is
                                // deleted. The context is dropped and flipRemoved fires only when
                                // the callback gets a non-null id.
                                CreationApi.getInstance().updateMelribex(
                                        uploadContext.melribexId, flip -> {
                                            flip.setUploading(false);
                                            flip.setUploadFailed(false);

                                            return flip;
                                        }, (flip) -> {
                                            // The null checks cover both a null callback value and
                                            // a null id; in either case the context is kept and
                                            // nothing is deleted.
                                            Optional.ofNullable(flip)
                                                    .filter(Lambdas::isNotNull)
                                                    .map(CreationMelribex::getId)
                                                    .filter(Lambdas::isNotNull)
                                                    .ifPresent(
                                                            id -> {
                                                                uploadContexts.remove(id);
                                                                flipRemoved.call(id);
                                                                CreationFlipagrams.deleteMelribex(id);
                                                            }
                                                    );

                                            // Emitted whether or not the local record was removed
                                            // above.
                                            uploadContext.uploadedRelay.call(uploadContext.melribex);
                                            // Restarts queued work now that the gate is free. Each
                                            // remaining context whose stored creation still has
                                            // startUpload set goes back through beginUpload on the
                                            // main thread, and the gate lets only one of them
                                            // claim the upload. Contexts without the flag, such as
                                            // FATAL ones, are left alone.
                                            final Set<String> creationMelribexIds = uploadContexts.keySet();

                                            for(String id: creationMelribexIds) {
                                                CreationApi
                                                    .getInstance()
                                                    .observeMelribex(id)
                                                    .first()
                                                    .doOnNext(pendingFlip -> {
                                                        new StringBuilder("Flip is = ").append(pendingFlip);
                                                    })
                                                    .filter(Lambdas::isNotNull)
                                                    .filter(CreationMelribex::getStartUpload)
                                                    .map(CreationMelribex::getId)
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(id2 -> beginUpload(id2));
                                            }
                                        });
                            },
                            (Throwable error) -> {
                                // A stream error gets the same cleanup as an error event, plus
                                // crash and metrics logging.
                                Crashlytics.setString("Upload Failure", "Upload Failed");
                                Crashlytics.logException(error);

                                stopFinalizationTracking();
                                uploadActive.compareAndSet(true, false);

                                if (error != null) {
                                    MetricsClient.logException(error);
                                }

                                CreationApi.getInstance().updateMelribex(uploadContext.melribexId,
                                        melribex -> {
                                            melribex.setUploading(false);
                                            melribex.setUploadFailed(true);
                                            return melribex;
                                        });

                                uploadContext.state.call(CreationFlipUploadContext.UPLOAD_FATAL);
                            });

        }
    }

    /* package */ final void stopFinalizationTracking() {
        // Does nothing when no tracker is registered. Clearing the field lets the next
        // trackFinalization register a new tracker.
        if (finalizationTracker != null) {
            finalizationTracker.unregister();
            finalizationTracker = null;
        }
    }

    /**
     * One per melribex being uploaded or restored after a failure. Equality and hash use only
     * melribexId, which must be set before the context is put in a hashed collection or compared.
     */
    public class CreationFlipUploadContext {
        public String melribexId;
        public Melribex melribex;
        /**
         * Starts in INIT. Private, but the outer class writes to it directly, while outside
         * readers use observeState.
         */
        private BehaviorRelay<Integer> state =
                BehaviorRelay.create(UPLOAD_INIT);
        /**
         * Percent from 0 to 100. Step progress is capped at 99, and 100 is set only on completion.
         */
        public BehaviorRelay<Integer> progress
                = BehaviorRelay.create(0);
        /**
         * Has no initial value, so subscribers receive nothing until a successful upload emits the
         * uploaded melribex.
         */
        public BehaviorRelay<Melribex> uploadedRelay
                = BehaviorRelay.create();

        CreationFlipUploadContext() {

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CreationFlipUploadContext that = (CreationFlipUploadContext) o;

            return melribexId.equals(that.melribexId);

        }

        @Override
        public int hashCode() {
            return melribexId.hashCode();
        }

        /**
         * Read-only view of state that replays the current value to new subscribers and skips
         * repeated equal values; for example, INIT set twice is seen once.
         */
        public final Observable<Integer> observeState() {
            return state.lift(OperatorAsObservable.instance())
                    .lift(OperatorDistinctUntilChanged.instance());
        }

        /**
         * COMPLETE, FATAL and CANCEL are the final states, the three that trackFinalization's
         * state filter accepts.
         */
        public static final int UPLOAD_INIT = 1;
        public static final int UPLOAD_ACTIVE = 2;
        public static final int UPLOAD_COMPLETE = 3;
        public static final int UPLOAD_FATAL = 4;
        public static final int UPLOAD_CANCEL = 5;

    }



}
