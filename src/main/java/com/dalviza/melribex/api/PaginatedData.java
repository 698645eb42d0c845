/*
 * Holds one paginated list together with the server's paging cursor and the last error, and
 * publishes state changes through Rx subjects. Callers read data and hasMore, and call refresh or
 * loadMore to emit requests for a subscribed loader. The loader reports back through setCursor,
 * setDataFromQuery, onSuccess or clear, and each of these fires its own subject.
 */
package com.dalviza.melribex.api;

import android.database.Cursor;

import com.annimon.stream.Optional;
import com.dalviza.melribex.db.CursorListAdapter;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public class PaginatedData<T>
{
    public PublishSubject<PaginatedData<T>> loadedSubject;
    public PublishSubject<PaginatedData<T>> clearedSubject;
    public PublishSubject<PaginatedData<T>> dataSubject;
    public List<T> data;
    public ApiCursor cursor;
    private PublishSubject<PaginatedData<T>> cursorSubject;
    public PublishSubject<PaginatedData<T>> recoveredSubject;
    public Throwable error;

    public PaginatedData(List<T> data) {
        this.loadedSubject = PublishSubject.create();
        this.clearedSubject =PublishSubject.create();
        this.dataSubject = PublishSubject.create();
        this.cursorSubject = PublishSubject.create();
        this.recoveredSubject = PublishSubject.create();
        this.data = data;
    }

    public PaginatedData() {
        this(new ArrayList<>());
    }

    /**
     * Null data counts as empty, so size returns 0 instead of throwing.
     */
    public final boolean hasNoData() {
        return data == null || data.isEmpty();
    }

    public final int size() {
        int count;
        if (!this.hasNoData()) {
            count = this.data.size();
        }
        else {
            count = 0;
        }
        return count;
    }

    public final void setCursor(final ApiCursor cursor) {
        // A null cursor is ignored, so setCursor cannot reset paging; clear() does that.
        if (cursor != null) {
            this.cursor = cursor;
            this.cursorSubject.onNext(this);
        }
    }

    public final void setDataFromQuery(final SqlBrite.Query query) {
        // This works only when data is a CursorListAdapter, which is re-pointed at the query's
        // fresh cursor instead of having rows copied into it. A null query sets a null cursor.
        if (CursorListAdapter.class.isInstance(this.data)) {
            final CursorListAdapter<?> cursorListAdapter = CursorListAdapter.class.cast(this.data);
            Cursor queryCursor = null;
            if (query != null) {
                queryCursor = query.run();
            }
            cursorListAdapter.setCursor(queryCursor);
            this.dataSubject.onNext(this);
            return;
        }
        throw new IllegalStateException("setDataFromQuery request the data List to be a CursorListAdapter");
    }

    public final void clear() {
        this.cursor = null;
        this.error = null;
        // It emits null rather than this, so clearedSubject subscribers must not dereference the
        // item.
        this.clearedSubject.onNext(null);
    }

    public final void onSuccess() {
        this.error = null;
        this.loadedSubject.onNext(this);
    }

    /**
     * Asks whoever drives this data to load the first page again; each call emits this object on
     * refreshRequests.
     */
    public final PublishSubject<PaginatedData<T>> refreshRequests = PublishSubject.create();
    /**
     * Asks whoever drives this data to load the page after the cursor; each call emits this object
     * on loadMoreRequests.
     */
    public final PublishSubject<PaginatedData<T>> loadMoreRequests = PublishSubject.create();

    public final void refresh() {
        this.refreshRequests.onNext(this);
    }

    public final void loadMore() {
        this.loadMoreRequests.onNext(this);
    }

    public final boolean hasMore() {
        // With no cursor yet, there are no more pages, so hasMore is false before the first page
        // loads.
        return Optional.ofNullable(this.cursor).map(ApiCursor::getHasMore).orElse(false);
    }


}
