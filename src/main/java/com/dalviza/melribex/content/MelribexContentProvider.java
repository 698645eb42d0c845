/*
 * Answers read-only queries against the melribex and melribex_frame tables for four URI shapes
 * under the flipagrams path: the whole list, one row by id, all frames of one row, and one frame
 * by position. The UriMatcher built once in the static block turns a URI into a code. query turns
 * that code into a table and WHERE clause on a SQLiteQueryBuilder, and getType maps the same codes
 * to MIME types. Each cursor for a specific id is registered for change notification on a per-id
 * URI.
 */
package com.dalviza.melribex.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.dalviza.melribex.db.DBHelper;
import com.dalviza.melribex.db.MelribexTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Read-only provider over the melribex and melribex_frame tables; insert, update and delete
 * always throw UnsupportedOperationException.
 */
public class MelribexContentProvider extends ContentProvider {

	/**
	 * Codes returned by uriMatcher; query and getType both switch on these values, so adding a URI
	 * shape means extending both switches.
	 */
	private static final int FLIPAGRAMS = 1;
	private static final int MELRIBEX_ID = 2;
	private static final int MELRIBEX_FRAMES = 3;
	private static final int FRAME_INDEX = 4;

	private static final UriMatcher uriMatcher;
	static {
		final String authority = "com.dalviza.melribex.content";
		final String basePath = "flipagrams";
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(authority, basePath, FLIPAGRAMS);
		// The # wildcard matches only digits, so the id that query splices into the WHERE clause
		// is numeric: flipagrams/12 gives MELRIBEX_ID, while flipagrams/abc gives NO_MATCH.
		uriMatcher.addURI(authority, basePath + "/#", MELRIBEX_ID);
		uriMatcher.addURI(authority, basePath + "/#/frames", MELRIBEX_FRAMES);
		uriMatcher.addURI(authority, basePath + "/#/frame/#", FRAME_INDEX);
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	protected boolean isTemporary() {
		return false;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
			final String[] selectionArgs, final String sortOrder) {

		final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		final String groupBy = null;
		final String having = null;
		String sort = null;
		Uri notifyUri = null;

		// Query the local database and return a Cursor
		final List<String> pathSegments = new ArrayList<String>(uri.getPathSegments());
		// Reversing lets the frame cases index from the end. For flipagrams/7/frame/3 the reversed
		// list is [3, frame, 7, flipagrams], so index 0 is the position and index 2 the melribex
		// id. For flipagrams/7/frames index 1 is 7.
		Collections.reverse(pathSegments);
		switch (uriMatcher.match(uri)) {
		case FLIPAGRAMS:
			queryBuilder.setTables("melribex");
			// The list cursor notifies on the request URI itself and defaults to newest first by
			// created_ts when the caller gives no sortOrder.
			notifyUri = uri;
			sort = (TextUtils.isEmpty(sortOrder))? "created_ts DESC" : sortOrder;
			break;
		case MELRIBEX_ID:
			final String melribexId = uri.getLastPathSegment();
			queryBuilder.setTables("melribex");
			queryBuilder.appendWhere("_id=" + melribexId);
			// The row and frame cursors all register on MelribexTable.uri of the same melribex
			// id, so one notification there refreshes the row and its frames together.
			notifyUri = com.dalviza.melribex.content.provider.MelribexContentProvider.melribexUri(Long.parseLong(melribexId));
			// Long.parseLong throws NumberFormatException when the digit string is too long for a
			// long, even though UriMatcher accepted it.
			break;
		case MELRIBEX_FRAMES:
			final String melribexIdForFrames = pathSegments.get(1);
			queryBuilder.setTables("melribex_frame");
			queryBuilder.appendWhere("melribex_id=" + melribexIdForFrames);
			notifyUri = com.dalviza.melribex.content.provider.MelribexContentProvider.melribexUri(Long.parseLong(melribexIdForFrames));
			sort = (TextUtils.isEmpty(sortOrder))? "position ASC" : sortOrder;
			break;
		case FRAME_INDEX:
			final String position = pathSegments.get(0);
			final String melribexIdForFrame = pathSegments.get(2);
			queryBuilder.setTables("melribex_frame");
			queryBuilder.appendWhere("melribex_id=" + melribexIdForFrame
					+ " and " + "position=" + position);
			notifyUri = com.dalviza.melribex.content.provider.MelribexContentProvider.melribexUri(Long.parseLong(melribexIdForFrame));
			// No default order here, since the rows are already narrowed to one position.
			sort = sortOrder;
			break;
		default:
			// Unmatched URIs fail here, before any database is opened.
			throw new IllegalArgumentException("Unknown query uri:" + uri.toString());
		}

		final SQLiteDatabase db = DBHelper.getInstance(getContext()).getWritableDatabase();
		// SQLiteQueryBuilder ANDs the caller's selection and selectionArgs with the WHERE text
		// appended above, so callers can only narrow the chosen rows.
		final Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs,
				groupBy, having, sort);

		if (notifyUri != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), notifyUri);
		}
		return cursor;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		throw new UnsupportedOperationException("MelribexContextProvider is read-only");
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
			final String[] selectionArgs) {
		throw new UnsupportedOperationException("MelribexContextProvider is read-only");
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException("MelribexContextProvider is read-only");
	}

	@Override
	public String getType(final Uri uri) {
		// Return a mime type for the requested URI
		String mimeType = null;
		switch (uriMatcher.match(uri)) {
		case FLIPAGRAMS:
			mimeType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/flipagrams";
			break;
		case MELRIBEX_ID:
			mimeType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/melribex";
			break;
		case MELRIBEX_FRAMES:
			mimeType = ContentResolver.CURSOR_DIR_BASE_TYPE + "/melribex-frames";
			break;
		case FRAME_INDEX:
			mimeType = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/melribex-frame";
			break;
		default:
			break;
		}
		// Returns null for URIs the matcher does not recognise, whereas query throws for them.
		return mimeType;
	}
}
