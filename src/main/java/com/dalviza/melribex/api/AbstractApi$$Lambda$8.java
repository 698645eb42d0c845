/*
 * A function that builds a Page from the data's cursor, the list under the held key, newCount and
 * deepLink; AbstractApi.toPage builds it. When newCount is absent or null the Optional turns it
 * into 0, so a response with no newCount gives a page count of 0.
 */
package com.dalviza.melribex.api;

import com.annimon.stream.Optional;


import rx.functions.Func1;

/* synthetic */
public final class AbstractApi$$Lambda$8 implements rx.functions.Func1 {
    private final Class arg$1;
    private final String arg$2;
    private AbstractApi$$Lambda$8(Class clazz, String key) {
        this.arg$1 = clazz;
        this.arg$2 = key;
    }

    public static rx.functions.Func1 create(Class clazz, String key) {
        return new AbstractApi$$Lambda$8(clazz, key);
    }

    @Override
    public final Object call(Object apiResponse) {
        return new Page<>(((ApiResponse) apiResponse).getData(ApiCursor.class, "cursor"), ((ApiResponse) apiResponse).getDataList(this.arg$1, this.arg$2), Optional.ofNullable(((ApiResponse) apiResponse).getData(Integer.class, "newCount")).orElse(Integer.valueOf(0)).intValue(), ((ApiResponse) apiResponse).getData(String.class, "deepLink"));
    }
}
