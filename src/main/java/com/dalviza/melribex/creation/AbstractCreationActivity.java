package com.dalviza.melribex.creation;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.Menu;

import com.annimon.stream.Optional;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.Storage;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;

/**
 * Base for creation screens. It keeps the latest melribex from CreationApi and republishes it to
 * subclasses through melribexRelay.
 */
public abstract class AbstractCreationActivity extends RxBaseActivity {
    /**
     * Replays the last non-null melribex to late subscribers. Only access$4000 feeds it.
     */
    public BehaviorRelay<CreationMelribex> melribexRelay = BehaviorRelay.create();
    public CreationApi creationApi;
    /**
     * Empty until the first non-null emission arrives. It becomes empty again after a discard or a
     * null emission.
     */
    public Optional<CreationMelribex> currentMelribex;

    public AbstractCreationActivity() {
        creationApi = CreationApi.getInstance();
        currentMelribex = Optional.empty();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // asObservable hides the relay, so nothing here can push into it. The subscription ends on
        // DESTROY, and results arrive on the main thread.
        this.creationApi.currentMelribexRelay
                .lift(OperatorAsObservable.instance())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AbstractCreationActivity$$Lambda$1.lambdaFactory$(this), AbstractCreationActivity$$Lambda$2.lambdaFactory$(this));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean prepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        setNavigationIconColor(-1);
        return prepareOptionsMenu;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just the first start.
        ResumeMelribexService.cancelResumeReminder(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the A/B flag is on, the screen allows it and a melribex is loaded is its resume
        // started on pause.
        if (ABTest.isShowFgInProgressNotification() && allowsBackgroundResume()) {
            this.currentMelribex.ifPresent(AbstractCreationActivity$$Lambda$3.lambdaFactory$(this));
        }
    }

    /**
     * Whether leaving this screen may start the background resume of the current melribex.
     */
    public boolean allowsBackgroundResume() {
        return true;
    }

    public void onMelribexLoaded(@NonNull CreationMelribex creationMelribex) {
    }

    protected void onMelribexSet(@NonNull Optional<CreationMelribex> oldVal, @NonNull CreationMelribex creationMelribex) {
    }

    /**
     * Passes only positions of moments that exist in the current melribex when the position
     * arrives.
     */
    @SuppressWarnings("unchecked")
    public static Observable.Transformer<Integer, Integer> autoSaveOnRelayed(AbstractCreationActivity activity) {
        return AbstractCreationActivity$$Lambda$12.lambdaFactory$(activity);
    }

    /**
     * Turns a position into its moment, paired with the current melribex (first the moment, then
     * the melribex). Positions that arrive while no melribex is loaded are dropped.
     */
    @SuppressWarnings("unchecked")
    public static Observable.Transformer<Integer, Pair<CreationMoment, CreationMelribex>> autoSavePositionTakenRelay(AbstractCreationActivity activity) {
        return observable -> observable
                .compose(AbstractCreationActivity$$Lambda$13.lambdaFactory$(activity))
                .compose(AbstractCreationActivity$$Lambda$15.lambdaFactory$(activity));
    }

    /**
     * Passes an item only if the current melribex has at least one moment when it arrives.
     */
    @SuppressWarnings("unchecked")
    public final <T> Observable<T> requireMoments(Observable<T> observable) {
        return access$4600(this, observable);
    }

    /**
     * Replaces each item with the current melribex; items that arrive while none is loaded are
     * dropped.
     */
    @SuppressWarnings("unchecked")
    public final <T> Observable<CreationMelribex> toCurrentMelribex(Observable<T> observable) {
        return access$4700(this, observable);
    }

    /**
     * Passes only positions of moments that exist in the current melribex.
     */
    @SuppressWarnings("unchecked")
    public final Observable<Integer> requireWithinBounds(Observable<Integer> observable) {
        return access$4800(this, observable);
    }

    /**
     * Turns a position into the moment at that position of the current melribex.
     */
    @SuppressWarnings("unchecked")
    public final Observable<CreationMoment> toMoment(Observable<Integer> observable) {
        return access$4900(this, observable);
    }

    /**
     * Pairs each item with the current melribex (first the item, then the melribex).
     */
    @SuppressWarnings("unchecked")
    public final <T> Observable<Pair<T, CreationMelribex>> pairWithMelribex(Observable<T> observable) {
        return access$5100(this, observable);
    }

    /**
     * Discards the current melribex if its id is non-empty. Does nothing when none is loaded.
     */
    public final void subscribeToMelribex() {
        this.currentMelribex.map(AbstractCreationActivity$$Lambda$4.lambdaFactory$()).filter(AbstractCreationActivity$$Lambda$5.lambdaFactory$()).ifPresent(AbstractCreationActivity$$Lambda$6.lambdaFactory$(this));
    }

    /**
     * A null emission clears the current melribex without running any hook. Otherwise the order
     * is loaded hook, then set hook with the previous value, then the relay.
     */
    static void access$4000(AbstractCreationActivity activity, CreationMelribex melribex) {
        Optional<CreationMelribex> oldVal = activity.currentMelribex;
        activity.currentMelribex = Optional.ofNullable(melribex);
        if (activity.currentMelribex.isPresent()) {
            activity.onMelribexLoaded(melribex);
            activity.onMelribexSet(oldVal, melribex);
            activity.melribexRelay.call(melribex);
        }
    }

