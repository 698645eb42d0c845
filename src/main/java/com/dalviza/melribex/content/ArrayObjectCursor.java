/*
 * Steps through a list of objects. moveToPosition accepts 0 to size - 1 and otherwise returns
 * false, keeping the old position. getCurrent returns the item at the current position.
 */
package com.dalviza.melribex.content;

import java.util.List;

public class ArrayObjectCursor<D> implements ObjectCursor<D> {
    private boolean closed;
    private List<D> items;
    private int position;

    @Override
    public final void close() {
        // Closing empties the list, so getCount then gives 0.
        this.items.clear();
        this.closed = true;
    }

    @Override
    public final boolean isClosed() {
        return this.closed;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final D getCurrent() {
        return this.items.get(this.position);
    }

    @Override
    public final boolean moveToPosition(int position) {
        if (position < 0 || position >= this.items.size()) {
            return false;
        }
        this.position = position;
        return true;
    }
}
