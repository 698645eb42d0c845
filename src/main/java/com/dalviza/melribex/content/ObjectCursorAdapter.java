/*
 * Adapts an ObjectCursor for list views. Count is 0 with no cursor or a closed one. getItem moves
 * the cursor to the position and returns its object. The item id is the position.
 */
package com.dalviza.melribex.content;

import android.widget.BaseAdapter;

public abstract class ObjectCursorAdapter<D> extends BaseAdapter {
    private ObjectCursor<D> cursor;

    public ObjectCursorAdapter() {
        this.cursor = null;
    }

    public final void setCursor(ObjectCursor<D> cursor) {
        this.cursor = cursor;
        // The old cursor is not closed here; closing it stays with the caller.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.cursor != null && !this.cursor.isClosed() ? this.cursor.getCount() : 0;
    }

    @Override
    public synchronized Object getItem(int position) {
        Object current = null;
        if (cursor != null && !cursor.isClosed()) {
            if (!cursor.moveToPosition(position)) {
                throw new IllegalArgumentException("position out of bounds: " + position);
            }
            current = cursor.getCurrent();
        }
        return current;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
