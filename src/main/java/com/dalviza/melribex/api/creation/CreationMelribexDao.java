package com.dalviza.melribex.api.creation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteFullException;
import android.support.annotation.NonNull;

import com.annimon.stream.Objects;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.AbstractDao;
import com.dalviza.melribex.api.Daos;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.util.SQL;
import com.dalviza.melribex.util.Strings;
import com.squareup.sqlbrite.BriteDatabase;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Stores flipagrams being created in the "creation_melribex" table. Each row holds the serialized
 * object in payload_obj, plus flag and timestamp columns that can be filtered and sorted in SQL.
 */
public class CreationMelribexDao extends AbstractDao {
    public static Func1<Cursor, CreationMelribex> melribexMapper
            = Daos.cursorToObjectMapper(CreationMelribex.class, "payload_obj", (c, o) -> {
        o.setId(SQL.getString(c, "melribex_id"));
        o.setCurrentMelribex(SQL.getBoolean(c, "is_current", false));
        o.setUploading(SQL.getBoolean(c, "is_uploading", false));
        o.setUploadFailed(SQL.getBoolean(c, "upload_failed", false));
        o.setStartUpload(SQL.getBoolean(c, "start_upload", false));
        o.setTimeCreated(SQL.getLong(c, "created_ts", 0L));
        o.setTimeUpdated(SQL.getLong(c, "updated_ts", 0L));
        o.setTimeUploadStarted(SQL.getLong(c, "upload_start_ts", 0L));
        o.setUploadAttempts(SQL.getInt(c, "upload_attempts", 0));
        return o;
    });

    public CreationMelribexDao(final Context context) {
        super(context);
    }

    /**
     * Emits again whenever creation_melribex changes. It returns only rows that have a non-empty
     * payload and at least one of the three upload flags set, newest update first.
     */
    public final Observable<List<CreationMelribex>> getUploadingFlipagrams() {
        return this.briteDatabase.createQuery(
                "creation_melribex",
                "select * from creation_melribex    where payload_obj is not null    and payload_obj <> ''    and (upload_failed = 1    or is_uploading = 1    or start_upload = 1)    order by updated_ts desc",
                new String[0]).mapToList(CreationMelribexDao.melribexMapper);
    }

    /**
     * Clears is_current on every row, then sets it on the given id, inside one transaction so that
     * at most one row ends up current. An id that matches no row still returns true, and no row is
     * left current.
     */
    public final boolean makeCurrent(@NonNull final String melribexId) {
        final BriteDatabase.Transaction transaction = this.briteDatabase.newTransaction();
        try {
            ContentValues content = new ContentValues();
            content.put("is_current", 0);
            // A null where clause updates every row.
            this.briteDatabase.update("creation_melribex", content, null);

            // The values object is reused, so it is cleared to leave only is_current=1 for the
            // second update.
            content.clear();
            content.put("is_current", 1);

            long updated = this.briteDatabase.update("creation_melribex", content, "melribex_id = ?", melribexId);

            transaction.markSuccessful();

            return updated != -1;
        }
        catch (SQLiteFullException ex) {
            // If the disk is full, markSuccessful is never reached, so end() rolls the transaction
            // back. The dialog is scheduled on the Android main thread, and the method reports
            // false.
            Observable.fromCallable(() -> this.showNoStorageDialog()).subscribeOn(AndroidSchedulers.mainThread()).subscribe();

            return false;
        }
        finally {
            transaction.end();
        }
    }

    /**
     * Returns Void so it can be passed to Observable.fromCallable.
     */
    final Void showNoStorageDialog() {
        Dialogs.createMessageDialogByResId(super.context, R.string.fg_string_creation_no_storage_space).show();
        return null;
    }