    static void access$4100(AbstractCreationActivity activity, CreationMelribex melribex) {
        // A melribex with no moments is never handed to the resume service.
        if (melribex.hasMoments()) {
            ResumeMelribexService.startResume(activity.getApplicationContext(), melribex.getId());
        }
    }

    static String access$4200(CreationMelribex melribex) {
        return melribex.getId();
    }

    // Drops the melribex with the given id and clears the current one
    static void access$4300(AbstractCreationActivity activity, String melribexId) {
        activity.creationApi.removeMelribex(melribexId);
        CreationFlipagrams.deleteLocalFiles(melribexId);
        activity.currentMelribex = Optional.empty();
    }

    /**
     * Passes an item only if a melribex is loaded when that item arrives.
     */
    static Observable access$4400(AbstractCreationActivity activity, Observable observable) {
        return observable.filter(AbstractCreationActivity$$Lambda$32.lambdaFactory$(activity));
    }

    static Boolean access$4500(List list) {
        return !list.isEmpty();
    }

    /**
     * Passes an item only if the current melribex has at least one moment. Nothing passes when
     * none is loaded.
     */
    static Observable access$4600(AbstractCreationActivity activity, Observable observable) {
        return observable.filter(AbstractCreationActivity$$Lambda$31.lambdaFactory$(activity));
    }

    /**
     * Replaces each item with the current melribex. Items that arrive while none is loaded are
     * dropped.
     */
    static Observable access$4700(AbstractCreationActivity activity, Observable observable) {
        return observable.map(AbstractCreationActivity$$Lambda$28.lambdaFactory$(activity)).filter(AbstractCreationActivity$$Lambda$29.lambdaFactory$())
                .map(AbstractCreationActivity$$Lambda$30.lambdaFactory$());
    }

    /**
     * Keeps non-null indices in [0, moment count). With 3 moments, 0 to 2 pass, while -1 and 3 are
     * dropped.
     */
    static Observable access$4800(AbstractCreationActivity activity, Observable observable) {
        return observable.filter(AbstractCreationActivity$$Lambda$24.lambdaFactory$()).filter(AbstractCreationActivity$$Lambda$25.lambdaFactory$())
                .filter(AbstractCreationActivity$$Lambda$26.lambdaFactory$(activity));
    }

    /**
     * Turns an index into its moment through the pairing chain below.
     */
    static Observable access$4900(AbstractCreationActivity activity, Observable observable) {
        return observable.compose(AbstractCreationActivity$$Lambda$14.lambdaFactory$(activity)).map(AbstractCreationActivity$$Lambda$23.lambdaFactory$());
    }

    /**
     * Turns an index into an (index, moment) pair. Null indices and pairs rejected by access$5400
     * are dropped.
     */
    static Observable access$5000(AbstractCreationActivity activity, Observable observable) {
        return observable.filter(AbstractCreationActivity$$Lambda$20.lambdaFactory$()).compose(AbstractCreationActivity$$Lambda$15.lambdaFactory$(activity))
                .map(AbstractCreationActivity$$Lambda$21.lambdaFactory$()).filter(AbstractCreationActivity$$Lambda$22.lambdaFactory$());
    }

    /**
     * Pairs each item with the current melribex. Items that arrive while none is loaded are
     * dropped.
     */
    static Observable access$5100(AbstractCreationActivity activity, Observable observable) {
        return observable.map(AbstractCreationActivity$$Lambda$16.lambdaFactory$(activity)).filter(AbstractCreationActivity$$Lambda$17.lambdaFactory$())
                .map(AbstractCreationActivity$$Lambda$18.lambdaFactory$());
    }

    /**
     * Reads the field at call time, so a melribex loaded after subscribing is seen.
     */
    static Optional access$5200(AbstractCreationActivity activity, Object o) {
        return activity.currentMelribex.map(AbstractCreationActivity$$Lambda$19.lambdaFactory$(o));
    }

    static Pair access$5300(Object o, CreationMelribex melribex) {
        return Pair.create(o, melribex);
    }

    // Pairs the index with its moment, or null when the index is out of range
    static Pair access$5400(Pair pair) {
        int index = ((Number) pair.first).intValue();
        CreationMelribex melribex = (CreationMelribex) pair.second;
        return index >= 0 && index < melribex.getMomentCount()
                ? Pair.create(pair.first, melribex.getMoment(index)) : null;
    }

    static CreationMoment access$5500(Pair pair) {
        return (CreationMoment) pair.second;
    }

    static Boolean access$5600(Number number) {
        return number.intValue() >= 0;
    }

    static Boolean access$5700(AbstractCreationActivity activity, Number number) {
        return activity.currentMelribex.filter(AbstractCreationActivity$$Lambda$27.lambdaFactory$(number)).isPresent();
    }

    static boolean access$5800(Number number, CreationMelribex melribex) {
        return number.intValue() < melribex.getMomentCount();
    }

    /**
     * True only when a melribex is loaded and its moment list is non-empty.
     */
    static Boolean access$6000(AbstractCreationActivity activity) {
        return ((Boolean) activity.currentMelribex.map(AbstractCreationActivity$$Lambda$8.lambdaFactory$()).map(AbstractCreationActivity$$Lambda$9.lambdaFactory$())
                .orElse(Boolean.valueOf(false))).booleanValue();
    }

    static Boolean access$6100(AbstractCreationActivity activity) {
        return activity.currentMelribex.isPresent();
    }
}
