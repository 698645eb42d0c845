/*
 * Drives a paged list from a PaginatedData. subscribe() wires the data's cleared, loaded and data
 * subjects, a cache query, refresh events and scroll events into Rx chains, and returns them in
 * one CompositeSubscription for the caller to unsubscribe. A cleared emission loads the first page
 * with a null cursor. A loaded emission loads the next page, keyed by the last value of the
 * cursor. Each page's cursor is written back with setCursor on the main thread, while the page
 * loader runs on the io scheduler. Listeners, actions, transformers, the cache query and event
 * sources are captured when subscribe() builds the chains; the page loader, the conditions,
 * cursorRequired and loadingListener are read again for each item.
 */
package com.dalviza.melribex.api;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTLoadMoreEvent;
import com.dalviza.melribex.metrics.events.melribex.MelribexTTRefreshEvent;
import com.dalviza.melribex.metrics.events.performance.FirstFeedBackDurationEvent;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.RxErrors;
import com.dalviza.melribex.rx.RxRecyclerViews;
import com.dalviza.melribex.rx.RxSwipeRefreshLayout;
import com.jakewharton.rxbinding.support.v7.widget.RxRecyclerView;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.internal.operators.OnSubscribeRedo;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorOnBackpressureBuffer;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * T is the item type of each page's list and of the PaginatedData this coordinator drives.
 */
public class PaginatedDataViewCoordinator<T> {
    PaginatedData<T> data;

    /**
     * Gets each emission of the data subject on the main thread, after a 100 ms throttle;
     * subscribe() captures it, so it must be set before then.
     */
    public Action1<PaginatedData<T>> dataConsumer;
    /**
     * Gets every refresh-chain page on the main thread, after firstPageAction has run on the io
     * scheduler.
     */
    public Action1<Page<List<T>>> pageConsumer = (data) -> {};

    /**
     * Called with null for the first page and with the cursor's last value for later pages; it is
     * read again for each load, so it may be replaced after subscribe().
     */
    public Func1<String, Observable<Page<List<T>>>> pageLoader;
    /**
     * Gates the refresh and load-more tracking events, so nothing is sent until a condition is
     * set.
     */
    Func0<Boolean> trackingCondition = () -> false;
    /** Scrolling loads more only while this holds; by default always. */
    private Func0<Boolean> visibleCondition = () -> true;
    /**
     * Sees each load notification that passed the cursor filter, before the load-more event is
     * sent and the transformers run.
     */
    private Action1<PaginatedData<T>> dataListener = (val) -> {};
    /**
     * Sees each refresh event before the data is cleared.
     */
    private Action1<Object> eventListener = (val) -> {};

    /**
     * All six transformers are identity until bindSwipeRefresh or setLoadingControls replaces them
     * together; subscribe() captures them, so binding must come first.
     */
    private Observable.Transformer<PaginatedData<T>, PaginatedData<T>> refreshTransformer     = o -> o;
    Observable.Transformer<ApiCursor, ApiCursor> cursorRefreshTransformer  = o -> o;
    private Observable.Transformer<PaginatedData<T>, PaginatedData<T>> loadTransformer        = o -> o;
    private Observable.Transformer<PaginatedData<T>, PaginatedData<T>> loadMoreTransformer    = o -> o;
    Observable.Transformer<ApiCursor, ApiCursor> cursorErrorTransformer    = o -> o;
    private Observable.Transformer<PaginatedData<T>, PaginatedData<T>> loadingTransformer     = o -> o;
    public TrackingGlobals trackingGlobals;

    /**
     * Called by notifyLoading with the current loading flag.
     */
    public Action1<Boolean> loadingListener;

    /**
     * Each emission clears the data.
     */
    public Observable<?> refreshEvents = Observable.never();
    /**
     * Set by the bindRecyclerView methods; each emission that passes the scroll filter calls
     * onSuccess on the data.
     */
    private Observable<?> scrollEvents = Observable.never();

