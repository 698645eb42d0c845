package com.dalviza.melribex.view;

import android.database.Cursor;
import android.widget.BaseAdapter;

/**
 * A list adapter over the rows of a Cursor; subclasses create the row views. The cursor belongs to
 * whoever supplied it (usually a loader), so it is never closed here.
 */
public abstract class CursorAdapter extends BaseAdapter {
    private Cursor cursor;

    /**
     * Replaces the cursor and returns the previous one.
     */
    public final Cursor swapCursor(Cursor newCursor) {
        final Cursor oldCursor = this.cursor;
        this.cursor = newCursor;
        if (newCursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
        return oldCursor;
    }

    public final void setCursor(Cursor newCursor) {
        swapCursor(newCursor);
    }

    public final Cursor getCursor() {
        return cursor;
    }

    /**
     * The cursor moved to the row at position, or null when there is no such row.
     */
    public final Cursor getCursorAt(int position) {
        if (cursor == null || cursor.isClosed() || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor;
    }

    @Override
    public int getCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public Cursor getItem(int position) {
        return getCursorAt(position);
    }

    /**
     * The row's "_id" column when the cursor has one, otherwise the position.
     */
    @Override
    public long getItemId(int position) {
        final Cursor row = getCursorAt(position);
        if (row != null) {
            final int idColumn = row.getColumnIndex("_id");
            if (idColumn >= 0) {
                return row.getLong(idColumn);
            }
        }
        return position;
    }
}
