/*
 * A single shared action that throws a ServiceException holding the response whenever isSuccess is
 * false. It runs inside doOnNext, so RxJava delivers the throw to subscribers as an onError.
 */
package com.dalviza.melribex.api;


import rx.functions.Action1;

/* synthetic */
final class AbstractApi$$Lambda$9 implements rx.functions.Action1 {
    private static final AbstractApi$$Lambda$9 instance = new AbstractApi$$Lambda$9();

    private AbstractApi$$Lambda$9() {
    }

    public static rx.functions.Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final void call(Object apiResponse) {
        if (!((ApiResponse) apiResponse).isSuccess()) {
            // Carries the response, so callers can act on its error code.
            final ServiceException exception = new ServiceException();
            exception.response = (ApiResponse) apiResponse;
            throw exception;
        }
    }
}
