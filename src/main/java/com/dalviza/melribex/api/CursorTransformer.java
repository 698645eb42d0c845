/*
 * Rx transformer that reads the "cursor" data item of each response passing through and stores it
 * in the manager under this transformer's name. Each stored cursor replaces the earlier one, so
 * live views of that name see the latest. Responses pass on unchanged.
 */
package com.dalviza.melribex.api;

import com.dalviza.melribex.Log;

import rx.Observable;
import rx.functions.Action1;

final class CursorTransformer implements Observable.Transformer<ApiResponse, ApiResponse>  {

    private final ApiCursorManager manager;
    private final boolean required;
    private final String name;

    private CursorTransformer(ApiCursorManager manager, String name) {
        this.manager = manager;
        // The only constructor sets required to true, so a response without a cursor always
        // throws.
        this.required = true;
        this.name = name;
    }

    public static Observable.Transformer<ApiResponse, ApiResponse> create(ApiCursorManager manager, String name) {
        return new CursorTransformer(manager, name);
    }

    @Override
    public final Observable<ApiResponse> call(Observable<ApiResponse> apiResponseObservable) {
        return apiResponseObservable.doOnNext(new Action1<ApiResponse>() {
            @Override
            public final void call(ApiResponse response) {
                ApiCursor cursor = response.getData(ApiCursor.class, "cursor");
                // Throwing inside doOnNext makes RxJava end the stream with onError carrying this
                // ServiceException.
                if (cursor == null && required)
                    throw new ServiceException("cursor expected: " + response.getData().toString());

                if (cursor == null)
                    Log.d("FG/ApiCursorManager", "Cursor was null!");
                else
                    manager.cursors.put(name, cursor);
            }
        });
    }

}
