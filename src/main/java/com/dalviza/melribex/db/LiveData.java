/*
 * Pairs a SqlBrite query stream with an API cursor: observe() calls the supplied factory on the IO
 * scheduler with the cursor and a first-load flag, and refresh() resets the cursor and both flags
 * before observing again.
 */
package com.dalviza.melribex.db;

import com.dalviza.melribex.api.ApiCursorManager;
import com.squareup.sqlbrite.SqlBrite;

import rx.Observable;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class LiveData {
    public boolean upToDate = true;
    public Observable<SqlBrite.Query> queries;
    public ApiCursorManager.LiveApiCursor cursor;
    Func2<ApiCursorManager.LiveApiCursor, Boolean, Observable<Boolean>> queryFactory;
    boolean initialLoad = true;

	public LiveData(Observable<SqlBrite.Query> queries, ApiCursorManager.LiveApiCursor cursor, Func2<ApiCursorManager.LiveApiCursor, Boolean, Observable<Boolean>> queryFactory) {
        this.cursor = cursor;
        this.queryFactory = queryFactory;
        // initialLoad goes false only when a subscriber to queries receives a query; observe()
        // itself never clears it.
        this.queries = queries.doOnNext(query -> { initialLoad = false; });
	}

    public final Observable<Boolean> observe() {
        return Observable.just(true).observeOn(Schedulers.io()).flatMap(o -> queryFactory.call(cursor, initialLoad)).doOnNext(o -> { upToDate = true; });
    }

    public final Observable<Boolean> refresh() {
        initialLoad = true;
        upToDate = false;
        cursor.reset();
        return observe();
    }
}
