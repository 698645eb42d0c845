/*
 * Provides scroll-event transformers that drop RecyclerView scroll events until the displayed
 * items come near the end of the list, so the passing events can start the next page load. The
 * fixed variants call the general method with a threshold of 10 or 5 items.
 */
package com.dalviza.melribex.rx;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jakewharton.rxbinding.support.v7.widget.RecyclerViewScrollEvent;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 *  Utilities for working with RecyclerView scroll events.
 */
public class RxRecyclerViews {

    public static <T extends RecyclerViewScrollEvent> Observable.Transformer<T, T> loadMoreTen() {
        return loadMoreWithThreshold(10);
    }

    public static <T extends RecyclerViewScrollEvent> Observable.Transformer<T, T> loadMoreFive() {
        return loadMoreWithThreshold(5);
    }

    /**
     * threshold is a count of items before the last position. A larger value lets events through
     * sooner.
     */
    public static <T extends RecyclerViewScrollEvent> Observable.Transformer<T, T> loadMoreWithThreshold(final int threshold) {
        final boolean firstRun = true;
        final boolean reverse = false;
        final AtomicInteger lastLoaded = new AtomicInteger();
        // Lets a scroll event through once the last visible item is within threshold items of the end
        return source ->
                source
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(rsEvent -> {
                        RecyclerView.LayoutManager layoutManager = rsEvent.view().getLayoutManager();
                        Boolean loadMore;
                        int totalCount = layoutManager.getItemCount();
                        // With no items there is nothing to be near the end of, so the event is
                        // dropped. firstRun is fixed to true, so an empty list always drops the
                        // event.
                        if (totalCount == 0 && firstRun) {
                            loadMore = false;
                        } else {
                            View firstChild = layoutManager.getChildAt(0);
                            // The first and last attached children give the range of positions
                            // currently on screen.
                            View lastChild = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
                            int firstDisplayedElementPosition = layoutManager.getPosition(firstChild);
                            int lastDisplayedElementPosition = layoutManager.getPosition(lastChild);
                            if (!reverse) {
                                // Example: with 50 items and a threshold of 10, events pass once
                                // position 39 or later is on screen, since 39 >= 50-1-10.
                                loadMore = lastDisplayedElementPosition >= totalCount-1-threshold;
                            } else {
                                loadMore = firstDisplayedElementPosition>=threshold;
                            }
                            if (loadMore) {
                                lastLoaded.set(totalCount);
                            }
                        }
                        return loadMore;
                    });
    }
}
