/*
 * Loads a list from the network one page at a time and delivers the accumulated items as a
 * NetworkObjectCursorImpl. A subclass supplies fetchPage. Each background load calls it with the
 * stored continuation token, appends the returned items to a list kept across loads, and returns a
 * cursor over a copy of that list. swapCursor keeps the current cursor, delivers it while started
 * and closes the one it replaces, and onReset drops both the cursor and the list.
 */
package com.dalviza.melribex.content.network;

import android.support.v4.content.AsyncTaskLoader;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.content.ObjectCursor;
import com.dalviza.melribex.metrics.MetricsClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NetworkLoader<C, D> extends AsyncTaskLoader {

    public boolean hasMore;
    private C nextToken;
    private int page;
    private AtomicBoolean loading = new AtomicBoolean(false);
    private List<D> items;
    private NetworkObjectCursorImpl<D> cursor;

    public static class Result<C, D> {
        public C nextToken = null;
        public List<D> items = new ArrayList<D>();
    }

    protected NetworkLoader() {
        super(MelribexApplication.getAppContext());
    }

    public abstract Result<C, D> fetchPage(C nextToken, int page);

    @Override
    public final void onCanceled(Object data) {
        ObjectCursor<D> cursor = (ObjectCursor<D>) data;
        if (cursor != null) {
            closeCursor(cursor);
        }
    }

    @Override
    public final void deliverResult(Object data) {
        swapCursor((ObjectCursor<D>) data);
    }

    private static void closeCursor(ObjectCursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private void swapCursor(ObjectCursor<D> cursor) {
        if (isReset()) {
            closeCursor(this.cursor);
        } else {
            ObjectCursor<D> oldCursor = this.cursor;
            this.cursor = (NetworkObjectCursorImpl<D>) cursor;
            if (isStarted()) {
                super.deliverResult(cursor);
            }
            // NetworkObjectCursorImpl does not override equals, so this compares identity, and
            // delivering the same cursor again leaves it open.
            if (oldCursor != null && !oldCursor.equals(cursor)) {
                closeCursor(oldCursor);
            }
        }
    }
    @Override
    public final Object loadInBackground() {
        return fetchCursor();
    }

    @Override
    protected final void onStartLoading() {
        if (this.cursor != null) {
            swapCursor(this.cursor);
        }

        // An empty previous result also triggers a fetch, as does a missing cursor or a content
        // change.
        if (takeContentChanged() || this.cursor == null || this.cursor.items.size() == 0) {
            forceLoad();
        }
    }

    @Override
    protected final void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected final void onReset() {
        super.onReset();
        cancelLoad();
        closeCursor(this.cursor);
        this.cursor = null;
        this.items = null;
    }

    private ObjectCursor<D> fetchCursor() {
        // The flag keeps two loads from fetching at once; a call that finds a fetch running skips
        // fetching and returns the items gathered so far.
        if (this.loading.compareAndSet(false, true)) {
            int page = this.page;
            if (items == null) {
                items = new ArrayList<D>();
            } else if (this.nextToken == null && !items.isEmpty()) {
                MetricsClient.logException(new IllegalStateException("loadInBackground() was called without a nextCursor and we have data"));
            }
            try {

                Result<C, D> result = fetchPage(nextToken, page);

                // hasMore stays true only while it was already true and the page carries a next
                // token; once false, it stays false and the token stays null until hasMore is
                // assigned again.
                this.hasMore = this.hasMore && result.nextToken != null;
                this.nextToken = this.hasMore? result.nextToken : null;
                this.items.addAll(result.items);

            } finally {
                // Resetting in finally keeps an exception from fetchPage from blocking every later
                // load.
                this.loading.set(false);
            }
        }

        // A copy is handed out, so pages appended later do not change a cursor that was already
        // delivered.
        return new NetworkObjectCursorImpl<D>(this, new ArrayList<D>(items));
    }
}
