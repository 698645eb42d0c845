/*
 * Func1 that, given a BriteDatabase.Transaction, calls MelribexFeedDao.deleteAllFeeds on the
 * captured DAO and returns the count of membership rows removed.
 */
package com.dalviza.melribex.api.melribex;

import com.squareup.sqlbrite.BriteDatabase;

import rx.functions.Func1;

final class MelribexFeedDao$$Lambda$9 implements Func1 {
    private final MelribexFeedDao dao;

    private MelribexFeedDao$$Lambda$9(MelribexFeedDao melribexFeedDao) {
        this.dao = melribexFeedDao;
    }

    public static Func1 create(MelribexFeedDao melribexFeedDao) {
        return new MelribexFeedDao$$Lambda$9(melribexFeedDao);
    }

    @Override
    public final Object call(Object transaction) {
        return MelribexFeedDao.deleteAllFeeds(this.dao, (BriteDatabase.Transaction) transaction);
    }
}
