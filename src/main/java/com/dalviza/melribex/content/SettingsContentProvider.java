/*
 * Exposes the private SharedPreferences file "MelribexPrefs" through content URIs of the form
 * settings/<key>/<type>, plus a bare settings URI for the whole set. A static UriMatcher maps each
 * URI to a type code, and getKeyFromUri takes the key from the second-to-last path segment. insert
 * parses the "value" query parameter into that type and commits it, and query returns a two-column
 * name/value cursor that falls back to the "defaultValue" parameter. delete removes one key or
 * clears everything, and update delegates to insert. The static preferences handle is set in
 * onCreate and nulled in shutdown, so the operations rely on onCreate having run first.
 */
package com.dalviza.melribex.content;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.dalviza.melribex.Log;

import java.util.List;
import java.util.Map;

@SuppressLint("CommitPrefEdits")
public class SettingsContentProvider extends AbstractContentProvider {

	/**
	 * The authority is the fully qualified class name, so the manifest entry must declare the same
	 * string.
	 */
	public static final String authority = SettingsContentProvider.class.getName();
	public static final Uri contentUri = Uri.parse("content://" + authority + "/settings");
	public static final String stringTypeDir = "vnd.android.cursor.dir/vnd." + authority + ".settings";
	public static final String stringTypeItem = "vnd.android.cursor.item/vnd." + authority + ".setting";

	// Matcher constants
	protected static final int URI_MATCHER_SETTING_STRING = 1;
	protected static final int URI_MATCHER_SETTING_BOOLEAN = 2;
	protected static final int URI_MATCHER_SETTING_INT = 3;
	protected static final int URI_MATCHER_SETTING_LONG = 4;
	protected static final int URI_MATCHER_SETTING_FLOAT = 5;
	protected static final int URI_MATCHER_SETTINGS = 6;

