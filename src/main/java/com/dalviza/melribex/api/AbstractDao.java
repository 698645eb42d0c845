/*
 * Base for data access objects. It holds the BriteDatabase and SqlBrite from the DBHelper instance
 * for its context, plus a writable SQLiteDatabase opened on first use. runInTransaction wraps a
 * function in a Brite transaction. insert goes either through Brite, which notifies its observed
 * queries, or straight to the raw database, which Brite does not see.
 */
package com.dalviza.melribex.api;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalviza.melribex.db.DBHelper;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import rx.functions.Func1;

/**
 * Abstract Database connection and transactions
 */
public class AbstractDao {

    public BriteDatabase briteDatabase;

    public SqlBrite sqlBrite;

    public Context context;

    /**
     * Opened lazily by getWritableDatabase and then reused; the volatile field with the
     * synchronized getter ensures it is fetched only once.
     */
    private volatile SQLiteDatabase writableDatabase;

    public AbstractDao(Context context) {
        this.context = context;
        this.briteDatabase = DBHelper.getInstance(context).briteDatabase;
        this.sqlBrite = DBHelper.getInstance(context).sqlBrite;
    }

    private synchronized SQLiteDatabase getWritableDatabase() {
        if (writableDatabase == null) {
            writableDatabase = DBHelper.getInstance(context).getWritableDatabase();
        }
        return writableDatabase;
    }

    /**
     * Ending a Brite transaction rolls it back unless markSuccessful was called, so the function
     * must call it on the transaction for its writes to be kept.
     */
    public final <T> T runInTransaction(Func1<BriteDatabase.Transaction, T> function) {
        // end() is in finally, so it runs whether the function returns or throws.
        BriteDatabase.Transaction transaction = briteDatabase.newTransaction();
        try {
            return function.call(transaction);
        } finally {
            transaction.end();
        }
    }

    /**
     * Inserts through the BriteDatabase, or else straight into the writable database,
     * replacing any conflicting row.
     */
    public final long insert(String table, ContentValues contentValues,
            boolean useBriteDatabase) {
        // Returns the new row id; on the raw path SQLiteDatabase returns -1 when the insert fails.
        return useBriteDatabase ? briteDatabase.insert(table, contentValues)
                : getWritableDatabase()
                        .insertWithOnConflict(table, null, contentValues,
                                              SQLiteDatabase.CONFLICT_REPLACE);
    }

}
