/*
 * Binds a MelribexDao and a user id so that deleting that user's rows can run as a Func1 when
 * given a transaction.
 */
package com.dalviza.melribex.api.melribex;

import com.squareup.sqlbrite.BriteDatabase;

import rx.functions.Func1;

final class DeleteByUserFunc implements Func1 {
    private final MelribexDao dao;

    private final String userId;

    private DeleteByUserFunc(MelribexDao dao, String userId) {
        this.dao = dao;
        this.userId = userId;
    }

    public static Func1 create(MelribexDao dao, String userId) {
        return new DeleteByUserFunc(dao, userId);
    }

    @Override
    public final Object call(Object t) {
        // Casts the argument to BriteDatabase.Transaction; the result is the deleted row count.
        return MelribexDao.deleteUserFlipagrams(dao, userId, (BriteDatabase.Transaction) t);
    }
}
