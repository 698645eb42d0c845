package com.dalviza.melribex.feed.v2;

import android.widget.Toast;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.util.Toasts;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Moves a comment page load to the main thread and turns its errors into an ended loading state.
 */
public final class MelribexDetailViewAdapterV2$$Lambda$8 implements Observable.Transformer {
    private final MelribexDetailViewAdapterV2 adapter;
    private final boolean showErrorToast;

    private MelribexDetailViewAdapterV2$$Lambda$8(MelribexDetailViewAdapterV2 adapter, boolean showErrorToast) {
        this.adapter = adapter;
        this.showErrorToast = showErrorToast;
    }

    /**
     * Each call gives a new transformer; showErrorToast decides whether a failure also shows the
     * connection toast.
     */
    public static Observable.Transformer lambdaFactory$(MelribexDetailViewAdapterV2 adapter, boolean showErrorToast) {
        return new MelribexDetailViewAdapterV2$$Lambda$8(adapter, showErrorToast);
    }

    @Override
    public final Object call(Object obj) {
        Observable observable = (Observable) obj;
        // A failure ends the load here: it is logged, optionally toasted, and stored through
        // setLoadingMore. Once stored, the scroll trigger requests no more pages until a
        // successful page or setMelribex clears it.
        return observable.observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext((rx.functions.Func1<Throwable, Observable>) throwable -> {
            Log.e("FG/FlipagramDetailViewAdapterV2", throwable.getMessage(), throwable);
            if (showErrorToast) {
                Toasts toasts = Toasts.forResource(R.string.fg_creation_please_check_internet_connection);
                toasts.duration = Toast.LENGTH_LONG;
                toasts.show();
            }
            adapter.setLoadingMore(false, throwable);
            return Observable.empty();
        });
    }
}
