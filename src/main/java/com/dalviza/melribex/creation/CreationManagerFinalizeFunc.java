package com.dalviza.melribex.creation;

import com.dalviza.melribex.api.DaoException;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;

import rx.Observable;
import rx.Scheduler;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Finalizes one creation melribex: renders its video into a working file on the given scheduler,
 * reporting progress (0..1) to the action, then stores the rendered melribex as the current one
 * through the creation manager and emits it.
 */
public final class CreationManagerFinalizeFunc implements Func1 {
    private final CreationManager creationManager;
    private final Scheduler scheduler;
    private final Action1 action;

    private CreationManagerFinalizeFunc(final CreationManager creationManager, final Scheduler scheduler, final Action1 action) {
        this.creationManager = creationManager;
        this.scheduler = scheduler;
        this.action = action;
    }

    public static Func1 create(final CreationManager creationManager, final Scheduler scheduler, final Action1 action) {
        return new CreationManagerFinalizeFunc(creationManager, scheduler, action);
    }

    /**
     * The watermark follows the preferences; the username is stamped only when that preference is
     * on and a user is signed in.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Object call(final Object o) {
        final CreationMelribex melribex = (CreationMelribex) o;
        final String outputPath = Storage.getWorkingFile("melribex_" + melribex.getId() + ".mp4").getPath();
        String username = null;
        if (Prefs.isUsernameShown() && AuthApi.getCurrentUser() != null) {
            username = AuthApi.getCurrentUser().getUsername();
        }
        return Observable.just(melribex)
                .compose(CreationApi.getInstance().renderMelribexObservable(this.action, this.scheduler, outputPath, Prefs.isWatermarkEnabled(), username))
                .doOnNext(rendered -> {
                    if (!this.creationManager.saveMelribex((CreationMelribex) rendered)) {
                        throw new DaoException("Unable to save melribex");
                    }
                });
    }
}
