/*
 * Base ViewModel that collects RxJava subscriptions from subclasses and disposes them in
 * onCleared. That method also detaches each observer recorded in observerPairs from its LiveData,
 * then empties the list.
 */
package com.ss.android.ugc.live.tools.utils.rxutils;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.util.Pair;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RxViewModel extends ViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<Pair<LiveData, Observer>> observerPairs = new ArrayList<>();

    @Override
    protected void onCleared() {
        // clear disposes every added subscription but leaves the container usable, whereas dispose
        // would not.
        disposables.clear();
        for (Pair<LiveData, Observer> pair : observerPairs) {
            pair.first.removeObserver(pair.second);
        }
        observerPairs.clear();
    }

    protected final void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
