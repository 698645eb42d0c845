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
}
