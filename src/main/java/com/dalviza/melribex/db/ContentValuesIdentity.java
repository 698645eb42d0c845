/*
 * A singleton Func2 that ignores its first argument and returns the second one cast to
 * ContentValues, for use as a pass-through mapper.
 */
package com.dalviza.melribex.db;

import android.content.ContentValues;

import rx.functions.Func2;

/**
 * Returns the given ContentValues unchanged.
 */
final class ContentValuesIdentity implements Func2 {

    private static final ContentValuesIdentity INSTANCE = new ContentValuesIdentity();

    private ContentValuesIdentity() {
    }

    @Override
    public final Object call(Object object, Object object2) {
        return (ContentValues) object2;
    }
}