	/**
	 * -1 is UriMatcher.NO_MATCH, returned for any URI not registered below.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(-1);
	private static SharedPreferences preferences;

	static {
		// "*" matches exactly one path segment, so a key containing "/" never matches these
		// patterns.
		uriMatcher.addURI(authority, "settings" + "/*/string", URI_MATCHER_SETTING_STRING);
		uriMatcher.addURI(authority, "settings" + "/*/boolean", URI_MATCHER_SETTING_BOOLEAN);
		uriMatcher.addURI(authority, "settings" + "/*/int", URI_MATCHER_SETTING_INT);
		uriMatcher.addURI(authority, "settings" + "/*/long", URI_MATCHER_SETTING_LONG);
		uriMatcher.addURI(authority, "settings" + "/*/float", URI_MATCHER_SETTING_FLOAT);
		uriMatcher.addURI(authority, "settings", URI_MATCHER_SETTINGS);
	}

	@SuppressLint("CommitPrefEdits")
	private static synchronized int clearAll() {

		// Returns -1 when preferences were never loaded or already shut down, otherwise the number
		// of entries removed, counted before the clear.
		Log.i("FG/SettingsContentProvider", "CLEARING ALL PREFERENCES!");

		if (preferences == null) {
			return -1;
		}

		// Get the size of the current preferences
		int size = preferences.getAll().size();

		// commit writes synchronously, so the cleared state is on disk before the count is
		// returned.
		preferences.edit().clear().commit();

		return size;
	}

	/**
	 * The key is concatenated without encoding, so a key containing "/" or "?" yields a URI the
	 * matcher rejects.
	 */
	public static Uri stringSettingUri(String key) {
		return Uri.parse("content://" + authority + "/settings/" + key + "/string");
	}

	public static Uri booleanSettingUri(String key) {
		return Uri.parse("content://" + authority + "/settings/" + key + "/boolean");
	}

	public static Uri intSettingUri(String key) {
		return Uri.parse("content://" + authority + "/settings/" + key + "/int");
	}

	public static Uri longSettingUri(String key) {
		return Uri.parse("content://" + authority + "/settings/" + key + "/long");
	}

	private static String getKeyFromUri(Uri uri) {
		List<String> parts = uri.getPathSegments();

		String key = null;

		switch (uriMatcher.match(uri)) {
			case URI_MATCHER_SETTINGS:
				break;
			default:
				key = parts.get(parts.size() - 2);
		}

		return key;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();

		// Failing here keeps the static preferences from staying null and breaking every later
		// call.
		if (context == null) {
			throw new IllegalArgumentException(
					"Unable to load preferences because Context is null");
		}

		preferences = context.getSharedPreferences("MelribexPrefs", Context.MODE_PRIVATE);

		return super.onCreate();
	}

	@Override
	public String getType(@NonNull Uri uri) {
		String type = null;

		// URIs that match none of the cases fall through and return null.
		switch (uriMatcher.match(uri)) {
			case URI_MATCHER_SETTING_STRING:
			case URI_MATCHER_SETTING_BOOLEAN:
			case URI_MATCHER_SETTING_INT:
			case URI_MATCHER_SETTING_LONG:
			case URI_MATCHER_SETTING_FLOAT:
				type = stringTypeItem;
				break;
			case URI_MATCHER_SETTINGS:
				type = stringTypeDir;
				break;
		}

		return type;
	}

	@Override
	public void shutdown() {
		super.shutdown();
		// The empty commit flushes through an editor before the static handle is dropped; calls
		// after this fail on the null handle.
		preferences.edit().commit();
		preferences = null;
	}

	/* (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	@SuppressLint("CommitPrefEdits")
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri newUri = null;
		String key = null;
		String value = null;

		switch (uriMatcher.match(uri)) {
			case URI_MATCHER_SETTING_STRING:
				key = getKeyFromUri(uri);
				// getQueryParameter returns null when "value" is absent, so a string setting is
				// stored as null in that case.
				value = uri.getQueryParameter("value");

				preferences.edit().putString(key, value).commit();
				newUri = SettingsContentProvider.stringSettingUri(key);
				break;
			case URI_MATCHER_SETTING_BOOLEAN:
				key = getKeyFromUri(uri);
				value = uri.getQueryParameter("value");

				// A missing or non-"true" value parses to false rather than failing.
				preferences.edit().putBoolean(key, Boolean.parseBoolean(value)).commit();
				newUri = SettingsContentProvider.booleanSettingUri(key);
				break;
			case URI_MATCHER_SETTING_INT:
				key = getKeyFromUri(uri);
				value = uri.getQueryParameter("value");

				// A missing or non-numeric value throws NumberFormatException before anything is
				// written; the long and float cases below behave the same way.
				preferences.edit().putInt(key, Integer.parseInt(value)).commit();
				newUri = SettingsContentProvider.intSettingUri(key);
				break;
			case URI_MATCHER_SETTING_LONG:
				key = getKeyFromUri(uri);
				value = uri.getQueryParameter("value");

				preferences.edit().putLong(key, Long.parseLong(value)).commit();
				newUri = SettingsContentProvider.longSettingUri(key);
				break;
			case URI_MATCHER_SETTING_FLOAT:
				key = getKeyFromUri(uri);
				value = uri.getQueryParameter("value");

				preferences.edit().putFloat(key, Float.parseFloat(value)).commit();
				// There is no float URI helper, so the float URI is built inline in the same
				// format.
				newUri = Uri.parse("content://" + authority + "/settings/" + key + "/float");
				break;
			default:
				throw new IllegalArgumentException("Unknown query uri:" + uri.toString());
		}

		Context context = getContext();
		if (context != null) {
			// Observers are notified on the incoming URI, query string included, not on the
			// normalized newUri.
			context.getContentResolver().notifyChange(uri, null);
		}

		return newUri;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[],
	 * java.lang.String, java.lang.String[], java.lang.String)
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[]{"name", "value"});
		String key = null;
		String defaultValue = null;

		switch (uriMatcher.match(uri)) {
			case URI_MATCHER_SETTING_STRING:
				key = getKeyFromUri(uri);
				// Without a defaultValue parameter, a missing string key yields null in the value
				// column.
				defaultValue = uri.getQueryParameter("defaultValue");

				cursor.addRow(new Object[]{key, preferences.getString(key, defaultValue)});
				break;
			case URI_MATCHER_SETTING_BOOLEAN:
				key = getKeyFromUri(uri);
				defaultValue = uri.getQueryParameter("defaultValue");

				cursor.addRow(new Object[]{key, preferences.getBoolean(key,
						Boolean.parseBoolean(defaultValue))});
				break;
			case URI_MATCHER_SETTING_INT:
				key = getKeyFromUri(uri);
				defaultValue = uri.getQueryParameter("defaultValue");

				// contains is checked first so the 0 passed to getInt is never returned for a
				// missing key. A missing key with no defaultValue throws NumberFormatException,
				// and a key stored under another type makes getInt throw ClassCastException.
				cursor.addRow(new Object[]{key, preferences.contains(key)
						? preferences.getInt(key, 0) : Integer.parseInt(defaultValue)});
				break;
			case URI_MATCHER_SETTING_LONG:
				key = getKeyFromUri(uri);
				defaultValue = uri.getQueryParameter("defaultValue");

				cursor.addRow(new Object[]{key, preferences.contains(key)
						? preferences.getLong(key, 0L) : Long.parseLong(defaultValue)});
				break;
			case URI_MATCHER_SETTING_FLOAT:
				key = getKeyFromUri(uri);
				defaultValue = uri.getQueryParameter("defaultValue");

				cursor.addRow(new Object[]{key, preferences.contains(key)
						? preferences.getFloat(key, 0f) : Float.parseFloat(defaultValue)});
				break;
			case URI_MATCHER_SETTINGS:
				// Values keep their stored Java types, so the value column can mix strings,
				// booleans and numbers.
				Map<String, ?> settings = preferences.getAll();

				for (Map.Entry<String, ?> entry : settings.entrySet()) {
					cursor.addRow(new Object[]{entry.getKey(), entry.getValue()});
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown query uri:" + uri.toString());
		}

		return cursor;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always reports one row changed and ignores ContentValues; unknown URIs still throw from
		// insert.
		insert(uri, values);
		return 1;
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String,
	 * java.lang.String[])
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		String key = null;

		switch (uriMatcher.match(uri)) {
			case URI_MATCHER_SETTING_STRING:
			case URI_MATCHER_SETTING_BOOLEAN:
			case URI_MATCHER_SETTING_INT:
			case URI_MATCHER_SETTING_LONG:
			case URI_MATCHER_SETTING_FLOAT:
				key = getKeyFromUri(uri);
				// The count is taken before removal: 1 if the key existed, else 0. The type
				// segment is ignored, so a key is removed whatever type it was stored as.
				count = preferences.contains(key) ? 1 : 0;
				preferences.edit().remove(key).commit();
				break;
			case URI_MATCHER_SETTINGS:
				// clearAll can return -1 when preferences are not loaded, and that value is passed
				// straight back as the count.
				count = clearAll();
				break;
			default:
				throw new IllegalArgumentException("Unknown query uri:" + uri.toString());
		}

		return count;
	}
}
