/*
 * Exposes only the first row for each distinct key of the wrapped cursor, with the key built from
 * the chosen columns. requery scans every wrapped row once and fills distinctPositions. Every move
 * goes through moveToInternal, which maps a distinct index to a wrapped row. Positions run from -1
 * (before first) to count (after last). deactivate drops the map, and close drops the map and
 * columns, so count and moves depend on a successful requery having run.
 */
package com.dalviza.melribex.content;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Similar to the SQL "distinct" keyword, this cursor wrapper projects a distinct set of rows
 * from a supplied cursor according to the subset of columns that are specified by zero-indexed
 * ordinal.
 */
public class DistinctCursor extends CursorWrapper {

    /**
     * Traversing this cursor wrapper via the {@link Cursor#moveToNext()} method will skip
     * over duplicate rows from the wrapped cursor.
     */
    private int currentPosition;
    /**
     * Maps each distinct index to a wrapped row: rows keyed A, B, A, C give {0→0, 1→1, 2→3} and a
     * count of 3.
     */
    private SparseArray<Integer> distinctPositions;

    /**
     * A set of zero-indexed ordinals indicating which columns comprise a "distinct" row.
     * Two rows are considered duplicates if and only if their values for all of the specified
     * columns in this parameter are equal.
     */
    private int[] columns;

    @Override
    public boolean requery() {
        boolean requery = super.requery();
        // The map is rebuilt only if the wrapped requery succeeded.
        if (requery) {
            Set<String> distinctRowKeys = new HashSet<String>();
            Cursor cursor = this.getWrappedCursor();

            this.distinctPositions = new SparseArray<Integer>();
            // Rewinds so the scan starts at the first row, whatever the wrapped cursor's position
            // was.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String rowKey = this.buildRowKey();
                if (!distinctRowKeys.contains(rowKey)) {
                    distinctRowKeys.add(rowKey);
                    // Only a key's first occurrence is recorded, and using the current size as the
                    // index keeps indices 0 to n - 1 in scan order.
                    this.distinctPositions.append(this.distinctPositions.size(),
                            cursor.getPosition());
                }
            }

            // Both cursors are left before the first row after the scan.
            this.currentPosition = -1;
            cursor.moveToPosition(-1);

        }
        return requery;
    }

    @Override
    public void close() {
        super.close();
        this.distinctPositions = null;
        this.columns = null;
        this.currentPosition = -1;
    }

    /**
     * Unlike close, columns are kept, so requery can rebuild the map.
     */
    @Override
    public void deactivate() {
        super.deactivate();
        this.distinctPositions = null;
        this.currentPosition = -1;
    }

    @Override
    public int getCount() {
        return this.distinctPositions.size();
    }

    @Override
    public boolean isBeforeFirst() {
        return this.currentPosition == -1;
    }

    @Override
    public boolean isAfterLast() {
        return this.currentPosition == this.distinctPositions.size();
    }

    @Override
    public boolean isFirst() {
        return this.currentPosition == 0;
    }

    @Override
    public boolean isLast() {
        return this.currentPosition == this.distinctPositions.size() - 1;
    }

    @Override
    public int getPosition() {
        return this.currentPosition;
    }

    @Override
    public boolean move(int offset) {
        return this.moveToInternal(currentPosition + offset);
    }

    @Override
    public boolean moveToFirst() {
        return this.moveToInternal(0);
    }

    @Override
    public boolean moveToLast() {
        return this.moveToInternal(this.distinctPositions.size() - 1);
    }

    @Override
    public boolean moveToNext() {
        // Clamped at count: at the end the cursor stays after last and returns false.
        return this.moveToInternal(Math.min(this.currentPosition + 1, this.distinctPositions.size()));
    }

    @Override
    public boolean moveToPrevious() {
        return this.moveToInternal(Math.max(this.currentPosition - 1, -1));
    }

    /**
     * -1 and count return true even though moveToInternal reports false for them; anything below
     * -1 or above count returns false without moving.
     */
    @Override
    public boolean moveToPosition(int position) {
        boolean result = false;
        if (position >= -1) {
            if (position == -1) {
                this.moveToInternal(position);
                result = true;
            } else if (position <= this.distinctPositions.size()) {
                if (position == this.distinctPositions.size()) {
                    this.moveToInternal(position);
                    result = true;
                } else {
                    result = this.moveToInternal(position);
                }
            }
        }
        return result;
    }

    /**
     * At count the wrapped cursor is driven past its last row; at -1 only this cursor's own
     * position resets and the wrapped cursor stays put. Both ends return false. Otherwise the
     * index is mapped to a wrapped row, and a failed wrapped move resets both cursors to before
     * first.
     */
    private boolean moveToInternal(final int position) {
        boolean result = false;
        if (position == this.distinctPositions.size()) {
            super.moveToLast();
            super.moveToNext();
            this.currentPosition = this.distinctPositions.size();
        } else if (position == -1) {
            this.currentPosition = -1;
        } else {
            result = super.moveToPosition(this.distinctPositions.get(position));
            if (result) {
                this.currentPosition = position;
            } else {
                super.moveToPosition(-1);
                this.currentPosition = -1;
            }
        }
        return result;
    }

    /**
     * Column prefixes and separators keep values from merging across columns: values 1 and 23 give
     * "0:1|1:23|", while 12 and 3 give "0:12|1:3|".
     */
    private String buildRowKey() {
        Cursor cursor = this.getWrappedCursor();
        StringBuilder keyBuilder = new StringBuilder();
        // Columns {0, 2} holding 5 and "a" give "0:5|2:a|". Blobs are read with getBlob and
        // strings go through getString.
        for (int i=0; i<this.columns.length; i++) {
            int column = this.columns[i];
            keyBuilder.append(column).append(":");
            switch (cursor.getType(column)) {
                case FIELD_TYPE_INTEGER:  keyBuilder.append(cursor.getLong(column));  break;
                case FIELD_TYPE_FLOAT:    keyBuilder.append(cursor.getFloat(column)); break;
                case FIELD_TYPE_NULL:     keyBuilder.append("null");                  break;
                case FIELD_TYPE_BLOB:     keyBuilder.append(Arrays.toString(cursor.getBlob(column))); break;
                case FIELD_TYPE_STRING:   // fall through
                default:                  keyBuilder.append(cursor.getString(column)); break;
            }
            keyBuilder.append("|");
        }
        return keyBuilder.toString();
    }

    protected DistinctCursor() {
        super(null);
    }

}
