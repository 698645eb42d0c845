/*
 * Persists Melribex objects as JSON rows keyed by user and melribex id in one table through
 * sqlbrite. The save methods do their work inside runInTransaction callbacks. The static delete
 * helpers instead receive a transaction from the Delete*Func wrappers and mark it successful
 * themselves. Reads rebuild objects from the payload_obj column through payloadMapper.
 */
package com.dalviza.melribex.api.melribex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.dalviza.melribex.api.AbstractDao;
import com.dalviza.melribex.api.Daos;
import com.dalviza.melribex.util.Json;
import com.squareup.sqlbrite.BriteDatabase;

import java.util.Collection;

import rx.functions.Func1;

/**
 * Stores each melribex as a JSON payload keyed by user_id and melribex_id, in the table named at
 * construction.
 */
public class MelribexDao extends AbstractDao {
    /**
     * Rebuilds a Melribex from the JSON in the payload_obj column of the cursor's current row.
     */
    public static Func1<Cursor, Melribex> payloadMapper =
            Daos.jsonColumnMapper(Melribex.class, "payload_obj");
    /**
     * Every query, insert and delete in this class targets this table, so two instances with
     * different names keep separate data.
     */
    public final String tableName;

    public MelribexDao(Context context, String tableName) {
        super(context);
        this.tableName = tableName;
    }

    public MelribexDao(Context context) {
        this(context, "cloud_feed_melribex");
    }

    public final boolean saveMelribex(@NonNull final String userId,
                                       @NonNull final Melribex melribex,
                                       final boolean replace) {
        Objects.requireNonNull(userId, "userId is required");
        Objects.requireNonNull(melribex, "melribex is required");
        return runInTransaction(tx -> {
            // The row comes from objectToContentValuesMapper, which holds payload_obj plus user_id
            // and the melribex's own id; replace is passed straight through to insert.
            long i = insert(tableName,
                    Daos.objectToContentValuesMapper("payload_obj", (f, cv) -> {
                        cv.put("user_id", userId);
                        cv.put("melribex_id", ((Melribex) f).getId());
                        return cv;
                    }).call(melribex), replace);
            // The transaction is marked successful whatever insert returned; the method reports
            // true only when insert did not return -1.
            tx.markSuccessful();
            return i != -1;
        });
    }

    public final boolean saveFlipagrams(@NonNull final String userId,
                                        @NonNull final Collection<Melribex> flipagrams) {
        Objects.requireNonNull(userId, "userId is required");
        Objects.requireNonNull(flipagrams, "flipagrams is required");

        // Reused for every row; clear() below stops values from the previous melribex carrying
        // over.
        final ContentValues cv = new ContentValues();
        // All rows go in one transaction; an empty collection reaches markSuccessful at once and
        // returns true.
        return runInTransaction(tx -> {
            for (Melribex melribex : flipagrams) {
                // Always true here, so the insert below always targets tableName.
                final boolean cloudOverwrite = true;
                cv.clear();
                cv.put("user_id", userId);
                cv.put("melribex_id", melribex.getId());
                // Unlike saveMelribex, this builds the JSON payload directly and calls
                // briteDatabase.insert without a replace flag.
                cv.put("payload_obj", Json.toJson(melribex));
                final long i = briteDatabase.insert(cloudOverwrite ? tableName : "", cv);
                // Stops at the first failed insert and returns false without reaching tx.markSuccessful().
                if (i == -1) return false;
            }
            tx.markSuccessful();
            return true;
        });
    }

    public final Optional<Melribex> getMelribex(@NonNull String userId,
                                                  @NonNull String melribexId) {
        Objects.requireNonNull(userId, "userId is required");
        Objects.requireNonNull(melribexId, "melribexId is required");

        // Only the table name is concatenated; both ids are bound as ? arguments.
        String query = "select * from " + tableName
                       + "    where user_id=?    and melribex_id=? ";

        Cursor cursor = briteDatabase.query(query, userId, melribexId);
        try {
            // Only the first matching row is mapped, and no match yields Optional.empty(). The
            // finally closes the cursor on both paths, even if mapping throws.
            return cursor.moveToFirst() ? Optional.of(payloadMapper.call(cursor)) : Optional.empty();
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs inside the caller's transaction, calls tx.markSuccessful(), and returns the deleted row count.
     */
    static Integer deleteMelribex(MelribexDao dao, String userId, String melribexId,
                                   BriteDatabase.Transaction tx) {
        int result = dao.briteDatabase.delete(
                dao.tableName, "user_id=? and melribex_id=?",
                userId, melribexId);
        tx.markSuccessful();
        return result;
    }

    static Integer deleteUserFlipagrams(MelribexDao dao, String userId,
                                        BriteDatabase.Transaction tx) {
        // Removes this user's rows whatever their melribex id; the int count is boxed to Integer
        // so it can serve as the Func1 result.
        int result = dao.briteDatabase.delete(
                dao.tableName, "user_id=?", userId);
        tx.markSuccessful();
        return result;
    }

    static Integer deleteAllFlipagrams(MelribexDao dao, BriteDatabase.Transaction tx) {
        // Marks the caller's transaction successful after the delete, so this helper must run
        // within a transaction that is already open.
        int result = dao.briteDatabase.delete(dao.tableName, "");
        tx.markSuccessful();
        return result;
    }
}
