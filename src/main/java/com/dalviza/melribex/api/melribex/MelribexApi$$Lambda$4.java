/*
 * A shared Func1 that turns the hashtag search result object into a list of (name, count) pairs,
 * for use by searchHashTags.
 */
package com.dalviza.melribex.api.melribex;

import com.fasterxml.jackson.databind.node.ObjectNode;


import rx.functions.Func1;

final /* synthetic */ class MelribexApi$$Lambda$4 implements Func1 {
    private static final MelribexApi$$Lambda$4 instance = new MelribexApi$$Lambda$4();

    private MelribexApi$$Lambda$4() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final Object call(Object node) {
        // The list follows the order of the object's fieldNames, and an empty object gives an
        // empty list.
        return MelribexApi.access$4200((ObjectNode) node);
    }
}