    /**
     * Inserts the row. If this melribex is current, it then clears is_current on every other row.
     * The insert has to come first: toContentValues assigns an id when it is empty, and getId()
     * below depends on that id.
     */
    public final boolean saveMelribex(@NonNull final CreationMelribex melribex) {
        Objects.requireNonNull(melribex, "melribex is required");
        final BriteDatabase.Transaction transaction = this.briteDatabase.newTransaction();
        try {
            final long id = this.briteDatabase.insert("creation_melribex", CreationMelribexDao.toContentValues().call(melribex));
            if (melribex.isCurrentMelribex()) {
                this.briteDatabase.executeAndTrigger("creation_melribex", "update creation_melribex set is_current=0 where melribex_id != ?", new Object[] {melribex.getId()});
            }

            transaction.markSuccessful();
            boolean saved;
            // -1 is what the insert returns when it fails.
            if (id != -1) {
                saved = true;
            }
            else {
                saved = false;
            }

            return saved;
        }
        catch (SQLiteFullException ex) {
            Observable.fromCallable(() -> this.showNoStorageDialog()).subscribeOn(AndroidSchedulers.mainThread()).subscribe();

            return false;
        }
        finally {
            transaction.end();
        }
    }

    /**
     * Reads the row, passes it through update, and writes the result back under the same
     * melribex_id. Returns null if no row exists. The actions run once the transaction has ended.
     * They also run when a later step throws after update produced an object, and then the
     * exception is rethrown.
     */
    @SafeVarargs
    public final CreationMelribex updateMelribex(@NonNull final String melribexId, final Func1<CreationMelribex, CreationMelribex> update, final Action1<CreationMelribex> ... actions) {
        Objects.requireNonNull(melribexId, "melribex id is required");

        CreationMelribex melribex = null;
        final BriteDatabase.Transaction transaction = this.briteDatabase.newTransaction();
        Cursor cursor = null;
        try {
            cursor = this.briteDatabase.query("select * from creation_melribex where melribex_id=? ", new String[] { melribexId });
            // The result is ignored. On an empty cursor the mapper's column reads throw
            // CursorIndexOutOfBoundsException, which the first catch turns into null.
            cursor.moveToFirst();

            melribex = update.call(CreationMelribexDao.melribexMapper.call(cursor));
            // toContentValues stamps a new updated_ts and keeps the existing id and created_ts.
            this.briteDatabase.insert("creation_melribex", CreationMelribexDao.toContentValues().call(melribex));
            transaction.markSuccessful();
        }
        catch (CursorIndexOutOfBoundsException ex) {
            // end() without markSuccessful rolls back.
            transaction.end();
            if (cursor != null) {
                cursor.close();
            }

            return null;
        }
        catch (Throwable ex) {
            transaction.end();
            if (cursor != null) {
                cursor.close();
            }

            if (melribex != null && actions != null) {
                int length = actions.length;
                int index;
                for (index = 0; index < length; ++index) {
                    actions[index].call(melribex);
                }
            }

            throw ex;
        }

        // The actions run here only after the transaction has ended.
        transaction.end();
        if (cursor != null) {
            cursor.close();
        }

        if (melribex != null && actions != null) {
            int length = actions.length;
            int index;
            for (index = 0; index < length; ++index) {
                actions[index].call(melribex);
            }
        }

        return melribex;
    }

    public final Observable<CreationMelribex> getMelribex(@NonNull final String melribexId) {
        Objects.requireNonNull(melribexId, "melribexId is required");
        return this.briteDatabase.createQuery("creation_melribex", "select * from creation_melribex where melribex_id=? ", new String[] { melribexId }).mapToOne(CreationMelribexDao.melribexMapper);
    }

    /**
     * This mapping changes the melribex it is given. An empty id gets a random id and a creation
     * time, and every call sets the update time. Callers therefore see these values on their own
     * object.
     */
    private static Func1<CreationMelribex, ContentValues> toContentValues() {
        return Daos.objectToContentValuesMapper("payload_obj", (melribex, values) -> {
            if (Strings.isEmpty(melribex.getId())) {
                melribex.setId(Strings.randomId());
                melribex.setTimeCreated(System.currentTimeMillis());
            }
            melribex.setTimeUpdated(System.currentTimeMillis());

            values.put("melribex_id", melribex.getId());
            values.put("is_current", melribex.isCurrentMelribex() ? 1 : 0);
            values.put("is_uploading", melribex.isUploading() ? 1 : 0);
            values.put("upload_failed", melribex.isUploadFailed() ? 1 : 0);
            values.put("start_upload", melribex.getStartUpload() ? 1 : 0);
            values.put("created_ts", melribex.getTimeCreated());
            values.put("updated_ts", melribex.getTimeUpdated());
            values.put("upload_start_ts", melribex.getTimeUploadStarted());
            values.put("upload_attempts", melribex.getUploadAttempts());
            return values;
        });
    }
}
