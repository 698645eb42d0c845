package com.dalviza.melribex.api;

/**
 * One page of a paginated API reply: the items (also reachable as data), the cursor that leads to
 * the next page, the count of new items and the deep link the server may attach.
 */
public class Page<T> {
    public final ApiCursor cursor;
    public final T items;
    /** The same object as items; some callers read the page under this name. */
    public final T data;
    public final int newCount;
    public final String deepLink;
    /** The prefab a sticker feed page offers to create with; set by that feed's loader. */
    public String prefabUrl;

    public Page(final ApiCursor cursor, final T items, final int newCount, final String deepLink) {
        this.cursor = cursor;
        this.items = items;
        this.data = items;
        this.newCount = newCount;
        this.deepLink = deepLink;
    }

    public Page(final ApiCursor cursor, final T items) {
        this(cursor, items, 0, null);
    }

    /**
     * The cursor to ask for the next page with, or null when this is the last page.
     */
    public final String getNextCursor() {
        if (cursor == null || !cursor.getHasMore()) {
            return null;
        }
        return cursor.getLast();
    }

    /** Same as {@link #getNextCursor()}. */
    public final String getNextPageKey() {
        return getNextCursor();
    }
}
