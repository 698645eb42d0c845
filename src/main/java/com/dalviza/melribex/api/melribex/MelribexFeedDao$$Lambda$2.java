/*
 * Wraps removal of one Melribex for one viewing user as a Func1. call casts its argument to a
 * BriteDatabase.Transaction and returns the Integer from MelribexFeedDao.deleteMelribex, which
 * counts rows removed from both cache tables.
 */
package com.dalviza.melribex.api.melribex;

import com.squareup.sqlbrite.BriteDatabase;

import rx.functions.Func1;

/**
 * Func1 that takes a BriteDatabase.Transaction and runs deleteMelribex for the captured user and
 * Melribex id.
 */
final class MelribexFeedDao$$Lambda$2 implements Func1 {
    private final MelribexFeedDao dao;
    private final String viewingUserId;
    private final String melribexId;

    private MelribexFeedDao$$Lambda$2(MelribexFeedDao melribexFeedDao, String viewingUserId, String melribexId) {
        this.dao = melribexFeedDao;
        this.viewingUserId = viewingUserId;
        this.melribexId = melribexId;
    }

    public static Func1 create(MelribexFeedDao melribexFeedDao, String viewingUserId, String melribexId) {
        return new MelribexFeedDao$$Lambda$2(melribexFeedDao, viewingUserId, melribexId);
    }

    @Override
    public final Object call(Object transaction) {
        // An argument that is not a BriteDatabase.Transaction fails this cast with
        // ClassCastException.
        return MelribexFeedDao.deleteMelribex(this.dao, this.viewingUserId, this.melribexId,
                (BriteDatabase.Transaction) transaction);
    }
}
