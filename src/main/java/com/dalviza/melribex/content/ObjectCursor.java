package com.dalviza.melribex.content;

/**
 * Cursor over loaded items of type D. close releases it, and isClosed reports that state.
 */
public interface ObjectCursor<D> {
    public abstract void close();

    public abstract boolean isClosed();

    /**
     * The number of items.
     */
    public abstract int getCount();

    /**
     * Moves to the item at position; false (and no move) when there is no such item.
     */
    public abstract boolean moveToPosition(int position);

    /**
     * The item at the current position.
     */
    public abstract D getCurrent();
}
