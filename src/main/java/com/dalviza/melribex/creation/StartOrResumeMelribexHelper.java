package com.dalviza.melribex.creation;

import android.support.v7.app.AlertDialog;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.util.Tracking;
import com.trello.rxlifecycle.ActivityEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class StartOrResumeMelribexHelper {

    MelribexStartedEvent.EntryPoint entryPoint;
    final RxBaseActivity activity;
    final Action1<MelribexStartedEvent.EntryPoint> resultCallback;

    public StartOrResumeMelribexHelper(RxBaseActivity activity, MelribexStartedEvent.EntryPoint entryPoint, Action1<MelribexStartedEvent.EntryPoint> resultCallback) {
        this.activity = activity;
        this.entryPoint = entryPoint;
        this.resultCallback = resultCallback;
    }

    // Offers to resume an unfinished melribex; without one the callback starts a new melribex right away.
    public final void checkForUnfinishedMelribex() {
        // take(1) acts on the relay's first value only. Binding until PAUSE ends the subscription
        // when the activity pauses, so no dialog appears for a paused screen.
        CreationManager.getInstance().melribexRelay.asObservable()
                .compose(activity.bindUntilEvent(ActivityEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread()).take(1)
                .subscribe(melribex -> {
                    // A missing melribex and one with no moments both count as nothing to resume.
                    // The caller then gets its own entry point unchanged.
                    if (melribex == null || !melribex.hasMoments()) {
                        resultCallback.call(entryPoint);
                        return;
                    }

                    Tracking.trackGaEvent("ResumeMelribex", "Resume Melribex Prompt");
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                            .setMessage(R.string.fg_string_unfinished_melribex_resume_now_or_later);
                    // Resuming hands the stored id to the creation flow under the CreationResume
                    // entry point. resultCallback is never called on this path.
                    builder.setPositiveButton(R.string.fg_string_resume, (di, i) -> {
                        Tracking.trackGaEvent("ResumeMelribex", "Resume Melribex Prompt Action", "Resume");
                        Tracking.trackGaEvent("Creation", "ResumeMelribex", "Yes");
                        CreationFlowHelper creationFlowHelper = new CreationFlowHelper(activity);
                        creationFlowHelper.setStartedEvent(new MelribexStartedEvent(MelribexStartedEvent.EntryPoint.CreationResume));
                        creationFlowHelper.melribexId = melribex.getId();
                        creationFlowHelper.launch();
                    });
                    // The unfinished melribex is deleted before the callback runs. The callback
                    // receives DiscardStartNew, not the entry point the helper was built with.
                    builder.setNegativeButton(R.string.fg_string_discard_start_new, (di, i) -> {
                        Tracking.trackGaEvent("ResumeMelribex", "Resume Melribex Prompt Action", "Discard");
                        CreationManager.getInstance().deleteMelribex(melribex.getId());
                        resultCallback.call(MelribexStartedEvent.EntryPoint.DiscardStartNew);
                    });
                    // Only tracked. The melribex stays and no callback runs, so the prompt can
                    // come back on the next check.
                    builder.setNeutralButton(R.string.fg_string_resume_later, (di, i) -> {
                        Tracking.trackGaEvent("ResumeMelribex", "Resume Melribex Prompt Action", "Resume Later");
                    });
                    builder.show();
                });
    }
}
