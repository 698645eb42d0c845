package com.dalviza.melribex.data;

import android.content.ContentResolver;
import android.database.Cursor;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.content.provider.MelribexContentProvider;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.util.SQL;

import java.util.ArrayList;
import java.util.List;

/**
 * The flipagrams stored on the device, as the upload service needs them.
 */
public class LocalMelribexRepository {

    private final ContentResolver contentResolver;

    private final MelribexDao melribexDao;

    public LocalMelribexRepository() {
        this.contentResolver = MelribexApplication.getAppContext().getContentResolver();
        this.melribexDao = new MelribexDao();
    }

    /**
     * The finished flipagrams (state 2, the same rows MelribexDao counts as pending uploads) that
     * are not being edited and are not yet uploaded, oldest first, with their frames.
     */
    public final List<LocalMelribex> findPendingUploads() {
        final List<LocalMelribex> pending = new ArrayList<>();
        final Cursor cursor = contentResolver.query(MelribexContentProvider.CONTENT_URI, new String[]{"_id"},
                "state=? AND is_working<>1 AND (upload_state IS NULL OR upload_state<>?)",
                new String[]{"2", LocalMelribex.UploadState.UPLOADED.name()}, "created_ts ASC");
        final List<Long> ids = new ArrayList<>();
        try {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(SQL.getLong(cursor, "_id"));
            }
        } finally {
            SQL.close(cursor);
        }
        for (Long id : ids) {
            final LocalMelribex melribex = melribexDao.getById(id);
            if (melribex != null) {
                pending.add(melribex);
            }
        }
        return pending;
    }
}
