/*
 * Tracks one upload through a fixed sequence of steps and sends a metrics event at each
 * transition. A single shared instance is made by create, fetched by getInstance and cleared by
 * reset. Callers advance it with transitionTo, which checks that the current step is the required
 * predecessor, sends that step's event, logs the time spent in the step being left and then moves
 * on. Fields such as retryCount, error and melribex are set by callers and copied into events, so
 * they must be filled in before the transition that reports them.
 */
package com.dalviza.melribex.creation.finalize;

import android.util.Log;

import com.annimon.stream.Optional;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.metrics.events.creation.LocalIdSetter;
import com.dalviza.melribex.metrics.events.creation.MelribexIdSetter;
import com.dalviza.melribex.metrics.events.creation.ObtainVideoUploadCredentialsFinishedEvent;
import com.dalviza.melribex.metrics.events.creation.ObtainVideoUploadCredentialsStartedEvent;
import com.dalviza.melribex.metrics.events.creation.SaveMelribexFailedEvent;
import com.dalviza.melribex.metrics.events.creation.SaveMelribexFinishedEvent;
import com.dalviza.melribex.metrics.events.creation.SaveMelribexStartedEvent;
import com.dalviza.melribex.metrics.events.creation.StartedLocalIdSetter;
import com.dalviza.melribex.metrics.events.creation.UploadFailedEvent;
import com.dalviza.melribex.metrics.events.creation.UploadMelribexStepFailedEvent;
import com.dalviza.melribex.metrics.events.creation.UploadMelribexVideoFinishedEvent;
import com.dalviza.melribex.metrics.events.creation.UploadMelribexVideoStartedEvent;
import com.dalviza.melribex.metrics.events.creation.UploadToMelribexCompleteEvent;

/**
 * Singleton for tracking the state machine of an upload.
 * The metrics we keep track of are logically tied to the state machine, so it makes sense to
 * put them all here
 */
public class UploadMetrics {

    /**
     * Steps run strictly in declared order from Initialized to SaveMelribexFinished. OnError is
     * the only step that can be reached from any other.
     */
    public enum Step {
        Initialized,
        Started,
        ObtainVideoUploadCredentialsStarted,
        ObtainVideoUploadCredentialsFinished,
        UploadToS3Started,
        UploadToS3Finished,
        SaveMelribexStarted,
        SaveMelribexFinished,
        OnError
    }
    /**
     * Shared instance; create replaces it wholesale and reset nulls it, so code holding an older
     * reference keeps that object's state.
     */
    private static UploadMetrics instance = null;
    /**
     * May be null: the save steps wrap it in Optional before reading its id.
     */
    public final CreationMelribex creationMelribex;

    /**
     * Becomes Initialized in the constructor; after that only transitionTo changes it.
     */
    private Step step = null;
    /**
     * Read only when moving to OnError, where it goes into the failure event, so set it before
     * that transition.
     */
    Throwable error = null;
    public String message = null;
    public long size = 0;

    /**
     * When the current step started
     */
    private long stepStartMillis = System.currentTimeMillis();

    /**
     * Reported in the upload-finished and upload-failed events; onSaveFailed takes its own count
     * argument instead of this field.
     */
    public int retryCount = 0;
    /**
     * Set by the caller after saving; its id is attached to the save-finished event when both it
     * and the id are non-null.
     */
    public Melribex melribex;

    /**
     * Field initialisers run before this body, so stepStartMillis marks construction time and the
     * first transition's logged duration counts from here.
     */
    private UploadMetrics(CreationMelribex creationMelribex) {
        this.creationMelribex = creationMelribex;
        step = Step.Initialized;
    }

    /**
     * Get the current instance (may be null)
     */
    public static UploadMetrics getInstance() {
        return instance;
    }

