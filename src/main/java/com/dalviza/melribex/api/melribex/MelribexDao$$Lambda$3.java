package com.dalviza.melribex.api.melribex;

import com.squareup.sqlbrite.BriteDatabase;

import rx.functions.Func1;

/**
 * Run inside a transaction of the captured DAO: deletes the user's row of the melribex
 * (MelribexDao.deleteMelribex) and returns the number of rows removed.
 */
public final class MelribexDao$$Lambda$3 implements Func1 {
    private final MelribexDao arg$1;
    private final String arg$2;
    private final String arg$3;

    private MelribexDao$$Lambda$3(MelribexDao melribexDao, String userId, String melribexId) {
        this.arg$1 = melribexDao;
        this.arg$2 = userId;
        this.arg$3 = melribexId;
    }

    public static Func1 create(MelribexDao melribexDao, String userId, String melribexId) {
        return new MelribexDao$$Lambda$3(melribexDao, userId, melribexId);
    }

    @Override
    public final Object call(Object transaction) {
        return MelribexDao.deleteMelribex(this.arg$1, this.arg$2, this.arg$3, (BriteDatabase.Transaction) transaction);
    }
}
