package com.dalviza.melribex.home;

import com.dalviza.melribex.api.PaginatedData;
import com.squareup.sqlbrite.SqlBrite;


import rx.functions.Action1;

/**
 * Stores each emitted SqlBrite.Query into the captured PaginatedData through setDataFromQuery. Anything
 * other than a Query or null fails with ClassCastException.
 */
final class MessagesFragment$$Lambda$22 implements Action1 {
    private final PaginatedData arg$1;

    private MessagesFragment$$Lambda$22(PaginatedData paginatedData) {
        this.arg$1 = paginatedData;
    }

    public static Action1 lambdaFactory$(PaginatedData paginatedData) {
        return new MessagesFragment$$Lambda$22(paginatedData);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.setDataFromQuery((SqlBrite.Query) obj);
    }
}
