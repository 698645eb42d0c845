/*
 * Subclasses build the work in createSubscription, and the service calls start once to begin it.
 * startId and userData are set by the service and may be replaced while the job runs, and every
 * broadcast reads the current userData. Progress goes out through the two send methods with fixed
 * step values, and cancel stops the work and clears the shared job slot if it still holds this
 * job.
 */
package com.dalviza.melribex.creation.finalize;

import android.content.Intent;
import android.os.Parcelable;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;

import java.util.concurrent.atomic.AtomicReference;

import rx.Subscription;

/**
 * One run of work for a melribex. The subscription from createSubscription is the work, and
 * unsubscribing stops it.
 */
public abstract class AbstractJob {
    protected final CreationMelribex melribex;
    protected final AtomicReference<AbstractJob> jobReference;
    protected Subscription subscription;
    /**
     * -1 until the service assigns the start id of the intent that created or last reused this
     * job.
     */
    protected int startId = -1;
    protected Parcelable userData;

    protected abstract Subscription createSubscription();

    public AbstractJob(CreationMelribex melribex, AtomicReference<AbstractJob> jobReference) {
        this.melribex = melribex;
        this.jobReference = jobReference;
    }

    public final void cancel(boolean sendError) {
        // A job that was never started or has already finished its subscription is treated as
        // inactive, and cancelling it does nothing.
        boolean inactive = (this.subscription == null || this.subscription.isUnsubscribed()) ? true : false;
        if (!inactive) {
            this.subscription.unsubscribe();
            if (sendError) {
                AbstractFinalizationService.broadcastError(this.melribex.getId(), this.userData, MelribexApplication.getContext().getString(R.string.fg_string_render_stopped_early));
            }
            // compareAndSet clears the shared slot only if it still holds this job, so a newer job
            // stored there is left alone.
            this.jobReference.compareAndSet(this, null);
        }
    }

    public final void start() {
        // start may run only once; a second call throws instead of creating a second subscription.
        if (this.subscription != null) {
            throw new IllegalStateException("subscription != null");
        }
        this.subscription = createSubscription();
    }

    protected final void sendProgress(float progress) {
        // Overall progress is sent with step 1; sendStepProgress below sends the same intent with
        // step 3, and receivers tell them apart by the step extra.
        AbstractFinalizationService.broadcast(new Intent(AbstractFinalizationService.actionProgress).putExtra(AbstractFinalizationService.extraMelribexId, this.melribex.getId()).putExtra(AbstractFinalizationService.extraStep, 1).putExtra(AbstractFinalizationService.extraProgress, progress).putExtra(AbstractFinalizationService.extraUserData, this.userData));
    }

    protected final void sendStepProgress(float progress) {
        AbstractFinalizationService.broadcast(new Intent(AbstractFinalizationService.actionProgress).putExtra(AbstractFinalizationService.extraMelribexId, this.melribex.getId()).putExtra(AbstractFinalizationService.extraStep, 3).putExtra(AbstractFinalizationService.extraProgress, progress).putExtra(AbstractFinalizationService.extraUserData, this.userData));
    }
}
