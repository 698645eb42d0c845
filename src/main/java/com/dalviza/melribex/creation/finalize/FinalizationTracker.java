/*
 * Turns local broadcasts about a melribex's finalization into typed event objects and pushes them
 * through the public events relay. A caller builds a tracker from a Context, calls register() to
 * attach the inner receiver to the process-wide LocalBroadcastManager, subscribes to events, and
 * calls unregister() when done. onReceive maps each of the seven filtered actions to one event
 * subclass, filled from the intent extras with -1 as the step default. The base event's getters
 * read a subclass field, or return null or 0 when the event is of another kind, so subscribers
 * need not cast.
 */
package com.dalviza.melribex.creation.finalize;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxrelay.PublishRelay;

public class FinalizationTracker implements FinalizationServiceConstants {
    /**
     * Base of every event: the id, the step and optional data are set once in the constructor and
     * never change.
     */
    public abstract static class FinalizationEvent {
        public final String   melribexId;

        /**
         * -1 when the broadcast carried no step extra, and always -1 for StartedEvent and
         * RenderIdleEvent whatever the intent held.
         */
        public final int      step;

        @Nullable
        public final Parcelable data;

        public FinalizationEvent(String melribexId, int step, @Nullable Parcelable data) {
            this.melribexId = melribexId;
            this.step        = step;
            this.data        = data;
        }

        @SuppressWarnings("unchecked")
        private <E extends FinalizationEvent> E cast(Class<E> clazz) {
            // Class.cast throws ClassCastException when this is not an instance, so every caller
            // checks the type first.
            return clazz.cast(this);
        }

        /**
         * Returns false whenever this event's own id is null, so a RenderIdleEvent matches no id,
         * not even a null argument.
         */
        public final boolean matchesMelribexId(String melribexId) {
            return this.melribexId != null && this.melribexId.equals(melribexId);
        }

        public final boolean matchesStep(int step) {
            return this.step == step;
        }

        @Nullable
        public final Melribex getMelribex() {
            // Both StepFinishedEvent and FinishedEvent share this parent, so both carry a
            // melribex here.
            if (HasMelribexFinalizationEvent.class.isAssignableFrom(this.getClass())) {
                return (cast(HasMelribexFinalizationEvent.class).melribex);
            }
            else {
                return null;
            }
        }

        /**
         * Returns 0 both for non-progress events and for a progress event at zero, so the value
         * alone cannot tell them apart.
         */
        public final float getPercent() {
            if (ProgressEvent.class.isInstance(this)) {
                return (cast(ProgressEvent.class).percent);
            }
            else {
                return 0f;
            }
        }

        @Nullable
        public final String getErrorClass() {
            if (ErrorEvent.class.isInstance(this)) {
                return (cast(ErrorEvent.class).errorClass);
            }
            else {
                return null;
            }
        }

        @Nullable
        public final String getErrorMessage() {
            if (ErrorEvent.class.isInstance(this)) {
                return (cast(ErrorEvent.class).errorMessage);
            }
            else {
                return null;
            }
        }
    }

    /**
     * This is the only event that is emitted without a melribex id, and its step is always -1.
     */
    public static class RenderIdleEvent extends FinalizationEvent {
        public RenderIdleEvent() {
            super(null, -1, null);
        }
    }
    /**
     * The constructor takes no step, so even a started broadcast that carries a step extra yields
     * step -1.
     */
    public static class StartedEvent extends FinalizationEvent {
        public StartedEvent(String melribexId, Parcelable data) {
            super(melribexId, -1, data);
        }
    }
    public static class StepStartedEvent extends FinalizationEvent {
        public StepStartedEvent(String melribexId, int step, Parcelable data) {
            super(melribexId, step, data);
        }
    }
    /**
     * Comes from percentExtra with a default of 0 when the extra is absent, while the log line
     * defaults the same extra to -1.
     */
    public static class ProgressEvent extends FinalizationEvent {
        public final float percent;

        public ProgressEvent(String melribexId, int step, Parcelable data, float percent) {
            super(melribexId, step, data);
            this.percent = percent;
        }
    }
    public static class HasMelribexFinalizationEvent extends FinalizationEvent {
        @Nullable
        public final Melribex melribex;

        public HasMelribexFinalizationEvent(String melribexId, int step, Parcelable data, @Nullable Melribex melribex) {
            super(melribexId, step, data);
            this.melribex = melribex;
        }
    }
    public static class StepFinishedEvent extends HasMelribexFinalizationEvent {
        public StepFinishedEvent(String melribexId, int step, Parcelable data, @Nullable Melribex melribex) {
            super(melribexId, step, data, melribex);
        }
    }
    public static class FinishedEvent extends HasMelribexFinalizationEvent {
        /**
         * Receives whatever melribexExtra held, which getParcelableExtra returns as null when the
         * extra is absent.
         */
        public FinishedEvent(String melribexId, int step, Parcelable data, Melribex melribex) {
            super(melribexId, step, data, melribex);
        }
    }
    public static class ErrorEvent extends FinalizationEvent {
        /**
         * Both error strings come straight from string extras and are null when the broadcast left
         * them out.
         */
        public final String errorClass;
        public final String errorMessage;

