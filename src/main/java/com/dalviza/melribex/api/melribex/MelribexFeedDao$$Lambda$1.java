/*
 * Wraps an update of one cached Melribex as an RxJava Func1 for a transaction callback. create
 * captures the DAO, viewing user, incoming values and notify flag. call casts its argument to a
 * BriteDatabase.Transaction and returns the Boolean from MelribexFeedDao.updateMelribex.
 */
package com.dalviza.melribex.api.melribex;

import com.squareup.sqlbrite.BriteDatabase;

import rx.functions.Func1;

/**
 * Func1 that takes a BriteDatabase.Transaction and runs updateMelribex with the values captured
 * at create time.
 */
final class MelribexFeedDao$$Lambda$1 implements Func1 {
    private final MelribexFeedDao dao;
    private final String viewingUserId;
    private final Melribex melribex;
    /**
     * When true, updateMelribex also triggers cloud_melribex_feed so that watchFeed observers
     * re-query.
     */
    private final boolean notifyFeed;

    private MelribexFeedDao$$Lambda$1(MelribexFeedDao melribexFeedDao, String str, Melribex melribex, boolean z) {
        this.dao = melribexFeedDao;
        this.viewingUserId = str;
        this.melribex = melribex;
        this.notifyFeed = z;
    }

    public static Func1 create(MelribexFeedDao melribexFeedDao, String str, Melribex melribex, boolean z) {
        return new MelribexFeedDao$$Lambda$1(melribexFeedDao, str, melribex, z);
    }

    @Override
    public final Object call(Object transaction) {
        return MelribexFeedDao.updateMelribex(this.dao, this.viewingUserId, this.melribex, this.notifyFeed,
                (BriteDatabase.Transaction) transaction);
    }
}
