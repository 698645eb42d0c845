/*
 * Action1 that writes each emitted ApiCursor into the PaginatedData captured by lambdaFactory$
 * through setCursor. A null value passes the cast and reaches setCursor, while a value that is not
 * a cursor fails with ClassCastException.
 */
package com.dalviza.melribex.home;

import com.dalviza.melribex.api.ApiCursor;
import com.dalviza.melribex.api.PaginatedData;


import rx.functions.Action1;

final class MessagesFragment$$Lambda$13 implements Action1 {
    private final PaginatedData arg$1;

    private MessagesFragment$$Lambda$13(PaginatedData paginatedData) {
        this.arg$1 = paginatedData;
    }

    public static Action1 lambdaFactory$(PaginatedData paginatedData) {
        return new MessagesFragment$$Lambda$13(paginatedData);
    }

    @Override
    public void call(Object obj) {
        this.arg$1.setCursor((ApiCursor) obj);
    }
}
