/*
 * Routes content URIs under CONTENT_URI to the melribex and melribex_frame tables, and hands file
 * opens for video, cover and frame-work URIs to separate file providers. URI_MATCHER classifies
 * each request. getMelribexId and getFramePosition then read the numeric path segments by counting
 * back from the end, according to the match. Inserts, updates and deletes run inside a transaction
 * and notify the content resolver on the affected URIs only after that transaction ends. Queries
 * register a notification URI on the cursors they return. The static URI builders produce paths
 * the matcher recognises, and parseMode turns openFile mode strings into ParcelFileDescriptor
 * flags for the file providers.
 */
package com.dalviza.melribex.content.provider;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.dalviza.melribex.content.AbstractContentProvider;
import com.dalviza.melribex.db.DBHelper;
import com.dalviza.melribex.renderer.AVProfile;
import com.dalviza.melribex.util.SQL;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides access to a database of Flipagrams. Each Melribex and all of it's
 * frames are accessible through this single provider.
 */
public class MelribexContentProvider extends AbstractContentProvider {

    /**
     * Authority for this content provider
     */
    public static final String AUTHORITY = MelribexContentProvider.class.getName();

    /**
     * CONTENT_URI for Flipagrams.
     * <p/>
     * <code>content://&lt;authority&gt;/flipagrams</code>
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/flipagrams");

    // Constants for use in URI_MATCHER
    private static final int ALL_FLIPAGRAMS = 1;
    /**
     * Match codes returned by URI_MATCHER, which every operation switches on. A URI outside the
     * registered table yields NO_MATCH (-1), and that hits each default branch.
     */
    private static final int MELRIBEX = 2;
    private static final int MELRIBEX_VIDEO = 3;
    private static final int MELRIBEX_FRAMES = 4;
    private static final int MELRIBEX_FRAME = 5;
    private static final int MELRIBEX_COVER = 6;
    private static final int MELRIBEX_FRAME_WORK_DIR = 7;

