/*
 * Base ContentProvider that reports successful creation and rejects every query, insert, delete
 * and update with UnsupportedOperationException. Subclasses override only the operations they
 * support and must still implement getType.
 */
package com.dalviza.melribex.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public abstract class AbstractContentProvider extends ContentProvider {

	public AbstractContentProvider() {
	}

	@Override
	public boolean onCreate() {
		// Returning true tells Android the provider loaded; subclasses that override onCreate call
		// this after their own setup.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder) {
		throw new UnsupportedOperationException("query not supported");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("insert not supported");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("delete not supported");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("update not supported");
	}

}
