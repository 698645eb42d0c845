/*
 * Wraps a Glide preload size provider so that the load-more footer position of a
 * StaggeredGridLoadMoreAdapterWrapper gets null instead of a size. Every other position goes to
 * the wrapped provider with the same arguments.
 */
package com.dalviza.melribex.view;

import com.bumptech.glide.ListPreloader;

/** Size provider that reports no size for the load-more position. */
public final class StaggeredGridLoadMoreAdapterWrapper$$Lambda$1 implements ListPreloader.PreloadSizeProvider {
    private final StaggeredGridLoadMoreAdapterWrapper wrapper;
    private final ListPreloader.PreloadSizeProvider sizeProvider;

    private StaggeredGridLoadMoreAdapterWrapper$$Lambda$1(StaggeredGridLoadMoreAdapterWrapper staggeredGridLoadMoreAdapterWrapper, ListPreloader.PreloadSizeProvider preloadSizeProvider) {
        this.wrapper = staggeredGridLoadMoreAdapterWrapper;
        this.sizeProvider = preloadSizeProvider;
    }

    /**
     * This factory is the only way to build one and is called by wrapPreloadSizeProvider. Both
     * arguments are kept as given.
     */
    public static ListPreloader.PreloadSizeProvider create(StaggeredGridLoadMoreAdapterWrapper staggeredGridLoadMoreAdapterWrapper, ListPreloader.PreloadSizeProvider preloadSizeProvider) {
        return new StaggeredGridLoadMoreAdapterWrapper$$Lambda$1(staggeredGridLoadMoreAdapterWrapper, preloadSizeProvider);
    }

    @Override
    public final int[] getPreloadSize(Object item, int position, int perItemPosition) {
        // The footer check runs first, so the wrapped provider is never asked about a position
        // past the wrapped adapter's items.
        return this.wrapper.isLoadMorePosition(position) ? null : this.sizeProvider.getPreloadSize(item, position, perItemPosition);
    }
}
