/*
 * Check step for a Boolean result: true passes untouched, false throws DaoException "Remove room
 * failed", and a null value fails on unboxing.
 */
package com.dalviza.melribex.api.dm;

import com.dalviza.melribex.api.DaoException;

import rx.functions.Action1;

public final class DirectMessageApi$$Lambda$16 implements Action1 {
    private static final DirectMessageApi$$Lambda$16 instance = new DirectMessageApi$$Lambda$16();

    private DirectMessageApi$$Lambda$16() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    public final void call(Object removed) {
        if (!((Boolean) removed).booleanValue()) {
            throw new DaoException("Remove room failed");
        }
    }
}
