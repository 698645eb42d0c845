/*
 * Turns local broadcasts from the finalization service into typed event objects and pushes them
 * onto an Rx relay. Callers pair register() with unregister(), and a boolean flag makes repeated
 * calls to either one do nothing. The inner receiver checks that each intent has an action and an
 * id extra, picks an event subclass by action, and fills it from the intent's extras. Subscribers
 * read the package-visible events relay and can narrow events with castTo, isStep and getProgress.
 */
package com.dalviza.melribex.creation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.creation.finalize.FinalizationServiceConstants;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxrelay.PublishRelay;

public class FinalizationTracker {

    /**
     * A PublishRelay delivers only to observers subscribed when call() runs, so broadcasts
     * received before anyone subscribes are lost; it also never terminates, so one failing intent
     * cannot end the stream.
     */
    final PublishRelay<FinalizationEvent> events = PublishRelay.create();
    private final LocalBroadcastManager broadcastManager;
    private boolean registered = false;
    private final BroadcastReceiver receiver = new FinalizationTrackerBroadcastReceiver();

    public FinalizationTracker(Context context) {
        // The manager is taken from the application context, so holding it does not keep the
        // passed-in context alive.
        this.broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * Registers the broadcast receiver.
     */
    public final void register() {
        if (!this.registered) {
            // The filter must list exactly the actions onReceive branches on; adding a new action
            // means adding it both here and as a branch there, or it is never delivered or
            // silently ignored.
            final IntentFilter filter = new IntentFilter();
            filter.addAction(FinalizationServiceConstants.progressAction);
            filter.addAction(FinalizationServiceConstants.errorAction);
            filter.addAction(FinalizationServiceConstants.finishedAction);
            filter.addAction(FinalizationServiceConstants.startedAction);
            filter.addAction(FinalizationServiceConstants.stepStartedAction);
            filter.addAction(FinalizationServiceConstants.stepFinishedAction);
            this.broadcastManager.registerReceiver(this.receiver, filter);
            // The flag is set only after registration succeeds, so a second register() call does
            // not register the same receiver twice.
            this.registered = true;
        }
    }

    /**
     * Unregisters the broadcast receiver.
     */
    public final void unregister() {
        if (this.registered) {
            // Calling unregister() without a prior register() is a no-op thanks to the flag.
            this.broadcastManager.unregisterReceiver(this.receiver);
            this.registered = false;
        }
    }

    private class FinalizationTrackerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent, or one whose action Strings.isEmpty rejects, is logged and dropped
            // without emitting any event.
            if (intent == null || Strings.isEmpty(intent.getAction())) {
                Log.warn("FG/FinalizationTracker", "Unknown intent: " + intent);
            } else if (Strings.isEmpty(intent.getStringExtra(FinalizationServiceConstants.melribexIdExtra))) {
                // The id check runs before dispatch by action, so an intent lacking the id is
                // dropped whatever its action.
                Log.warn("FG/FinalizationTracker", "Intent missing melribexId: " + intent);
            } else if (intent.getAction().equals(FinalizationServiceConstants.startedAction)) {
                Log.info("FG/FinalizationTracker", "Got ACTION_STARTED intent: " + intent);
                // A started broadcast carries no step; StartedEvent fixes its step to -1.
                FinalizationTracker.this.events.call(
                        new StartedEvent(intent.getStringExtra(FinalizationServiceConstants.melribexIdExtra),
                                intent.getParcelableExtra(FinalizationServiceConstants.infoExtra)));
            } else if (intent.getAction().equals(FinalizationServiceConstants.stepStartedAction)) {
                Log.info("FG/FinalizationTracker", "Got ACTION_STEP_STARTED intent: " + intent);
                // A missing step extra defaults to -1, the same value StartedEvent uses, so
                // isStep(-1) also matches step events that lacked the extra.
                FinalizationTracker.this.events.call(
                        new StepStartedEvent(intent.getStringExtra(FinalizationServiceConstants.melribexIdExtra),
                                intent.getIntExtra(FinalizationServiceConstants.stepExtra, -1),
                                intent.getParcelableExtra(FinalizationServiceConstants.infoExtra)));
            } else if (intent.getAction().equals(FinalizationServiceConstants.progressAction)) {
                Log.info("FG/FinalizationTracker", "Got ACTION_PROGRESS intent: " + intent);
                // A missing percent extra becomes 0.0f, the same value getProgress returns for
                // events that are not progress events.
                FinalizationTracker.this.events.call(
                        new ProgressEvent(intent.getStringExtra(FinalizationServiceConstants.melribexIdExtra),
                                intent.getIntExtra(FinalizationServiceConstants.stepExtra, -1),
                                intent.getParcelableExtra(FinalizationServiceConstants.infoExtra),
                                intent.getFloatExtra(FinalizationServiceConstants.percentExtra, 0.0f)));
            } else if (intent.getAction().equals(FinalizationServiceConstants.stepFinishedAction)) {
                Log.info("FG/FinalizationTracker", "Got ACTION_STEP_FINISHED intent: " + intent);
                FinalizationTracker.this.events.call(
                        new StepFinishedEvent(intent.getStringExtra(FinalizationServiceConstants.melribexIdExtra),
                                intent.getIntExtra(FinalizationServiceConstants.stepExtra, -1),
                                intent.getParcelableExtra(FinalizationServiceConstants.infoExtra)));
            } else if (intent.getAction().equals(FinalizationServiceConstants.finishedAction)) {
                Log.info("FG/FinalizationTracker", "Got ACTION_FINISHED intent: " + intent);
                // getParcelableExtra returns null when the extra is absent, leaving melribex null;
                // a stored Parcelable of another type makes the cast throw inside onReceive.
                FinalizationTracker.this.events.call(
                        new FinishedEvent(intent.getStringExtra(FinalizationServiceConstants.melribexIdExtra),
                                intent.getIntExtra(FinalizationServiceConstants.stepExtra, -1),
                                intent.getParcelableExtra(FinalizationServiceConstants.infoExtra),
                                (Melribex) intent.getParcelableExtra(FinalizationServiceConstants.melribexExtra)));
            } else if (intent.getAction().equals(FinalizationServiceConstants.errorAction)) {
                // Errors are logged at error level; the error class extra is stored in the event's
                // errorDetail field.
                Log.error("FG/FinalizationTracker", "Got ACTION_ERROR intent: " + intent);
                FinalizationTracker.this.events.call(
                        new ErrorEvent(intent.getStringExtra(FinalizationServiceConstants.melribexIdExtra),
                                intent.getIntExtra(FinalizationServiceConstants.stepExtra, -1),
                                intent.getParcelableExtra(FinalizationServiceConstants.infoExtra),
                                intent.getStringExtra(FinalizationServiceConstants.errorMessageExtra),
                                intent.getStringExtra(FinalizationServiceConstants.errorClassExtra)));
            }
        }

    }

    /**
     * Holds the id, step and payload every event shares; all fields are final and set once in the
     * constructor.
     */
    public abstract static class FinalizationEvent {
        public final String melribexId;
        public final int step;
        public final Parcelable payload;

        public FinalizationEvent(String melribexId, int step, Parcelable payload) {
            this.melribexId = melribexId;
            this.step = step;
            this.payload = payload;
        }

        /**
         * Class.cast throws ClassCastException when this event is not of the given type, so
         * callers check the type first, as getProgress does.
         */
        public final <T extends FinalizationEvent> T castTo(Class<T> type) {
            return type.cast(this);
        }

        public final boolean isStep(int step) {
            return this.step == step;
        }

        /**
         * For a ProgressEvent built with 0.5f this returns 0.5f; for every other subclass it
         * returns 0f, so a finished event reports no progress.
         */
        public final float getProgress() {
            if (ProgressEvent.class.isInstance(this)) {
                return this.castTo(ProgressEvent.class).progress;
            } else {
                return 0f;
            }
        }
    }

    /**
     * errorDetail receives the error class extra, not a second message.
     */
    public static class ErrorEvent extends FinalizationEvent {
        public final String errorMessage;
        public final String errorDetail;

        public ErrorEvent(String melribexId, int step, Parcelable payload, String errorMessage, String errorDetail) {
            super(melribexId, step, payload);
            this.errorMessage = errorMessage;
            this.errorDetail = errorDetail;
        }
    }

    /**
     * melribex is null when the finished broadcast lacked the extra.
     */
    public static class FinishedEvent extends FinalizationEvent {
        public final Melribex melribex;

        public FinishedEvent(String melribexId, int step, Parcelable payload, Melribex melribex) {
            super(melribexId, step, payload);
            this.melribex = melribex;
        }
    }

    public static class StartedEvent extends FinalizationEvent {
        public StartedEvent(String melribexId, Parcelable payload) {
            // Passing -1 gives started events the same step value as the missing-step default used
            // by the receiver.
            super(melribexId, -1, payload);
        }
    }

    public static class StepStartedEvent extends FinalizationEvent {
        public StepStartedEvent(String melribexId, int step, Parcelable payload) {
            super(melribexId, step, payload);
        }
    }

    public static class StepFinishedEvent extends FinalizationEvent {
        public StepFinishedEvent(String melribexId, int step, Parcelable payload) {
            super(melribexId, step, payload);
        }
    }

    public static class ProgressEvent extends FinalizationEvent {
        /**
         * The value is stored exactly as broadcast, with no range check or scaling.
         */
        public final float progress;

        public ProgressEvent(String melribexId, int step, Parcelable payload, float progress) {
            super(melribexId, step, payload);
            this.progress = progress;
        }
    }

}