        public ErrorEvent(String melribexId, int step, Parcelable data, String errorClass, String errorMessage) {
            super(melribexId, step, data);
            this.errorClass = errorClass;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Taken from the application context, so every tracker in the process shares one manager and
     * sees the same local broadcasts.
     */
    private final LocalBroadcastManager         broadcastManager;
    /**
     * Reused by each logIntent call, which empties it with setLength(0) before appending, so no
     * earlier line leaks into the next.
     */
    private final StringBuilder                 logBuffer  = new StringBuilder();
    /**
     * Appended to every log line as source=.
     */
    private String                              source     = "UNKNOWN";
    /**
     * Guards against double registration and double unregistration, and onReceive checks it again,
     * so a broadcast delivered after unregister() emits no event.
     */
    private boolean                             registered = false;
    /**
     * A PublishRelay replays nothing: a subscriber gets only events emitted after it subscribes,
     * and the relay never terminates with an error.
     */
    public final  PublishRelay<FinalizationEvent> events     = PublishRelay.create();

    @SuppressWarnings("FieldCanBeLocal")
    private final BroadcastReceiver             receiver   = new FinalizationTrackerBroadcastReceiver();

    public FinalizationTracker(Context context) {
        super();
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * Returns this so a call can be chained, as in new FinalizationTracker(context).register().
     */
    public final FinalizationTracker register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(progressAction);
            filter.addAction(errorAction);
            filter.addAction(finishedAction);
            filter.addAction(startedAction);
            filter.addAction(stepStartedAction);
            filter.addAction(stepFinishedAction);
            filter.addAction(renderIdleAction);
            broadcastManager.registerReceiver(receiver, filter);
            registered = true;
        }
        return this;
    }

    /**
     * Returns this for chaining; calling it while not registered does nothing.
     */
    public final FinalizationTracker unregister() {
        if (registered) {
            broadcastManager.unregisterReceiver(receiver);
            registered = false;
        }
        return this;
    }

    private class FinalizationTrackerBroadcastReceiver extends BroadcastReceiver {
        private FinalizationTrackerBroadcastReceiver() {
            super();
        }

        /**
         * Reads every extra whatever the action, so absent values show as step=-1, percent=-1.0,
         * hasData=false or null in the log. The action is trimmed to the text after its last dot,
         * so "x.y.z" logs as "Got z".
         */
        private void logIntent(Intent intent) {
            String  action   = intent.getAction();
            String  agramId = intent.getStringExtra(melribexIdExtra);
            int     step      = intent.getIntExtra(stepExtra, -1);
            boolean hasInfo   = intent.hasExtra(infoExtra);
            float   percent   = intent.getFloatExtra(percentExtra, -1f);
            boolean hasAgram = intent.hasExtra(melribexExtra);
            String  error     = intent.getStringExtra(errorClassExtra);
            String  msg       = intent.getStringExtra(errorMessageExtra);

            logBuffer.setLength(0);
            logBuffer.append("Got ").append(action.substring(action.lastIndexOf(".") + 1))
                     .append(" id="      + agramId)
                     .append(" step="    + step)
                     .append(" percent=" + percent)
                     .append(" hasData=" + hasInfo)
                     .append(" hasFlip=" + hasAgram)
                     .append(" errClass="+ error)
                     .append(" errMessg="+ msg)
                     .append(" source="  + source);
            Log.d("FG/FinalizationTracker", logBuffer.toString());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (registered) {
                Log.d("FG/FinalizationTracker", "Intent received melribexId: " + intent + "... " + intent.getStringExtra(melribexIdExtra));
                // The idle action is checked before the id test because RenderIdleEvent is the
                // only event without an id. Any other action with a missing or empty id is logged
                // and dropped, and an action matching none of the branches emits nothing.
                if (intent == null || Strings.isEmpty(intent.getAction())) {
                    Log.d("FG/FinalizationTracker", "Unknown intent: " + intent);
                } else if (intent.getAction().equals(renderIdleAction)) {
                    logIntent(intent);
                    events.call(new RenderIdleEvent());
                } else if (Strings.isEmpty(intent.getStringExtra(melribexIdExtra))) {
                    Log.d("FG/FinalizationTracker", "Intent missing melribexId: " + intent);
                } else if (intent.getAction().equals(startedAction)) {
                    logIntent(intent);
                    events.call(new StartedEvent(intent.getStringExtra(melribexIdExtra), intent.getParcelableExtra(infoExtra)));
                } else if (intent.getAction().equals(stepStartedAction)) {
                    logIntent(intent);
                    events.call(new StepStartedEvent(intent.getStringExtra(melribexIdExtra), intent.getIntExtra(stepExtra, -1), intent.getParcelableExtra(infoExtra)));
                } else if (intent.getAction().equals(progressAction)) {
                    logIntent(intent);
                    // The percent default here is 0, unlike the -1 that logIntent uses for the
                    // same extra.
                    events.call(new ProgressEvent(intent.getStringExtra(melribexIdExtra), intent.getIntExtra(stepExtra, -1), intent.getParcelableExtra(infoExtra), intent.getFloatExtra(percentExtra, 0)));
                } else if (intent.getAction().equals(stepFinishedAction)) {
                    logIntent(intent);
                    // melribexExtra is read as a Parcelable typed by inference to Melribex, and is
                    // null when absent.
                    events.call(new StepFinishedEvent(intent.getStringExtra(melribexIdExtra), intent.getIntExtra(stepExtra, -1), intent.getParcelableExtra(infoExtra), intent.getParcelableExtra(melribexExtra)));
                } else if (intent.getAction().equals(finishedAction)) {
                    logIntent(intent);
                    events.call(new FinishedEvent(intent.getStringExtra(melribexIdExtra), intent.getIntExtra(stepExtra, -1), intent.getParcelableExtra(infoExtra), intent.getParcelableExtra(melribexExtra)));
                } else if (intent.getAction().equals(errorAction)) {
                    logIntent(intent);
                    events.call(new ErrorEvent(intent.getStringExtra(melribexIdExtra), intent.getIntExtra(stepExtra, -1), intent.getParcelableExtra(infoExtra), intent.getStringExtra(errorClassExtra), intent.getStringExtra(errorMessageExtra)));
                }
            }
        }
    }
}
