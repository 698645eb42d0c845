package com.dalviza.melribex.content;

/**
 * Cursor over loaded items of type D. close releases it, and isClosed reports that state.
 */
public interface ObjectCursor<D> {
    public abstract void close();

    public abstract boolean isClosed();
}
