/*
 * Runs a ContentResolver query on a background thread and hands the result to the loader's clients
 * wrapped as an SQLObjectCursor, keeping one current cursor. The query takes its arguments from
 * the fields uri, projection, selection, selectionArgs and sortOrder, which must be set before
 * loading starts. deliverResult and onStartLoading both go through swapCursor. onCanceled and
 * onReset close cursors that will not be delivered or are no longer needed.
 */
package com.dalviza.melribex.content;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.dalviza.melribex.MelribexApplication;

public abstract class SQLObjectCursorLoader<D> extends AsyncTaskLoader {

    Loader<ObjectCursor<D>>.ForceLoadContentObserver observer;
    SQLObjectCursor<D> cursor;
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;

    protected SQLObjectCursorLoader() {
        super(MelribexApplication.getAppContext());
    }

    @Override
    public final void onCanceled(Object data) {
        ObjectCursor<D> cursor = (ObjectCursor<D>) data;
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    public final void deliverResult(Object data) {
        swapCursor((ObjectCursor<D>) data);
    }

    @Override
    public final Object loadInBackground() {
        Cursor cursor = getContext().getContentResolver().query(this.uri, this.projection, this.selection, this.selectionArgs, this.sortOrder);
        if (cursor != null) {
            // Fill the cursor window before handing it over.
            cursor.getCount();
            // The observer lets a later change in the queried data mark the loader's content as
            // changed or reload it.
            cursor.registerContentObserver(this.observer);
        }
        return new SQLObjectCursor<D>(cursor) {
        };
    }

    private void swapCursor(ObjectCursor<D> cursor) {
        SQLObjectCursor<D> oldCursor;
        SQLObjectCursor<D> sqlCursor = (SQLObjectCursor<D>) cursor;
        // After a reset no cursor is kept: an arriving one is closed at once and nothing is
        // delivered.
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
                return;
            }
            return;
        }
        oldCursor = this.cursor;
        this.cursor = sqlCursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        // The old cursor is closed only after the new one is delivered, and never when the same
        // cursor is swapped in again, as onStartLoading does.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected final void onStartLoading() {
        if (this.cursor != null) {
            swapCursor(this.cursor);
        }

        // A stored cursor is delivered again first; a new query runs only when there is none yet
        // or the content changed since the last load.
        if (takeContentChanged() || this.cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        super.onReset();
        cancelLoad();
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = null;
    }
}