    /**
     * Filled once in the static block below. In these patterns '#' matches only a numeric segment,
     * so an id or position that matched is made of digits.
     */
    private static final UriMatcher URI_MATCHER;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "flipagrams", ALL_FLIPAGRAMS);
        URI_MATCHER.addURI(AUTHORITY, "flipagrams/#", MELRIBEX);
        URI_MATCHER.addURI(AUTHORITY, "flipagrams/#/video", MELRIBEX_VIDEO);
        URI_MATCHER.addURI(AUTHORITY, "flipagrams/#/cover", MELRIBEX_COVER);
        URI_MATCHER.addURI(AUTHORITY, "flipagrams/#/frames", MELRIBEX_FRAMES);
        URI_MATCHER.addURI(AUTHORITY, "flipagrams/#/frame/#", MELRIBEX_FRAME);
        // flipagrams/5/frame/2/work matches here. The extra trailing segment is why getMelribexId
        // counts four segments back for this code.
        URI_MATCHER.addURI(AUTHORITY, "flipagrams/#/frame/#/work", MELRIBEX_FRAME_WORK_DIR);
    }

    /**
     * Assigned in onCreate, so every operation depends on onCreate having run first.
     */
    private DBHelper dbHelper;
    private CoverImageFileProvider coverFileProvider;
    private MelribexVideoFileProvider videoFileProvider;
    private WorkingFrameFileProvider workingFrameFileProvider;

    /**
     * Produces the item path registered in the static block; melribexUri(12) ends in
     * /flipagrams/12.
     */
    public static Uri melribexUri(long melribexId) {
        return Uri.parse("content://" + AUTHORITY + "/flipagrams/" + melribexId);
    }

    public static Uri coverUri(long melribexId) {
        return Uri.parse("content://" + AUTHORITY + "/flipagrams/" + melribexId + "/cover");
    }

    public static Uri framesUri(long melribexId) {
        return Uri.parse("content://" + AUTHORITY + "/flipagrams/" + melribexId + "/frames");
    }

    public static Uri frameUri(long melribexId, int position) {
        return Uri.parse("content://" + AUTHORITY + "/flipagrams/" + melribexId + "/frame/" + position);
    }

    /**
     * frameWorkUri(12, 3) ends in /flipagrams/12/frame/3/work. Only openFile and getType handle
     * it; query, insert, update and delete reject it.
     */
    public static Uri frameWorkUri(long melribexId, int position) {
        return Uri.parse("content://" + AUTHORITY + "/flipagrams/" + melribexId + "/frame/" + position + "/work");
    }

    @Override
    public boolean onCreate() {
        dbHelper = DBHelper.getInstance(getContext());
        coverFileProvider = new CoverImageFileProvider();
        videoFileProvider = new MelribexVideoFileProvider();
        workingFrameFileProvider = new WorkingFrameFileProvider();
        return super.onCreate();
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // One outer transaction wraps the whole batch, so the transactions opened by each insert,
        // update or delete nest inside it. If any operation throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back everything.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final List<Uri> uris = new ArrayList<Uri>();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        Uri result;
        try {
            Long affectedId;
            int affectedPosition;
            switch (URI_MATCHER.match(uri)) {
                case ALL_FLIPAGRAMS :
                    // The new row id returned by insertOrThrow becomes the item URI that is
                    // returned.
                    affectedId = db.insertOrThrow("melribex", null, values);
                    db.setTransactionSuccessful();
                    result = melribexUri(affectedId);
                    uris.add(CONTENT_URI);
                    uris.add(result);
                    break;

                case MELRIBEX :
                    // The id in the request URI is not used; the returned URI is built from the
                    // row id that insertWithOnConflict returns.
                    affectedId = db.insertWithOnConflict("melribex", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                    result = melribexUri(affectedId);
                    uris.add(CONTENT_URI);
                    uris.add(result);
                    break;

                case MELRIBEX_FRAMES :
                    // The frame URI is built from the melribex_id and position values, not from
                    // the request URI. If either key is missing, getAsLong or getAsInteger returns
                    // null, and the unboxing throws before any insert.
                    affectedId = values.getAsLong("melribex_id");
                    affectedPosition = values.getAsInteger("position");
                    db.insertOrThrow("melribex_frame", null, values);
                    db.setTransactionSuccessful();
                    result = frameUri(affectedId, affectedPosition);
                    uris.add(result);
                    break;

                case MELRIBEX_FRAME :
                    affectedId = values.getAsLong("melribex_id");
                    affectedPosition = values.getAsInteger("position");
                    db.insertWithOnConflict("melribex_frame", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    db.setTransactionSuccessful();
                    result = frameUri(affectedId, affectedPosition);
                    uris.add(result);
                    break;

                default :
                    throw new IllegalArgumentException("Unknown query uri:" + uri.toString());
            }
        } finally {
            db.endTransaction();
        }
        // Notifications go out only after endTransaction, so an observer that requeries sees the
        // committed row. An exception skips them entirely.
        for (Uri notify : uris)
            notifyChange(notify);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        final Long melribexId = getMelribexId(uri);
        final Integer framePosition = getFramePosition(uri);
        switch (URI_MATCHER.match(uri)) {
            case ALL_FLIPAGRAMS :
                queryBuilder.setTables("melribex");
                // The collection defaults to newest first, and the frames query below defaults to
                // position order.
                sortOrder = TextUtils.isEmpty(sortOrder) ? "created_ts DESC" : sortOrder;
                break;

            case MELRIBEX :
                queryBuilder.setTables("melribex");
                // Only a parsed Long is concatenated, so the appended clause holds a number.
                queryBuilder.appendWhere("_id=" + melribexId);
                uri = melribexUri(melribexId);
                break;

            case MELRIBEX_FRAMES :
                queryBuilder.setTables("melribex_frame");
                queryBuilder.appendWhere("melribex_id=" + melribexId);
                sortOrder = TextUtils.isEmpty(sortOrder) ? "position ASC" : sortOrder;
                uri = melribexUri(melribexId);
                break;

            case MELRIBEX_FRAME :
                queryBuilder.setTables("melribex_frame");
                queryBuilder.appendWhere("melribex_id=" + melribexId + " and position=" + framePosition);
                uri = melribexUri(melribexId);
                break;

            default :
                throw new IllegalArgumentException("Unknown query uri:" + uri.toString());
        }

        // SQLiteQueryBuilder combines the caller's selection with the appended where clause using
        // AND.
        final Cursor result = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
        if (uri != null)
            result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Copied into an ArrayList because Arrays.asList is fixed-size and the URI values are
        // appended to it.
        final List<String> argList = (whereArgs != null) ? new ArrayList<String>(Arrays.asList(whereArgs)) : new ArrayList<String>();
        final List<Uri> uris = new ArrayList<Uri>();
        final Long melribexId = getMelribexId(uri);
        final Integer framePosition = getFramePosition(uri);
        String tableName;

        switch (URI_MATCHER.match(uri)) {
            // The collection URI keeps the caller's where unchanged, so a null where updates every
            // melribex row.
            case ALL_FLIPAGRAMS :
                tableName = "melribex";
                uris.add(CONTENT_URI);
                break;

            case MELRIBEX :
                tableName = "melribex";
                where = SQL.andWhere(where, "_id=?");
                argList.add(String.valueOf(melribexId));
                uris.add(melribexUri(melribexId));
                break;

            case MELRIBEX_FRAMES :
                tableName = "melribex_frame";
                where = SQL.andWhere(where, "melribex_id=?");
                argList.add(String.valueOf(melribexId));
                uris.add(framesUri(melribexId));
                break;

            case MELRIBEX_FRAME :
                tableName = "melribex_frame";
                where = SQL.andWhere(SQL.andWhere(where, "melribex_id=?"), "position=?");
                argList.add(String.valueOf(melribexId));
                argList.add(String.valueOf(framePosition));
                uris.add(frameUri(melribexId, framePosition));
                break;

            default :
                throw new IllegalArgumentException("Unknown query uri:" + uri.toString());
        }

        // The transaction is opened only after matching, so an unknown URI throws before any
        // database work.
        db.beginTransaction();
        int result;
        try {
            // Returns the count of changed rows; the notifications below fire even when the count
            // is zero.
            result = db.update(tableName, values, where, argList.toArray(new String[] {}));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        for (Uri u : uris) {
            notifyChange(u);
        }

        return result;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final List<String> argList = (whereArgs != null) ? new ArrayList<String>(Arrays.asList(whereArgs)) : new ArrayList<String>();
        final List<Uri> uris = new ArrayList<Uri>();
        final Long melribexId = getMelribexId(uri);
        final Integer framePosition = getFramePosition(uri);
        String tableName;

        switch (URI_MATCHER.match(uri)) {
            case ALL_FLIPAGRAMS :
                // A null where on the collection URI deletes every melribex row.
                tableName = "melribex";
                uris.add(CONTENT_URI);
                break;

            case MELRIBEX :
                tableName = "melribex";
                where = SQL.andWhere(where, "_id=?");
                argList.add(String.valueOf(melribexId));
                uris.add(melribexUri(melribexId));
                break;

            case MELRIBEX_FRAMES :
                tableName = "melribex_frame";
                where = SQL.andWhere(where, "melribex_id=?");
                argList.add(String.valueOf(melribexId));
                uris.add(framesUri(melribexId));
                break;

            case MELRIBEX_FRAME :
                tableName = "melribex_frame";
                where = SQL.andWhere(SQL.andWhere(where, "melribex_id=?"), "position=?");
                argList.add(String.valueOf(melribexId));
                argList.add(String.valueOf(framePosition));
                uris.add(frameUri(melribexId, framePosition));
                break;

            default :
                throw new IllegalArgumentException("Unknown query uri:" + uri.toString());
        }

        db.beginTransaction();
        int result;
        try {
            result = db.delete(tableName, where, argList.toArray(new String[] {}));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Sent only after the transaction has ended, so observers see the committed deletion.
        for (Uri u : uris) {
            notifyChange(u);
        }

        return result;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The video opener is static, while the cover and work-dir openers are the instances made
        // in onCreate. Any other URI returns null instead of throwing.
        return URI_MATCHER.match(uri) == MELRIBEX_VIDEO ? MelribexVideoFileProvider.openVideoFile(uri, mode)
             : URI_MATCHER.match(uri) == MELRIBEX_FRAME_WORK_DIR ? workingFrameFileProvider.openFile(uri, mode)
             : URI_MATCHER.match(uri) == MELRIBEX_COVER ? coverFileProvider.openCoverFile(uri, mode)
             : null;
    }

    @Override
    public String getType(Uri uri) {
        // Unmatched URIs return null. The video type comes from the current AVProfile, and cover
        // and work URIs are both reported as JPEG.
        String result = null;
        switch (URI_MATCHER.match(uri)) {
            case ALL_FLIPAGRAMS :
                result = "vnd.android.cursor.dir/flipagrams";
                break;
            case MELRIBEX :
                result = "vnd.android.cursor.item/melribex";
                break;
            case MELRIBEX_FRAMES :
                result = "vnd.android.cursor.dir/melribex-frames";
                break;
            case MELRIBEX_FRAME :
                result = "vnd.android.cursor.item/melribex-frame";
                break;
            case MELRIBEX_VIDEO :
                result = AVProfile.get().getContentType();
                break;
            case MELRIBEX_COVER :
            case MELRIBEX_FRAME_WORK_DIR :
                result = "image/jpeg";
                break;
        }

        return result;
    }

    public static Long getMelribexId(Uri uri) {
        // Counts back from the last segment according to the match. For flipagrams/7/frame/2/work
        // the segments are [flipagrams, 7, frame, 2, work], so size-4 picks 7. A non-matching URI
        // returns null.
        final List<String> pathSegments = uri.getPathSegments();
        Long result;
        switch (URI_MATCHER.match(uri)) {
            case MELRIBEX :
                result = Long.parseLong(pathSegments.get(pathSegments.size() - 1));
                break;
            case MELRIBEX_VIDEO :
            case MELRIBEX_FRAMES :
            case MELRIBEX_COVER :
                result = Long.parseLong(pathSegments.get(pathSegments.size() - 2));
                break;
            case MELRIBEX_FRAME :
                result = Long.parseLong(pathSegments.get(pathSegments.size() - 3));
                break;
            case MELRIBEX_FRAME_WORK_DIR :
                result = Long.parseLong(pathSegments.get(pathSegments.size() - 4));
                break;

            default :
                result = null;
                break;
        }

        return result;
    }

    public static Integer getFramePosition(Uri uri) {
        // The position is the last segment of a frame URI and the second to last of its work URI.
        // Other matches return null, which callers accept because they use the position only for
        // frame matches.
        final List<String> pathSegments = uri.getPathSegments();
        Integer result;
        switch (URI_MATCHER.match(uri)) {
            case MELRIBEX_FRAME :
                result = Integer.parseInt(pathSegments.get(pathSegments.size() - 1));
                break;

            case MELRIBEX_FRAME_WORK_DIR :
                result = Integer.parseInt(pathSegments.get(pathSegments.size() - 2));
                break;

            default :
                result = null;
                break;
        }

        return result;
    }

    private void notifyChange(Uri uri) {
        // A null observer means no registered observer is left out of the notification.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    public static int parseMode(String mode) {
        // "w" and "wt" both truncate, "wa" appends, and "rw" creates without truncating. Any other
        // string, including null, throws IllegalArgumentException.
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND;
        } else if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        } else if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        } else {
            throw new IllegalArgumentException("Bad mode '" + mode + "'");
        }
    }
}
