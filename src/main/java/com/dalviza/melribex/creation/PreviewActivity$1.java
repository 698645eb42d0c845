package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.music.MusicActionsListener;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Music picker callbacks for a single preview activity; every method acts on that activity.
 */
class PreviewActivity$1 implements MusicActionsListener {

    final PreviewActivity previewActivity;

    PreviewActivity$1(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
    }

    @Override
    public final void onTrackSelected(AudioInfo audioInfo) {
        PreviewActivity activity = previewActivity;
        // Starts from whatever currentMelribex holds at the moment the track is picked. A later
        // change to the optional does not affect this chain.
        Observable.just(activity.currentMelribex).filter(PreviewActivity$$Lambda$63.lambdaFactory$()).map(PreviewActivity$$Lambda$64.lambdaFactory$())
                .doOnNext(PreviewActivity$$Lambda$65.lambdaFactory$(activity, audioInfo)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(PreviewActivity$$Lambda$66.lambdaFactory$(activity));
    }

    /**
     * The song was cleared in the picker: it is taken off the melribex.
     */
    @Override
    public final void onPrimaryAction() {
        previewActivity.currentMelribex.ifPresent(PreviewActivity$$Lambda$67.lambdaFactory$(previewActivity));
    }

    /**
     * The picker was dismissed.
     */
    @Override
    public final void onSecondaryAction() {
        // Returns to DRAW only when drawing was active and a non-null melribex is present. If
        // drawing was active but no melribex is present, the mode is left unchanged.
        if (previewActivity.previewMode == PreviewActivity.PreviewMode.DRAW) {
            previewActivity.currentMelribex.filter(PreviewActivity$1$$Lambda$1.lambdaFactory$())
                    .ifPresent(PreviewActivity$1$$Lambda$2.lambdaFactory$(this));
        } else {
            previewActivity.previewMode = PreviewActivity.PreviewMode.PREVIEW;
        }
        // Runs on both paths, after the mode has been chosen.
        PreviewActivity.access$4300(previewActivity);
    }

    // Returns to draw mode with the given melribex.
    static void access$4000(PreviewActivity$1 listener, CreationMelribex melribex) {
        PreviewActivity.access$4100(listener.previewActivity, melribex, PreviewActivity.PreviewMode.DRAW);
    }
}
