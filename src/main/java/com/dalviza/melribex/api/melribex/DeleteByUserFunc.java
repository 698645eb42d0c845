package com.dalviza.melribex.api.melribex;

import com.squareup.sqlbrite.BriteDatabase;

import rx.functions.Func1;

/**
 * Func1 form of deleteUserFlipagrams; the argument is cast to BriteDatabase.Transaction.
 */
final class DeleteByUserFunc implements Func1 {
    private MelribexDao dao;

    private String userId;

    @Override
    public final Object call(Object t) {
        return MelribexDao.deleteUserFlipagrams(dao, userId, (BriteDatabase.Transaction) t);
    }
}
