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
        // Starts from whatever melribexOptional holds at the moment the track is picked. A later
        // change to the optional does not affect this chain.
        Observable.b(activity.melribexOptional).d(PreviewActivity$$Lambda$63.lambdaFactory$()).f(PreviewActivity$$Lambda$64.lambdaFactory$())
                .b(PreviewActivity$$Lambda$65.lambdaFactory$(activity, audioInfo)).a(AndroidSchedulers.mainThread())
                .c(PreviewActivity$$Lambda$66.lambdaFactory$(activity));
    }

    @Override
    public final void onTrackCleared() {
        previewActivity.clearMusic(true);
    }

    @Override
    public final void onDismissed() {
        // Returns to DRAW only when drawing was active and a non-null melribex is present. If
        // drawing was active but no melribex is present, the mode is left unchanged.
        if (previewActivity.wasDrawing) {
            previewActivity.melribexOptional.a(PreviewActivity$1$$Lambda$1.lambdaFactory$())
                    .a(PreviewActivity$1$$Lambda$2.lambdaFactory$(this));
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
