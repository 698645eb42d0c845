/*
 * Appends one full-width load-more footer after the items of a wrapped RecyclerView adapter in a
 * staggered grid. Each adapter call is split on isLoadMorePosition: the footer is created, bound
 * and identified here, and every other position goes to the wrapped adapter unchanged. An observer
 * registered in the constructor relays change events from the wrapped adapter, and
 * setLoadMoreVisible rebinds the footer to show or hide it. The same position check also guards
 * the Glide preload wrappers and the loading controls built from this object.
 */
package com.dalviza.melribex.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.PaginatedDataViewCoordinator;
import com.dalviza.melribex.widget.BasicViewHolder;

import java.util.Collections;
import java.util.List;

public class StaggeredGridLoadMoreAdapterWrapper extends RecyclerView.Adapter {
    /**
     * This view type is returned only for the footer. The wrapped adapter's own view types must
     * differ from it, or its holders would be created as footers and skipped on detach.
     */
    private static final int LOAD_MORE_VIEW_TYPE = 1293872;
    /**
     * This id is reported for the footer position instead of asking the wrapped adapter.
     */
    private static final long LOAD_MORE_ITEM_ID = -16843010L;

    private RecyclerView.Adapter<BasicViewHolder<View>> adapter;

    /**
     * StaggeredGridLoadingControlProvider reads this field directly to hold back loads while the
     * footer shows.
     */
    boolean loadMoreVisible = false;
    void setLoadMoreVisible(boolean visible) {
        // It notifies only on a real change, so repeated calls with the same value trigger no
        // rebind.
        if(loadMoreVisible != visible) {
            loadMoreVisible = visible;
            // getItemCount() - 1 is the footer's position: with 10 wrapped items the count is 11
            // and the footer sits at 10.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == LOAD_MORE_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_load_more, parent, false);

            // The layout params come from the parent during inflation, so this cast holds only
            // when the RecyclerView uses a StaggeredGridLayoutManager. Full span stretches the
            // footer across all columns.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            return new LoadMoreViewHolder(view);
        } else {
            return adapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BasicViewHolder base = (BasicViewHolder) viewHolder;
        if(isLoadMorePosition(position)) {
            // INVISIBLE rather than GONE keeps the footer's space in the grid while it is hidden.
            base.view.setVisibility(loadMoreVisible ? View.VISIBLE : View.INVISIBLE);
        } else {
            // Positions are passed as they are, because wrapped items keep their index and the
            // footer is only added after them.
            adapter.onBindViewHolder(base, position);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        BasicViewHolder base = (BasicViewHolder) holder;
        // The footer holder was created here, not by the wrapped adapter, so its detach is not
        // forwarded.
        if(base.getItemViewType() != LOAD_MORE_VIEW_TYPE) {
            adapter.onViewDetachedFromWindow(base);
        }
    }

    public StaggeredGridLoadMoreAdapterWrapper(RecyclerView.Adapter<BasicViewHolder<View>> adapter) {
        this.adapter = adapter;

        // Each wrapped-adapter event is relayed to this adapter's observers with the same
        // positions. The footer always stays last, so no offset is needed.
        this.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public final void onChanged() {
                StaggeredGridLoadMoreAdapterWrapper.this.notifyDataSetChanged();
            }

            @Override
            public final void onItemRangeChanged(int position, int itemCount) {
                StaggeredGridLoadMoreAdapterWrapper.this.notifyItemRangeChanged(position + 0, itemCount + 0);
            }

            @Override
            public final void onItemRangeChanged(int position, int itemCount, Object payload) {
                StaggeredGridLoadMoreAdapterWrapper.this.notifyItemRangeChanged(position + 0, itemCount + 0, payload);
            }

            @Override
            public final void onItemRangeInserted(int position, int itemCount) {
                StaggeredGridLoadMoreAdapterWrapper.this.notifyItemRangeInserted(position + 0, itemCount + 0);
            }

            @Override
            public final void onItemRangeRemoved(int position, int itemCount) {
                StaggeredGridLoadMoreAdapterWrapper.this.notifyItemRangeRemoved(position + 0, itemCount + 0);
            }

            @Override
            public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A range move is reported as one single-item move per element. For example, 3
                // items moved from 2 to 5 become moves 2 to 5, 3 to 6 and 4 to 7.
                for(int i = 0; i < itemCount; i++) {
                    StaggeredGridLoadMoreAdapterWrapper.this.notifyItemMoved(fromPosition + i, toPosition + i);
                }
            }
        });
    }

    @Override
    public final int getItemViewType(int position) {
        if(isLoadMorePosition(position)) {
            return LOAD_MORE_VIEW_TYPE;
        }
        return adapter.getItemViewType(position);
    }

    @Override
    public final long getItemId(int position) {
        return isLoadMorePosition(position) ? LOAD_MORE_ITEM_ID : adapter.getItemId(position);
    }

    /** One extra item at the end for the load-more footer. **/
    @Override
    public final int getItemCount() {
        return adapter.getItemCount() + 1;
    }

    final boolean isLoadMorePosition(int position) {
        // With 10 wrapped items, position 10 and any position beyond it count as the footer.
        return position >= adapter.getItemCount();
    }

    public final <T> PaginatedDataViewCoordinator.LoadingControlProvider<T>
    createLoadingControls(SwipeRefreshLayout swipeRefreshLayout) {
        return new StaggeredGridLoadingControlProvider(this, swipeRefreshLayout);
    }

    /**
     * The given size provider, asked about every position but the load-more footer.
     */
    public final <T> ListPreloader.PreloadSizeProvider<T>
    wrapPreloadSizeProvider(ListPreloader.PreloadSizeProvider<T> preloadSizeProvider) {
        return StaggeredGridLoadMoreAdapterWrapper$$Lambda$1.create(this, preloadSizeProvider);
    }

    /**
     * The footer position yields an empty list, so Glide preloads nothing for it. Request builders
     * still come from the wrapped provider.
     */
    public final <T> ListPreloader.PreloadModelProvider<T>
    wrapPreloadModelProvider(ListPreloader.PreloadModelProvider<T> preloadModelProvider) {
        return new ListPreloader.PreloadModelProvider<T>() {
            @Override
            public final List<T> getPreloadItems(int position) {
                if (isLoadMorePosition(position)) {
                    return Collections.emptyList();
                } else {
                    return preloadModelProvider.getPreloadItems(position);
                }
            }

            @Nullable @Override
            public final RequestBuilder getPreloadRequestBuilder(T item) {
                return preloadModelProvider.getPreloadRequestBuilder(item);
            }
        };
    }

    private static class LoadMoreViewHolder extends BasicViewHolder<View> {
        LoadMoreViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
