package com.dalviza.melribex.db;

import android.database.Cursor;

import java.util.AbstractList;

import rx.functions.Func1;

/**
 * A read-only List over the rows of a database Cursor: item i is row i, read with the mapper the
 * first time it is asked for and kept until the next cursor is set. A list without a cursor is
 * empty. Setting a new cursor closes the previous one.
 */
public class CursorListAdapter<T> extends AbstractList<T> {
    private final Func1<Cursor, T> mapper;
    private Cursor cursor;
    private Object[] items = new Object[0];

    public CursorListAdapter(Func1<Cursor, T> mapper) {
        this.mapper = mapper;
    }

    public synchronized void setCursor(Cursor cursor) {
        if (this.cursor != null && this.cursor != cursor && !this.cursor.isClosed()) {
            this.cursor.close();
        }
        this.cursor = cursor;
        this.items = new Object[cursor == null ? 0 : cursor.getCount()];
        modCount++;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized T get(int index) {
        if (index < 0 || index >= items.length) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + items.length);
        }
        if (items[index] == null) {
            cursor.moveToPosition(index);
            items[index] = mapper.call(cursor);
        }
        return (T) items[index];
    }

    @Override
    public synchronized int size() {
        return items.length;
    }
}
