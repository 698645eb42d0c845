/*
 * Tracks a list that is loaded page by page with a server cursor. It keeps the items, the next
 * cursor, whether more pages exist, and a flag guarding against overlapping loads. shouldLoadMore
 * claims a load, and appendPage or cancelLoading releases it. invalidate marks a refresh:
 * getCursor then returns null, and the next appendPage replaces the items instead of adding to
 * them. The state can be saved to and restored from a Parcel.
 */
package com.dalviza.melribex.widget;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CursorState<T extends Parcelable> implements Parcelable, Iterable<T> {

    private List<T> items = new ArrayList<>();
    private String cursor = null;
    private boolean hasMore = true;
    private int pageSize = 10;
    private boolean refreshPending = false;
    /**
     * compareAndSet on this flag lets only one caller claim a load until the load is released.
     */
    private AtomicBoolean loadInProgress = new AtomicBoolean(false);

    public CursorState() {
    }

    public final boolean shouldLoadMore(int curentIndex) {
        // compareAndSet runs last, so the flag is claimed only when the other checks pass. For
        // example, with 30 items and a page size of 10, index 20 qualifies (20 >= 20) but index 19
        // does not. With no items, any index of -10 or more qualifies.
        return hasMore && curentIndex >= (items.size() - pageSize) && loadInProgress.compareAndSet(false, true);
    }
    public final void invalidate() {
        refreshPending = true;
        // Marking a load as in progress keeps shouldLoadMore false until appendPage or
        // cancelLoading clears the flag.
        loadInProgress.set(true);
    }
    public final void appendPage(List<T> result, String newCursor, boolean hasMore) {
        // After invalidate, this page replaces the old items instead of extending them.
        if (refreshPending) clearItems();
        items.addAll(result);
        this.cursor = newCursor;
        this.hasMore = hasMore;
        refreshPending = false;
        loadInProgress.set(false);
    }
    public final void cancelLoading() {
        refreshPending = false;
        loadInProgress.set(false);
    }

    public final void clearItems() {
        items.clear();
        cursor = null;
        hasMore = true;
        refreshPending = false;
        loadInProgress.set(false);
    }

    public final String getCursor() {
        // While a refresh is pending, the caller gets null and so loads from the first page.
        return refreshPending ? null : cursor;
    }
    public final int getSize() { return items.size();}
    public final T getItem(int index) { return items.get(index); }
    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A leading byte records whether the list was present, and the constructor reads it back.
        if (items == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(items);
        }
        dest.writeString(cursor);
        dest.writeByte((byte) (hasMore ? 0x01 : 0x00));
        dest.writeInt(pageSize);
        dest.writeByte((byte) (refreshPending ? 0x01 : 0x00));
    }

    public static final Creator<CursorState> CREATOR = new Creator<CursorState>() {
        @SuppressWarnings("unchecked")
        @Override
        public CursorState createFromParcel(Parcel in) {
            return new CursorState(in);
        }

        @Override
        public CursorState[] newArray(int size) {
            return new CursorState[size];
        }
    };

    /**
     * Fields are read in the same order writeToParcel writes them. loadInProgress is not in the
     * parcel, so a restored state keeps its initial false.
     */
    protected CursorState(Parcel in) {
        byte dataNull = in.readByte();
        if (dataNull == (byte) (0x01)) {
            this.items = new ArrayList<>();
            in.readList(this.items, CursorState.class.getClassLoader());
        } else {
            this.items = null;
        }
        this.cursor = in.readString();
        this.hasMore = in.readByte() != 0x00;
        this.pageSize = in.readInt();
        this.refreshPending = in.readByte() != 0x00;
    }
}
