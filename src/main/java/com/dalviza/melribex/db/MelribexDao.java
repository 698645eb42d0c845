/*
 * Reads and writes melribex rows and their frame rows through the app's content provider. Writes
 * that touch frames go out as one applyBatch call, and a failure there is rethrown as a
 * RuntimeException. Each read that builds a LocalMelribex maps the row with DBMapper and then
 * fills its frames with a separate query through loadFrames. Every delete here removes a
 * melribex's frames before the melribex row itself.
 */
package com.dalviza.melribex.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.content.provider.MelribexContentProvider;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.util.MelribexEvents;
import com.dalviza.melribex.util.SQL;

import java.util.ArrayList;
import java.util.List;

public class MelribexDao {
    private ContentResolver contentResolver;
    private DBMapper dbMapper;
    private Context context;
    
    public MelribexDao() {
        this.context = MelribexApplication.getInstance().getApplicationContext();
        this.contentResolver = context.getContentResolver();
        this.dbMapper = new DBMapper();
    }

    /**
     * Inserts the row only when id is null and stores the provider's id back on the melribex. Each
     * frame's order is set to its list index and its melribexId to the row id before all frames
     * are inserted in one batch.
     */
    public final LocalMelribex create(LocalMelribex melribex) {
        Log.debug("Fg/MelribexDao", "createMelribex");
        // A melribex that already has an id skips the row insert, and only its frames are
        // inserted under that id.
        if (melribex.id == null) {
            Uri uri = contentResolver.insert(MelribexContentProvider.CONTENT_URI, DBMapper.toContentValues(melribex));
            // No uri means the row wasn't created, so null is returned and no frames are written.
            if (uri == null) return null;
            melribex.id = MelribexContentProvider.getMelribexId(uri);
        }

        if (melribex.frameCount() == 0) return melribex;
        ArrayList<ContentProviderOperation> ops = new ArrayList();
        for (int i = 0; i < melribex.frameCount(); i++) {
            FrameData frame = melribex.getFrame(i);
            frame.order = i;
            frame.melribexId = melribex.id;
            ops.add(ContentProviderOperation.newInsert(MelribexContentProvider.frameUri(melribex.id, i)).withValues(DBMapper.toContentValues(melribex, frame)).build());
        }
        try {
            contentResolver.applyBatch(MelribexContentProvider.AUTHORITY, ops);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return melribex;
    }

    /**
     * Counts rows with state 2 that are not the working one; when SQL.moveToFirst fails the count
     * stays 0, and the cursor is closed either way.
     */
    public final int countPendingUploads() {
        Cursor cursor = contentResolver.query(MelribexContentProvider.CONTENT_URI, new String[]{"_id"},
                "state=? AND is_working<>1", new String[]{"2"}, null);
        int cnt = 0;
        try {
            if (SQL.moveToFirst(cursor)) {
                cnt = cursor.getCount();
            }
        } finally {
            SQL.close(cursor);
        }
        return cnt;
    }

    /**
     * Replaces all frames: the batch updates the row, deletes every frame of this melribex, then
     * inserts the current list with order set to the index. The delete must come before the
     * inserts or it would remove the new rows too.
     */
    public final void update(LocalMelribex melribex) {
        Log.debug("Fg/MelribexDao", "updateMelribex");
        if (melribex.id == null)
            throw new SQLException("Can't update Melribex without id");

        ArrayList<ContentProviderOperation> ops = new ArrayList();
        ops.add(ContentProviderOperation.newUpdate(MelribexContentProvider.melribexUri(melribex.id)).withValues(DBMapper.toContentValues(melribex)).build());
        ops.add(ContentProviderOperation.newDelete(MelribexContentProvider.framesUri(melribex.id)).withSelection("melribex_id=? ", new String[] { melribex.id.toString() }).build());
        for (int i = 0; i < melribex.frameCount(); i++) {
            FrameData frame = melribex.getFrame(i);
            frame.order = i;
            ops.add(ContentProviderOperation.newInsert(MelribexContentProvider.frameUri(melribex.id, i)).withValues(DBMapper.toContentValues(melribex, frame)).build());
        }
        try {
            contentResolver.applyBatch(MelribexContentProvider.AUTHORITY, ops);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The id is the uri's last path segment, so a uri ending in /42 loads id 42; a non-numeric
     * segment makes Long.parseLong throw.
     */
    public final LocalMelribex getByUri(Uri uri) {
        return getById(Long.parseLong(uri.getLastPathSegment()));
    }

    public final LocalMelribex getById(Long id) {
        LocalMelribex melribex;
        // Returns null when no row matches; the cursor is closed before loadFrames opens its own.
        Cursor cursor = contentResolver.query(MelribexContentProvider.melribexUri(id), null, null, null, null);
        try {
            if (!SQL.moveToFirst(cursor)) {
                return null;
            }
            melribex = DBMapper.fromCursor(cursor);
        } finally {
            SQL.close(cursor);
        }
        loadFrames(melribex);
        return melribex;
    }

    public final LocalMelribex getWorking() {
        LocalMelribex melribex;
        // Only the first row with is_working=1 is read; any further matches are ignored.
        Cursor cursor = contentResolver.query(MelribexContentProvider.CONTENT_URI, null, "is_working=1", null, null);
        try {
            if (!SQL.moveToFirst(cursor)) {
                return null;
            }
            melribex = DBMapper.fromCursor(cursor);
        } finally {
            SQL.close(cursor);
        }
        loadFrames(melribex);
        return melribex;
    }

    public final List<LocalMelribex> getSaved() {
        // Non-working rows, newest created_ts first. A null cursor gives an empty list, and an
        // empty cursor is after-last right away, so the loop doesn't run.
        Cursor cursor = contentResolver.query(MelribexContentProvider.CONTENT_URI, null, "is_working=0", null, "created_ts DESC");
        List list = new ArrayList();
        if (cursor == null) {
            SQL.close(cursor);
            return list;
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                LocalMelribex melribex = DBMapper.fromCursor(cursor);
                // One frames query is issued per saved melribex.
                loadFrames(melribex);
                list.add(melribex);
                cursor.moveToNext();
            }
        } finally {
            SQL.close(cursor);
        }
        return list;
    }

    public final void delete(Long id) {
        // Loaded before the delete so the posted event still carries the melribex's data.
        LocalMelribex melribex = getById(id);
        // Frames go before the row, and the deleted event is posted only when applyBatch returns
        // without throwing.
        ArrayList ops = new ArrayList();
        ops.add(ContentProviderOperation.newDelete(MelribexContentProvider.framesUri(id)).build());
        ops.add(ContentProviderOperation.newDelete(MelribexContentProvider.melribexUri(id)).build());
        try {
            contentResolver.applyBatch(MelribexContentProvider.AUTHORITY, ops);
            MelribexEvents.postDeleted(melribex);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final int deleteSubmitted() {
        // Deletes every melribex whose state is not 2. The count returned is the number of ids
        // found, not what the provider reports deleted.
        Cursor cursor = contentResolver.query(MelribexContentProvider.CONTENT_URI, new String[]{"_id"},
                "state<>?", new String[]{"2"}, null);
        List<Long> ids = new ArrayList<>();
        if (cursor == null) {
            SQL.close(cursor);
            return 0;
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // SQL.getLong reads the _id column, the only one in the projection.
                ids.add(SQL.getLong(cursor, "_id"));
                cursor.moveToNext();
            }
        } finally {
            SQL.close(cursor);
        }

        // Ids are collected and the cursor closed before the batch is built, with two deletes per
        // id, so 3 ids make 6 operations.
        ArrayList ops = new ArrayList();
        for (Long id : ids) {
            ops.add(ContentProviderOperation.newDelete(MelribexContentProvider.framesUri(id)).build());
            ops.add(ContentProviderOperation.newDelete(MelribexContentProvider.melribexUri(id)).build());
        }
        try {
            contentResolver.applyBatch(MelribexContentProvider.AUTHORITY, ops);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return ids.size();
    }

    /**
     * Appends to melribex.frames without clearing it; every caller here passes a melribex just
     * built by DBMapper.fromCursor. No sort order is given, so frames arrive in the provider's
     * order, and each gets the melribex's id.
     */
    private void loadFrames(LocalMelribex melribex) {
        Cursor cursor = contentResolver.query(MelribexContentProvider.framesUri(melribex.id), MelribexFrameTable.columns, null, null, null);
        if (cursor == null) {
            SQL.close(cursor);
            return;
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FrameData frame = DBMapper.frameDataFromCursor(cursor);
                frame.melribexId = melribex.id;
                melribex.frames.add(frame);
                cursor.moveToNext();
            }
        } finally {
            SQL.close(cursor);
        }
    }
}
