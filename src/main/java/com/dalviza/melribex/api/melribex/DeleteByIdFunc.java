package com.dalviza.melribex.api.melribex;

import com.squareup.sqlbrite.BriteDatabase;

import rx.functions.Func1;

/**
 * Binds a user and melribex id so the delete can run as a Func1; call's argument must be a
 * BriteDatabase.Transaction or the cast throws.
 */
final class DeleteByIdFunc implements Func1 {
    private final MelribexDao dao;
    private final String userId;

    private final String melribexId;

    private DeleteByIdFunc(MelribexDao dao, String userId, String melribexId) {
        this.dao = dao;
        this.userId = userId;
        this.melribexId = melribexId;
    }

    public static Func1 create(MelribexDao dao, String userId, String melribexId) {
        return new DeleteByIdFunc(dao, userId, melribexId);
    }

    @Override
    public final Object call(Object t) {
        return MelribexDao.deleteMelribex(dao, userId, melribexId, (BriteDatabase.Transaction) t);
    }
}