    /**
     * Create an instance - doing this will ensure the state of the singleton is clean
     */
    public static UploadMetrics create(CreationMelribex creationMelribex) {
        // Assigns and returns in one expression; any previous instance is dropped rather than
        // reset.
        return instance = new UploadMetrics(creationMelribex);
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Throws before any event is sent, so a rejected transition leaves the step, the clock and the
     * metrics untouched.
     */
    private void checkTransition(Step prevStep) {
        if (this.step != prevStep) {
            throw new IllegalStateException("expecting to transition from: " + prevStep + " but it's: " + this.step);
        }
    }

    /**
     * Only logs and reports the failure; the current step is left as it is.
     */
    public final void onSaveFailed(Throwable e, int retryCount) {
        Log.i("UploadMetrics", "saveMelribexFailed retries=" + retryCount + " throwable=" + e);
        new SaveMelribexFailedEvent(creationMelribex, e, retryCount).send();
    }

    public final UploadMetrics transitionTo(Step newStep) {
        // Every named step except OnError must come from its declared predecessor; OnError is
        // accepted from any step, and Initialized falls to default and throws. Example: asking for
        // UploadToS3Started while the step is Started throws IllegalStateException naming both
        // steps.
        switch (newStep) {
            case Started:
                checkTransition(Step.Initialized);
                break;
            case ObtainVideoUploadCredentialsStarted:
                checkTransition(Step.Started);
                new ObtainVideoUploadCredentialsStartedEvent(creationMelribex).send();
                break;
            case ObtainVideoUploadCredentialsFinished:
                checkTransition(Step.ObtainVideoUploadCredentialsStarted);
                new ObtainVideoUploadCredentialsFinishedEvent(creationMelribex).send();
                break;
            case UploadToS3Started:
                checkTransition(Step.ObtainVideoUploadCredentialsFinished);
                new UploadMelribexVideoStartedEvent(creationMelribex).send();
                break;
            case UploadToS3Finished:
                checkTransition(Step.UploadToS3Started);
                // The duration is the time since the UploadToS3Started transition reset the clock,
                // which is the upload itself.
                new UploadMelribexVideoFinishedEvent(
                        creationMelribex,
                        System.currentTimeMillis() - stepStartMillis,
                        retryCount).send();
                break;
            case SaveMelribexStarted:
                checkTransition(Step.UploadToS3Finished);

                SaveMelribexStartedEvent sfs = new SaveMelribexStartedEvent();

                // The local id is set only when both the creation and its id are non-null;
                // otherwise the event is sent without it.
                Optional.ofNullable(creationMelribex).map(CreationMelribex::getId)
                        .ifPresent(StartedLocalIdSetter.create(sfs));
                sfs.send();

                break;
            case SaveMelribexFinished:
                checkTransition(Step.SaveMelribexStarted);
                SaveMelribexFinishedEvent ffs = new SaveMelribexFinishedEvent();
                Optional.ofNullable(creationMelribex).map(CreationMelribex::getId)
                        .ifPresent(LocalIdSetter.create(ffs));

                Optional.ofNullable(melribex).map(Melribex::getId)
                        .ifPresent(MelribexIdSetter.create(ffs));

                ffs.send();

                // A second, overall completion event follows the save-finished one.
                new UploadToMelribexCompleteEvent(creationMelribex, melribex).send();
                break;
            case OnError:
                // There is no predecessor check here, so this runs from any step, including
                // OnError itself.
                new UploadMelribexStepFailedEvent().send();
                new UploadFailedEvent(creationMelribex, this.error, this.retryCount).send();
                break;
            default:
                throw new IllegalStateException("wrong step: " + step + " newStep: " + newStep);
        }

        // Measured before the clock is reset below, so it covers the time spent in the step being
        // left.
        long elapsedMillis = System.currentTimeMillis() - stepStartMillis;
        Log.i("UploadMetrics", step.name() + "->" + newStep.name() + ": " + elapsedMillis + "ms");

        step = newStep;

        // reset the clock so we can track how long the new step takes
        stepStartMillis = System.currentTimeMillis();

        // Returning this lets callers chain calls, e.g.
        // transitionTo(Started).transitionTo(ObtainVideoUploadCredentialsStarted).
        return this;
    }

}