    /**
     * Shared by both load chains: the cursor transformers see a completed empty sequence, the
     * error is reported, and an observable that never emits takes over, so the subscriber
     * downstream sees neither the error nor a completion.
     */
    private Func1<Throwable, Observable<Page<List<T>>>> errorHandler = (error) -> {
        Observable.<ApiCursor>empty()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(cursorRefreshTransformer)
                .compose(cursorErrorTransformer)
                .subscribe();

        // errorConsumer is read when the error happens, so a consumer assigned after construction
        // is the one used.
        this.errorConsumer.call(error);
        return Observable.never();
    };

    /** Whether or not a loaded cursor is necessary to continue loading. Defaults to true. */
    AtomicBoolean cursorRequired = new AtomicBoolean(true);
    /**
     * Must be set before subscribe(), which calls throttleFirst on it directly.
     */
    private Observable<SqlBrite.Query> cacheQuery;
    /**
     * Runs on the io scheduler for each load-more page, before the page hops to the main thread.
     */
    private Action1<Page<List<T>>> pageAction;
    /**
     * Runs on the io scheduler for each refresh page, before pageConsumer.
     */
    private Action1<Page<List<T>>> firstPageAction;

    /**
     * Whether the cache query and page actions are wrapped to track the initial load. Disabled by default.
     */
    @SuppressWarnings("JavaDoc")
    private boolean callbacksWrapped = false;

    /**
     * Cleared by the wrapped cache query when it lets a result through, and set again by wrapped
     * page actions.
     */
    AtomicBoolean initialLoad = new AtomicBoolean(true);
    /**
     * Becomes the manual flag of the next tracked refresh event, then is cleared.
     */
    volatile AtomicBoolean ttRefreshPending = new AtomicBoolean(true);

    /**
     * The tag in which to prefix all our log messages, to clearly identify which manager they came from.
     */
    String logTag;

    /**
     * Default error sink: logs under logTag and reports the throwable; it is public, so callers
     * can replace it.
     */
    public Action1<Throwable> errorConsumer = (throwable) -> {
        Log.e(logTag, "!!!!!!! Error caught:", throwable);
        RxErrors.reportError(MelribexApplication.getAppContext(), logTag, throwable);
    };

    /**
     * False from the start of a refresh until a page arrives on either chain.
     */
    AtomicBoolean loading = new AtomicBoolean(false);

    final void notifyLoading() {
        // Nothing is told when no listener is set.
        if (loadingListener != null) loadingListener.call(loading.get());
    }

    /**
     * Throws a NullPointerException at once if data is null, since every chain in subscribe()
     * starts from it.
     */
    public PaginatedDataViewCoordinator(String logTag, PaginatedData<T> data) {
        this.logTag = logTag;
        this.data   = Objects.requireNonNull(data, "data is required");
    }

    public PaginatedDataViewCoordinator(PaginatedData<T> data) {
        this("FG/PaginatedDataVC", data);
    }

    public final CompositeSubscription subscribe() {
        // Clears the data at the end of subscribe() only when it holds no data yet, so an existing
        // list is kept.
        return subscribe(data.hasNoData());
    }

