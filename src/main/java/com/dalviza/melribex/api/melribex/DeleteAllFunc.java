/*
 * Wraps a MelribexDao so its delete-all step can run as an RxJava Func1 over a transaction.
 */
package com.dalviza.melribex.api.melribex;

import com.squareup.sqlbrite.BriteDatabase;

import rx.functions.Func1;

final class DeleteAllFunc implements Func1 {
    private final MelribexDao dao;

    private DeleteAllFunc(MelribexDao dao) {
        this.dao = dao;
    }

    public static Func1 create(MelribexDao dao) {
        return new DeleteAllFunc(dao);
    }

    @Override
    public final Object call(Object t) {
        // The argument must be a BriteDatabase.Transaction or the cast throws.
        return MelribexDao.deleteAllFlipagrams(dao, (BriteDatabase.Transaction) t);
    }
}
