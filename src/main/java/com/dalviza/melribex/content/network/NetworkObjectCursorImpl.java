/*
 * Presents an in-memory list as an ObjectCursor with a movable position; closing only sets a flag
 * and resets the position.
 */
package com.dalviza.melribex.content.network;

import com.dalviza.melribex.content.ObjectCursor;

import java.util.List;

public class NetworkObjectCursorImpl<D> implements ObjectCursor<D> {

    List<D> items;
    private int position = -1;
    private boolean closed;
    private NetworkLoader<?, D> loader;

    public NetworkObjectCursorImpl(NetworkLoader<?, D> loader, List<D> items) {
        this.items = items;
        this.closed = false;
        this.loader = loader;
    }

    public final void close() {
        this.closed = true;
        this.position = -1;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final int getCount() {
        // A closed cursor reports no items and refuses every move, though it keeps its list.
        return closed ? 0 : this.items.size();
    }

    public final boolean moveToPosition(int position) {
        if (closed || position < 0 || position >= this.items.size()) {
            return false;
        }
        this.position = position;
        return true;
    }

    public final D getCurrent() {
        // The position is -1 before the first successful move and after close, so a call at that
        // point throws IndexOutOfBoundsException from the list.
        return this.items.get(this.position);
    }
}
