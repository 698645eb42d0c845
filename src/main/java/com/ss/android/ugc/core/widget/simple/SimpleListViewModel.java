/*
 * A paging view model that acts as its own adapter callback and renders items through registered
 * ViewTypeDelegates. Each item's view type is the index of the first delegate whose match accepts
 * it, and that delegate creates the holder. Binding happens when a holder's view attaches to the
 * window, and unbinding when it detaches; onBindViewHolder does nothing. load builds a Listing
 * from the subclass's page size and prefetch distance and submits it, and bind attaches the shared
 * adapter to a RecyclerView.
 */
package com.ss.android.ugc.core.widget.simple;

import android.arch.paging.PagedList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ugc.core.cache.Cache;
import com.ss.android.ugc.core.cache.DiskCache;
import com.ss.android.ugc.core.cache.MemoryCache;
import com.ss.android.ugc.core.model.WrapItem;
import com.ss.android.ugc.core.paging.adapter.FallbackViewHolder;
import com.ss.android.ugc.core.paging.adapter.PagingAdapter;
import com.ss.android.ugc.core.paging.builder.ListingBuilder;
import com.ss.android.ugc.core.paging.delegate.ListDelegate;
import com.ss.android.ugc.core.paging.viewmodel.PagingViewModel;
import com.ss.android.ugc.core.viewholder.BindableViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleListViewModel<T> extends PagingViewModel<T> implements PagingAdapter.Callback<T>, ListDelegate<T> {
    /**
     * Order matters: the list index is the view type, and the first matching delegate wins, so a
     * broader delegate registered early hides later ones.
     */
    private List<ViewTypeDelegate<T>> viewTypes = new ArrayList<>();
    /**
     * The same memory cache instance is passed to every load call.
     */
    private Cache<String, T> cache = new MemoryCache<>();
    private FullSpanAdapter<T> adapter = new FullSpanAdapter<>(this);

    public SimpleListViewModel() {
        adapter.setViewModel(this);
    }

    public SimpleListViewModel<T> addViewHolderType(ViewTypeDelegate<T> viewTypeDelegate) {
        viewTypes.add(viewTypeDelegate);
        return this;
    }

    /**
     * Left empty because items are bound in the attach listener set up in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, T item) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // viewType is an index into viewTypes. An item that no delegate matches gets type -1,
            // get(-1) throws, and the catch returns a FallbackViewHolder; a delegate that throws
            // while creating also ends in the fallback.
            RecyclerView.ViewHolder holder = viewTypes.get(viewType).create(parent);
            RecyclerView.ViewHolder boundHolder = holder;
            holder.itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (boundHolder instanceof BindableViewHolder) {
                        ((BindableViewHolder) boundHolder).unbind();
                    }
                    // Uses the item saved on the holder at attach time, because the adapter
                    // position may no longer be valid once the view is detached.
                    if (boundHolder instanceof SimpleViewHolder) {
                        Object data = ((SimpleViewHolder) boundHolder).getItem();
                        ViewTypeDelegate<T> viewTypeDelegate = findViewTypeFor((T) data);
                        if (viewTypeDelegate instanceof ViewBinder) {
                            ((ViewBinder) viewTypeDelegate).unBind(((SimpleViewHolder) boundHolder), data);
                        }
                    }
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Only BindableViewHolder instances are bound here; a negative adapter
                    // position means the holder no longer maps to an item, and it is skipped.
                    if (boundHolder instanceof BindableViewHolder) {
                        int pos = boundHolder.getAdapterPosition();
                        if (pos >= 0) {
                            T data = adapter.getItem(pos);
                            ViewTypeDelegate<T> viewTypeDelegate = findViewTypeFor(data);
                            if (viewTypeDelegate instanceof ViewBinder) {
                                // A ViewBinder delegate binds only holders that are also
                                // SimpleViewHolder, and the item is saved first so detach can find
                                // the same delegate again.
                                if (boundHolder instanceof SimpleViewHolder) {
                                    ((SimpleViewHolder) boundHolder).setItem(data);
                                    ((ViewBinder) viewTypeDelegate).bind(((SimpleViewHolder) boundHolder), data, pos);
                                }
                            }
                            // A WrapItem is unwrapped and converted through the holder's getData
                            // before binding; any other item is bound as it is.
                            if (data instanceof WrapItem) {
                                Object item = ((WrapItem) data).getObject();
                                ((BindableViewHolder) boundHolder).bind(((BindableViewHolder) boundHolder).getData(item), pos);
                            } else {
                                ((BindableViewHolder) boundHolder).bind(data, pos);
                            }

                            if (((BindableViewHolder) boundHolder).fullSpan()) {
                                adapter.setFullSpan(boundHolder);
                            }
                        }
                    }
                }
            });
            return holder;
        } catch (Exception e) {
            return new FallbackViewHolder(parent);
        }
    }

    /**
     * Linear scan in registration order; returns null when no delegate matches.
     */
    private ViewTypeDelegate<T> findViewTypeFor(T item) {
        for (ViewTypeDelegate<T> viewTypeDelegate : viewTypes) {
            if (viewTypeDelegate.match(item)) {
                return viewTypeDelegate;
            }
        }
        return null;
    }

    @Override
    public int getViewType(int position, T item) {
        // indexOf(null) returns -1 for an item that no delegate matches.
        return viewTypes.indexOf(findViewTypeFor(item));
    }

    public SimpleListViewModel bind(RecyclerView recyclerView) {
        recyclerView.setAdapter(adapter);
        return this;
    }

    public abstract int getPageSize();

    public abstract int getPrefetchDistance();

    /**
     * Items count as the same only when they are the same instance; areContentsTheSame then calls
     * equals on the old item, which must be non-null.
     */
    @Override
    public boolean areItemsTheSame(T oldItem, T newItem) {
        return oldItem == newItem;
    }

    @Override
    public boolean areContentsTheSame(T oldItem, T newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public int getEmptyResId() {
        return 0;
    }

    @Override
    public void setPayload(Object... items) {

    }

    @SuppressWarnings("unchecked")
    public void load() {
        // Placeholders are off, and page size and prefetch distance come from the subclass; this
        // view model is the load-more callback, with the shared memory cache plus a new DiskCache.
        submit(new ListingBuilder()
                .loadMoreCallback(this)
                .pageConfig(new PagedList.Config.Builder()
                        .setEnablePlaceholders(false)
                        .setPageSize(getPageSize())
                        .setPrefetchDistance(getPrefetchDistance())
                        .build())
                .cacheKey(MemoryCache.key())
                .cache(cache, new DiskCache<>())
                .build());
    }

    private class FullSpanAdapter<T> extends PagingAdapter<T> {
        FullSpanAdapter(Callback<T> callback) {
            super(callback);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // BindableViewHolder instances skip the base recycle handling; their unbinding runs on
            // detach instead.
            if (!(holder instanceof BindableViewHolder)) {
                super.onViewRecycled(holder);
            }
        }

        @Override
        public T getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public void setFullSpan(RecyclerView.ViewHolder holder) {
            super.setFullSpan(holder);
        }
    }
}