    public final CompositeSubscription subscribe(boolean clearData) {
        CompositeSubscription subscriptions = new CompositeSubscription();
        // Refresh chain: each cleared emission, at most one per 100 ms (a second clear 50 ms after
        // the first is dropped), resets the loading flag and runs the refresh transformer on the
        // main thread. It then loads the first page with a null cursor on the io scheduler.
        // Everything before doOnNext(firstPageAction) is wrapped in a retry, so an error that
        // reaches it resubscribes to the subject.
        Observable<ApiCursor> refresh =
                OnSubscribeRedo.retry(this.data.clearedSubject.lift(OperatorAsObservable.<PaginatedData<T>>instance())
                        .throttleFirst(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(val -> {
                        })
                        .doOnNext((value) -> {
                            // With ttRefreshPending initially true, the first tracked refresh
                            // sends manual true and later ones send false, until
                            // setTtRefreshPending(true) is called again.
                            if (trackingCondition.call()) {
                                MelribexTTRefreshEvent event = new MelribexTTRefreshEvent();
                                event.manual = ttRefreshPending.getAndSet(false);
                                event.setTrackingGlobals(trackingGlobals).send();
                            }
                        })
                        .doOnNext(val -> { this.loading.set(false);
                        })
                        .compose(refreshTransformer)
                        .observeOn(Schedulers.io())
                        .flatMap(val -> this.pageLoader.call(null)
                                .doOnNext(val2 -> {
                                    // Sent for every page the first-page loader emits: with
                                    // startTimeMillis 1000 and a page at 4500, the event carries
                                    // 3500 ms.
                                    long startTime = MelribexApplication.getInstance().startTimeMillis;
                                    FirstFeedBackDurationEvent event = new FirstFeedBackDurationEvent();
                                    event.feedBackTime = System.currentTimeMillis() - startTime;
                                    event.send();
                                })
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(errorHandler)
                        .observeOn(Schedulers.io()))
                        .doOnNext(firstPageAction)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(pageConsumer)
                        .map(page -> page.cursor);

        // Writes each page's cursor into the data, then sets the loading flag and reports it.
        subscriptions.add(
                refresh
                        .doOnNext(data::setCursor)
                        .subscribe((nxt) -> { loading.set(true); notifyLoading(); }, (error) -> {
                            // On the outer error path, the cursor refresh transformer gets an
                            // empty sequence before the error is reported.
                            Observable.<ApiCursor>empty().compose(cursorRefreshTransformer).subscribe();
                            errorConsumer.call(error);
                        }));

        // Load-more chain: each loaded emission, throttled to one per 100 ms, passes only if its
        // cursor and the cursor's last value are not null. The cursorRequired filter then drops an
        // empty last value while the flag is true, but passes it to the loader while the flag is
        // false. The load runs on io, retried as in refresh, and pageAction runs on io before the
        // cursor is written back on the main thread.
        Observable<ApiCursor> loadMore =
                OnSubscribeRedo.retry(this.data.loadedSubject.lift(OperatorAsObservable.<PaginatedData<T>>instance())
                        .throttleFirst(100, TimeUnit.MILLISECONDS)
                        .compose(loadTransformer)
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(val -> val != null && val.cursor != null && val.cursor.getLast() != null)
                        .doOnNext(val -> {
                        })
                        .doOnNext(this.dataListener)
                        .doOnNext((value) -> {
                            // Sent only while the tracking condition holds, and without tracking
                            // globals.
                            if (trackingCondition.call()) {
                                new MelribexTTLoadMoreEvent().send();
                            }
                        })
                        .compose(loadingTransformer)
                        .compose(loadMoreTransformer)
                        .map((pagedData) -> Optional.ofNullable(pagedData)
                                .map((val) -> val.cursor)
                                .filter(Lambdas::isNotNull)
                                .map(ApiCursor::getLast)
                                .orElse(null))
                        // Do not fetch if cursor is required and not set.
                        .filter(val -> !cursorRequired.get() || !TextUtils.isEmpty(val))
                        .observeOn(Schedulers.io())
                        .flatMap(val -> this.pageLoader.call(val)
                                .doOnNext(val2 -> {}))
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(errorHandler)
                        .observeOn(Schedulers.io()))
                        .doOnNext(this.pageAction)
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(p -> p.cursor);

        // Same write-back as refresh: the cursor goes into the data, then the loading flag is set
        // and reported.
        subscriptions.add(
                loadMore
                        .doOnNext(data::setCursor)
                        .subscribe((nxt) -> {
                            loading.set(true); notifyLoading(); }, (error) -> {
                            // Here the cursor error transformer, not the refresh one, sees the
                            // empty sequence.
                            Observable.<ApiCursor>empty().compose(cursorErrorTransformer).subscribe();
                            errorConsumer.call(error);
                        }));

        // Data chain: emissions are throttled to one per 100 ms, buffered against backpressure,
        // logged on the computation scheduler, and handed to dataConsumer on the main thread.
        subscriptions.add(this.data.dataSubject.lift(OperatorAsObservable.<PaginatedData<T>>instance())
                        .throttleFirst(100, TimeUnit.MILLISECONDS)
                        .lift(OperatorOnBackpressureBuffer.<PaginatedData<T>>instance())
                        .observeOn(Schedulers.computation())
                        .doOnNext((v) -> {
                            @SuppressWarnings("UnnecessaryLocalVariable") List<?> list = v.data;
                            // Only the size is logged, and a null list is skipped rather than
                            // failing the chain.
                            if (list != null) Log.d(logTag, "Pre-Cache cursor list data, size=" + list.size());
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext((view) -> {

                        })
                        .doOnNext(dataConsumer)
                        .doOnNext((view) -> {
                            // After new data reaches dataConsumer, both cursor transformers see a
                            // completed empty sequence, the same signal the error handler sends.
                            Observable.<ApiCursor>empty()
                                    .compose(cursorRefreshTransformer)
                                    .compose(cursorErrorTransformer)
                                    .subscribe();
                        })
                        .subscribe((observable) -> {
                        },
                                errorConsumer
                        ));

        // Cache chain: query results are throttled to one per 100 ms, nulls are dropped, and the
        // rest are buffered and moved to the main thread, where the data is filled from each
        // query.
        Observable<SqlBrite.Query> cache = cacheQuery
                .throttleFirst(100, TimeUnit.MILLISECONDS)
                .filter(Lambdas::isNotNull)
                .lift(OperatorOnBackpressureBuffer.<SqlBrite.Query>instance())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((query) -> {

                });

        // notifyLoading here reports the current flag; a cache update never changes it.
        subscriptions.add(
                cache
                        .doOnNext(data::setDataFromQuery)
                        .subscribe((result) -> { notifyLoading(); },
                                errorConsumer
                        ));

        // Each refresh event goes to the event listener and then clears the data; with
        // bindSwipeRefreshWithEvents these are the layout's refresh gestures.
        subscriptions.add(
                this.refreshEvents
                        .doOnNext((v) -> {
                        })
                        .doOnNext(this.eventListener)
                        .subscribe((result) -> { this.data.clear(); },
                                errorConsumer
                        )
        );

        // Scroll events are dropped while the data reports no more pages, or while the visible
        // condition fails. Reaching the end therefore never calls onSuccess.
        subscriptions.add(this.scrollEvents
                .filter((v) -> this.data.hasMore() && visibleCondition.call())
                .doOnNext((v) -> {
                })
                .subscribe((result) -> {
                            // Runs on whichever thread delivers the scroll events, as this chain
                            // sets no scheduler.
                            this.data.onSuccess();
                        },
                        errorConsumer
                )
        );

        // Runs after every chain is subscribed, so anything the clear publishes on the data's
        // subjects reaches them.
        if (clearData) this.data.clear();

        // The caller owns these six subscriptions and must unsubscribe them to stop the chains.
        return subscriptions;
    }

    /**
     * The source of the pages: given the cursor of the next page (null for the first), the page.
     */
    public final PaginatedDataViewCoordinator<T> setPageLoader(Func1<String, Observable<Page<List<T>>>> pageLoader) {
        this.pageLoader = pageLoader;
        return this;
    }

    /**
     * Told, on each cache update and each page that arrives, whether a page has arrived since the
     * last refresh began (true: loaded).
     */
    public final PaginatedDataViewCoordinator<T> setLoadingListener(Action1<Boolean> loadingListener) {
        this.loadingListener = loadingListener;
        return this;
    }

    public final PaginatedDataViewCoordinator<T> setTrackingCondition(Func0<Boolean> trackingCondition) {
        // A null argument restores the default false.
        this.trackingCondition = (trackingCondition != null ? trackingCondition : () -> false);
        return this;
    }

    /**
     * For coordinators that share one list view: scrolling asks this coordinator for more only
     * while the condition holds (e.g. while its data is the one shown).
     */
    public final PaginatedDataViewCoordinator<T> setVisibleCondition(Func0<Boolean> visibleCondition) {
        // A null argument restores the default, so the scroll chain never has to check for null.
        this.visibleCondition = (visibleCondition != null ? visibleCondition : () -> true);
        return this;
    }

    public final PaginatedDataViewCoordinator<T> setDataListener(Action1<PaginatedData<T>> dataListener) {
        // Null restores a no-op; subscribe() captures the listener, so a call made afterwards does
        // not reach chains already built.
        this.dataListener = (dataListener != null ? dataListener : (val) -> {});
        return this;
    }

    public final PaginatedDataViewCoordinator<T> setEventListener(Action1<Object> eventListener) {
        // Null restores a no-op; like the data listener, this one is captured by subscribe().
        this.eventListener = (eventListener != null ? eventListener : (val) -> {});
        return this;
    }

    /**
     * Replaces all six transformers, overwriting any set by setLoadingControls.
     */
    public final PaginatedDataViewCoordinator<T> bindSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        this.refreshTransformer        = RxSwipeRefreshLayout.refreshingOnEmission(swipeRefreshLayout);
        this.cursorRefreshTransformer  = RxSwipeRefreshLayout.refreshingWhileLoading(swipeRefreshLayout);
        this.loadTransformer           = RxSwipeRefreshLayout.finishRefreshWhenIdle(swipeRefreshLayout);
        this.loadMoreTransformer       = RxSwipeRefreshLayout.refreshingOnEmission(swipeRefreshLayout);
        this.cursorErrorTransformer    = RxSwipeRefreshLayout.refreshingWhileLoading(swipeRefreshLayout);
        this.loadingTransformer        = RxSwipeRefreshLayout.finishRefreshWhenIdle(swipeRefreshLayout);
        return this;
    }

    /** Supplies the loading transformers, so that loading controls other than a SwipeRefreshLayout can be used.
     */
    public static interface LoadingControlProvider<T> {
        /**
         * Applied on the main thread to each cleared emission, before the first page loads.
         */
        Observable.Transformer<PaginatedData<T>, PaginatedData<T>> getRefreshTransformer();

        /**
         * Applied to an empty sequence after a load error on either chain, after an error in the
         * refresh write-back, and after each data update.
         */
        Observable.Transformer<ApiCursor, ApiCursor> getCursorRefreshTransformer();

        /**
         * Applied to each load notification before the main-thread hop and the cursor filter.
         */
        Observable.Transformer<PaginatedData<T>, PaginatedData<T>> getLoadTransformer();

        /**
         * Applied in the load-more chain after the loading transformer, just before the cursor's
         * last value is taken.
         */
        Observable.Transformer<PaginatedData<T>, PaginatedData<T>> getLoadMoreTransformer();

        /**
         * Applied to an empty sequence after a load error on either chain, after an error in the
         * load-more write-back, and after each data update.
         */
        Observable.Transformer<ApiCursor, ApiCursor> getCursorErrorTransformer();

        /**
         * Applied after the data listener and tracking event in the load-more chain.
         */
        Observable.Transformer<PaginatedData<T>, PaginatedData<T>> getLoadingTransformer();
    }

    public final PaginatedDataViewCoordinator<T> setLoadingControls(LoadingControlProvider<T> provider) {
        // A null provider leaves the current transformers in place.
        if (provider != null) {
            this.refreshTransformer        = provider.getRefreshTransformer();
            this.cursorRefreshTransformer  = provider.getCursorRefreshTransformer();
            this.loadTransformer           = provider.getLoadTransformer();
            this.loadMoreTransformer       = provider.getLoadMoreTransformer();
            this.cursorErrorTransformer    = provider.getCursorErrorTransformer();
            this.loadingTransformer        = provider.getLoadingTransformer();
        }
        return this;
    }

    public final PaginatedDataViewCoordinator<T> bindSwipeRefreshWithEvents(SwipeRefreshLayout swipeRefreshLayout) {
        // Adds the layout's refresh gestures as refreshEvents on top of the transformer binding.
        PaginatedDataViewCoordinator<T> result = bindSwipeRefresh(swipeRefreshLayout);
        result.refreshEvents = RxSwipeRefreshLayout.refreshes(swipeRefreshLayout);
        return result;
    }

    public final PaginatedDataViewCoordinator<T> bindRecyclerView(RecyclerView recyclerView) {
        // Replaces any earlier scroll source; loadMoreTen decides which scroll events count.
        this.scrollEvents = RxRecyclerView.scrollEvents(recyclerView).compose(RxRecyclerViews.loadMoreTen());
        return this;
    }

    /**
     * Same as bindRecyclerView, but uses a load-more threshold of 5.
     * @param recyclerView the recycler view whose scrolling triggers loading more data
     * @return this, for chaining
     */
    public final PaginatedDataViewCoordinator<T> bindRecyclerViewPrefetch(RecyclerView recyclerView) {
        this.scrollEvents = RxRecyclerView.scrollEvents(recyclerView).compose(RxRecyclerViews.loadMoreWithThreshold(5));
        return this;
    }

    public final PaginatedDataViewCoordinator<T> setCacheQuery(Observable<SqlBrite.Query> cacheQuery) {
        // With the flag true, the first query passes and clears it, and later queries are dropped
        // until a wrapped page action sets it again.
        if (callbacksWrapped) {
            this.cacheQuery = cacheQuery.filter((v) -> initialLoad.getAndSet(false));
        } else {
            this.cacheQuery = cacheQuery;
        }
        return this;
    }

    public final PaginatedDataViewCoordinator<T> setPageAction(Action1<Page<List<T>>> pageAction) {
        if (callbacksWrapped) {
            // The flag is set before the caller's action, so the next cache query result passes.
            this.pageAction = (v) -> { initialLoad.set(true); pageAction.call(v); };
        } else {
            this.pageAction = pageAction;
        }
        return this;
    }

    /**
     * Action used to consume the page loaded on refresh. Pages loaded afterwards are passed to the
     * page action instead.
     * @param firstPageAction action used on the refreshed first page only
     * @return this, for chaining
     */
    public final PaginatedDataViewCoordinator<T> setFirstPageAction(Action1<Page<List<T>>> firstPageAction) {
        if (callbacksWrapped) {
            // The flag is set before the caller's action, so a cache query result may pass after
            // each refreshed page.
            this.firstPageAction = (v) -> { initialLoad.set(true); firstPageAction.call(v); };
        } else {
            this.firstPageAction = firstPageAction;
        }
        return this;
    }

    public final PaginatedDataViewCoordinator<T> setCursorRequired(boolean cursorRequired) {
        // Read for each load notification, so a change takes effect on a chain that is already
        // running.
        this.cursorRequired.set(cursorRequired);
        return this;
    }

    /**
     * Enables initial load tracking. Once enabled, a cache query set afterwards only passes a result while
     * the initial load flag is set (clearing it), and page actions set afterwards set the flag again.
     *
     * @param initialLoad the starting value of the initial load flag.
     * @return <code>this</code>, for chaining.
     */
    public final PaginatedDataViewCoordinator<T> setInitialLoad(boolean initialLoad) {
        this.callbacksWrapped = true;
        this.initialLoad.set(initialLoad);
        return this;
    }

    public final PaginatedDataViewCoordinator<T> setTtRefreshPending(boolean pending) {
        // Lets the next tracked refresh report manual as true.
        this.ttRefreshPending.set(pending);
        return this;
    }
}
