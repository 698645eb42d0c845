package com.dalviza.melribex.content;

import android.database.Cursor;

public abstract class SQLObjectCursor<D> implements ObjectCursor<D> {

    private Cursor cursor;

    public SQLObjectCursor() {}

    public SQLObjectCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public final void close() {
        if (this.cursor != null) {
            this.cursor.close();
        }
    }

    /**
     * An instance without a cursor reports false here even after close().
     */
    public final boolean isClosed() {
        return this.cursor != null && this.cursor.isClosed();
    }

    public final int getCount() {
        return this.cursor != null ? this.cursor.getCount() : 0;
    }

    public final boolean moveToPosition(int position) {
        return this.cursor != null && this.cursor.moveToPosition(position);
    }

    /**
     * The item of the current row, as read by {@link #readRow(Cursor)}.
     */
    public final D getCurrent() {
        return readRow(this.cursor);
    }

    /**
     * Reads the row the cursor is on into an item. A cursor that delivers items overrides this;
     * this base one has no mapping for its rows.
     */
    protected D readRow(Cursor cursor) {
        throw new UnsupportedOperationException("No item mapping for the rows of " + getClass().getName());
    }
}
