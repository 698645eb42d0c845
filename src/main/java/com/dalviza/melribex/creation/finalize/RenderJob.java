package com.dalviza.melribex.creation.finalize;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.MelribexRenderer;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.RenderMelribexCompletedEvent;
import com.dalviza.melribex.metrics.events.creation.RenderMelribexEvent;
import com.dalviza.melribex.util.Storage;
import com.crashlytics.android.Crashlytics;

import java.io.File;

import rx.Observable;
import rx.Subscription;
import rx.internal.operators.OperatorAsObservable;
import rx.schedulers.Schedulers;

/**
 * Renders one melribex and reports its steps, progress and result as local broadcasts, always as
 * step 1. When it is attached to a RenderService, it clears itself and stops the service on
 * success and on failure alike.
 */
public class RenderJob {

    String melribexId;
    RenderService service;
    /**
     * Stays -1 until RenderService assigns the start id of the request this job answers.
     */
    int startId = -1;

    private String audioSource;
    private boolean saveLocally;
    private String outputPath;
    private Subscription subscription;
    private int renderType;

    public RenderJob(boolean saveLocally, String audioSource, String outputPath, String melribexId, int renderType) {
        this.saveLocally = saveLocally;
        this.audioSource = audioSource;
        this.melribexId = melribexId;
        this.renderType = renderType;
        if (outputPath == null) {
            // For example, the id "abc" gives the working file "melribex_abc.mp4".
            this.outputPath = Storage.getWorkingFile("melribex_" + melribexId + ".mp4").getPath();
        } else {
            this.outputPath = outputPath;
        }
    }

    /**
     * Cancels both this job's subscription and whatever renderer is current. Each part is skipped
     * when it is absent, so repeated calls are harmless.
     */
    /**
     * 1 for a background render, 3 for one the user waits on.
     */
    public final int getRenderType() {
        return renderType;
    }

    public final void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        MelribexRenderer    renderer    = MelribexRenderer.getCurrent();
        if (renderer != null) {
            renderer.cancel();
        }
    }

    final void onJobCompleted(boolean success) {
        // Only a successful job of type 1 gets its output scanned and the melribex removed
        if (! success || renderType != 1) return;

        File f = new File(outputPath);
        // The scan broadcast lets the finished file appear in the device's media listings.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        MelribexApplication.getAppContext().sendBroadcast(mediaScanIntent);

        Crashlytics.log("RenderJob onJobCompleted");
        CreationApi.getInstance().removeMelribex(this.melribexId);
    }

    /**
     * With a null id, this renders whatever melribex currentMelribexRelay emits instead of one
     * looked up by id.
     */
    public final void start() {
        subscription = (
            (melribexId != null)? CreationApi.getInstance().observeMelribex(melribexId)
                    : CreationApi.getInstance().currentMelribexRelay.lift(OperatorAsObservable.instance())
        ).observeOn(Schedulers.computation())
        .asObservable()
        .doOnNext(melribex -> RenderMelribexEvent.create().send())
        .doOnNext(melribex -> broadcastStepEvent(FinalizationServiceConstants.stepStartedAction, 1, melribex))
        .compose(
            CreationApi.getInstance().renderMelribexObservable(
                percent -> FinalizationServiceHelper.broadcast(new Intent(FinalizationServiceConstants.progressAction)
                        .putExtra(FinalizationServiceConstants.melribexIdExtra, melribexId)
                        .putExtra(FinalizationServiceConstants.stepExtra, 1)
                        .putExtra(FinalizationServiceConstants.percentExtra, (float) percent)),
                Schedulers.computation(),
                outputPath,
                saveLocally,
                audioSource
            )
        )
        .flatMap(melribex -> {
            // A result without a rendered video is turned into an error, so it reaches the failure
            // handler rather than the success handler.
            return CreationFlipagrams.hasRenderedVideo(melribex)? Observable.just(melribex) : Observable.error(new IllegalStateException("Melribex is not rendered"));
        })
        .subscribe(
            melribex -> {
                broadcastStepEvent(FinalizationServiceConstants.stepFinishedAction, 1, melribex);
                new RenderMelribexCompletedEvent().send();
                Log.i("FG/RenderJob", FinalizationServiceConstants.renderAction+" completed for: " + melribex.getId());
                if (service != null) {
                    service.clearJob();
                    // stopSelf(startId) stops the service only if no newer start request has
                    // arrived. That is why RenderService refreshes startId when the same melribex
                    // is requested again.
                    service.stopSelf(startId);
                }
                onJobCompleted(true);
            },
            t -> {
                Log.e("FG/RenderJob", FinalizationServiceConstants.renderAction+" failed for "+melribexId, t);
                MetricsClient.logException(t);
                FinalizationServiceHelper.broadcastError(melribexId, null, 1, t);
                if (service != null) {
                    service.clearJob();
                    service.stopSelf(startId);
                }
                onJobCompleted(false);
            }
        );
    }

    /**
     * A step of -1 leaves the extra out, so receivers fall back to their own -1 default. A
     * melribex is attached only when the result is a Melribex.
     */
    private void broadcastStepEvent(String action, int step, Object result) {
        Intent intent = new Intent(action).putExtra(FinalizationServiceConstants.melribexIdExtra, melribexId);
        if (step != -1) {
            intent.putExtra(FinalizationServiceConstants.stepExtra, step);
        }
        if (result != null && Melribex.class.isInstance(result)) {
            intent.putExtra(FinalizationServiceConstants.melribexExtra, (Parcelable) Melribex.class.cast(result));
        }
        FinalizationServiceHelper.broadcast(intent);
    }
}
