/*
 * Backs a grid RecyclerView for a profile screen: position 0 is a header view with three tabs, and
 * the rows below are either square poster cells for the selected tab's items or a single
 * empty-notice cell. Three paginated lists are held side by side, and visibleData picks which one
 * getCurrentData and getVisibleFlipagrams return, so item count, view types, binding and clicks
 * all read the same selection. Tapping a header tab calls setVisibleData, which swaps the rows
 * below the header and then tells the change listener. Tapping a poster opens the feed screen
 * matching the current tab at the tapped item.
 */
package com.dalviza.melribex.home;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.PaginatedData;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.profile.HiddenFeedActivity;
import com.dalviza.melribex.profile.PublicFeedActivity;
import com.dalviza.melribex.profile.ReflipFeedActivity;
import com.dalviza.melribex.user.UserProfileHeaderView;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.view.PosterAssetView;
import com.dalviza.melribex.view.profile.NoFlipagramsView;
import com.dalviza.melribex.widget.BasicViewHolder;

import java.util.List;

import rx.functions.Action1;

public class MyProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum VisibleData {
        PUBLIC_FLIPAGRAMS,
        REFLIPS,
        HIDDEN_FLIPAGRAMS
    }

    /**
     * Passed to the empty-notice cell on bind; setLoading sets it and clearData resets it to
     * false, each followed by a full rebind.
     */
    private boolean loading;

    /**
     * Selected tab; starts on public items and changes only through setVisibleData.
     */
    private VisibleData visibleData = VisibleData.PUBLIC_FLIPAGRAMS;

    private final Context context;

    private User user;
    /**
     * Null until the matching setter supplies data, and null again after clearData;
     * getVisibleFlipagrams treats null as an empty list.
     */
    private PaginatedData<Melribex> publicFlipagrams;
    private PaginatedData<Melribex> hiddenFlipagrams;
    private PaginatedData<Melribex> reflips;

    /**
     * Called with this adapter after each real tab change in setVisibleData; when null, nobody is
     * told.
     */
    private Action1<MyProfileAdapter> changeListener;


    public MyProfileAdapter(Context context) {
        this.context = context;
        this.loading = false;
    }

    public void configureSpanSizeLookup(GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Poster cells (type 1) take a single span; the header (0) and the empty notice
                // (2) take whatever layoutManager.b() returns.
                boolean lookup = MyProfileAdapter.this.getItemViewType(position) != 0 && MyProfileAdapter.this.getItemViewType(position) != 2;
                return lookup ? 1 : layoutManager.b();
            }
        });
    }

    @Override public int getItemCount() {
        // Example: 6 visible items give 7 rows (the header plus 6 posters), and no items give 2
        // rows.
        return getVisibleFlipagrams().size() != 0 ? getVisibleFlipagrams().size() + 1 : 2; // If displaying empty notice, include +1 for the tab view
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, so item rows are offset by one everywhere else.
        if (position == 0) return 0;
        // All non-header rows share one type, so with items they are all posters, and without
        // items the single row at position 1 is the empty notice.
        return !getVisibleFlipagrams().isEmpty() ? 1 : 2;
    }

    @SuppressWarnings("unchecked")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BasicViewHolder viewHolder;

        if (viewType == 0 /* view for header */) {
            UserProfileHeaderView profileView = new UserProfileHeaderView(context);
            profileView.setFollowUserButtonListener(null);
            profileView.setLayoutParams(LayoutParamsBuilder.create().matchParentWidth().wrapContentHeight().marginLeft(6).marginRight(6).marginBottom(12).build());
            // Tab taps switch the data with a partial refresh, so the header row itself is not
            // rebound.
            profileView.setUserProfileHeaderTabListener(new UserProfileHeaderView.UserProfileHeaderTabListener() {
                @Override
                public void onPublicTabSelected(UserProfileHeaderView view) {
                    setVisibleData(VisibleData.PUBLIC_FLIPAGRAMS, false);
                }

                @Override
                public void onHiddenTabSelected(UserProfileHeaderView view) {
                    setVisibleData(VisibleData.HIDDEN_FLIPAGRAMS, false);
                }

                @Override
                public void onReflipsTabSelected(UserProfileHeaderView view) {
                    setVisibleData(VisibleData.REFLIPS, false);
                }
            });
            viewHolder = new BasicViewHolder<>(profileView);

        } else if (viewType == 1 /* view for poster asset */) {
            PosterAssetView poster = new PosterAssetView(context);
            poster.setAspectRatio(1, 1);
            poster.setPlayIconShown(true);
            poster.setLayoutParams(LayoutParamsBuilder.create().matchParentWidth().wrapContentHeight()
                    .margins(context.getResources().getDimensionPixelSize(R.dimen.fg_photogrid_margin_size)).build());
            viewHolder = new BasicViewHolder<>(poster);
            // The listener reads the holder's adapter position at click time, so it stays correct
            // after the holder is recycled for another row.
            viewHolder.view.setOnClickListener(v -> openFeedActivity(viewHolder, v));
        } else {
            NoFlipagramsView someView = new NoFlipagramsView(context);
            viewHolder = new BasicViewHolder<>(someView);
        }

        return viewHolder;
    }

    private void openFeedActivity(BasicViewHolder viewHolder, View v) {
        PaginatedData<Melribex> data;
        // Resolves the list for the current tab; the final else runs only if visibleData matches
        // none of the three values.
        if (visibleData == VisibleData.PUBLIC_FLIPAGRAMS) {
            data = publicFlipagrams;
        } else if (visibleData == VisibleData.HIDDEN_FLIPAGRAMS) {
            data = hiddenFlipagrams;
        } else if (visibleData == VisibleData.REFLIPS) {
            data = reflips;
        } else {
            return;
        }
        int adapterPos = viewHolder.getAdapterPosition();
        // A stale position such as NO_POSITION (-1) gives index -2 and is dropped by the range
        // check below instead of indexing the list.
        int index = adapterPos - 1; // -1 for 1st position is header
        if (index < 0 || index >= data.getCount()) return;

        if (visibleData == VisibleData.PUBLIC_FLIPAGRAMS) {
            // The feed screen receives the user id, the tab's next-page cursor and the tapped
            // item's id.
            PublicFeedActivity.start(context, user.getId(), publicFlipagrams.getNextCursor(), data.getItems().get(index).getId());
        } else if (visibleData == VisibleData.HIDDEN_FLIPAGRAMS) {
            HiddenFeedActivity.start(context, user.getId(), hiddenFlipagrams.getNextCursor(), data.getItems().get(index).getId());
        } else if (visibleData == VisibleData.REFLIPS) {
            ReflipFeedActivity.start(context, user.getId(), reflips.getNextCursor(), data.getItems().get(index).getId());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolderRaw, int position) {
        if (getItemViewType(position) == 0 /* view for header */) {
            BasicViewHolder<UserProfileHeaderView> viewHolder = (BasicViewHolder<UserProfileHeaderView>) viewHolderRaw;
            viewHolder.view.setUser(user);
            // Rebinding the header reapplies the tab highlight from visibleData, so a full refresh
            // keeps the header in step with the shown list.
            switch (visibleData) {
                case HIDDEN_FLIPAGRAMS:
                    viewHolder.view.selectHiddenTab();
                    break;
                case REFLIPS:
                    viewHolder.view.selectReflipsTab();
                    break;
                default:
                    viewHolder.view.selectPublicTab();
                    break;
            }
        } else if (getItemViewType(position) == 1 /* view for poster asset */) {
            BasicViewHolder<PosterAssetView> viewHolder = (BasicViewHolder<PosterAssetView>) viewHolderRaw;
            // Undo the header offset: row 1 shows item 0.
            int melribexPos = position - 1;
            Melribex f = getVisibleFlipagrams().get(melribexPos);
            viewHolder.view.setPosterFromMelribex(f, false);
            viewHolder.view.setAspectRatio(1, 1);
            viewHolder.view.setMetricsEnabled(false);
        } else { // No flipagrams to display viewtype
            BasicViewHolder<NoFlipagramsView> viewHolder = (BasicViewHolder<NoFlipagramsView>) viewHolderRaw;
            if (!loading) {
                viewHolder.view.setStyle(NoFlipagramsView.NoFlipagramsStyle.LOADING);
            } else {
                NoFlipagramsView.NoFlipagramsStyle style;
                // Each tab gets its own empty-state style; any value other than hidden or reflips
                // falls back to the public one.
                switch (visibleData) {
                    case HIDDEN_FLIPAGRAMS:
                        style = NoFlipagramsView.NoFlipagramsStyle.NO_HIDDEN_FLIPAGRAMS;
                        break;
                    case REFLIPS:
                        style = NoFlipagramsView.NoFlipagramsStyle.NO_REFLIPS;
                        break;
                    default:
                        style = NoFlipagramsView.NoFlipagramsStyle.NO_FLIPAGRAMS;
                        break;
                }
                viewHolder.view.setStyle(style);
            }
        }
    }

    public void setChangeListener(Action1<MyProfileAdapter> changeListener) {
        this.changeListener = changeListener;
    }

    public void clearData() {
        // Drops every list and the loading flag but keeps the user and the selected tab;
        // afterwards the grid shows the header plus one empty notice.
        this.loading = false;
        this.publicFlipagrams = null;
        this.hiddenFlipagrams = null;
        this.reflips = null;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyDataSetChanged();
    }

    public VisibleData getVisibleData() {
        return visibleData;
    }

    public PaginatedData<Melribex> getCurrentData() {
        // The trailing return is required because Java needs a return after a switch on an enum
        // that has no default.
        switch (visibleData) {
            case PUBLIC_FLIPAGRAMS:
                return publicFlipagrams;
            case HIDDEN_FLIPAGRAMS:
                return hiddenFlipagrams;
            case REFLIPS:
                return reflips;
        }
        return publicFlipagrams;
    }

    public void setVisibleData(VisibleData visibleData, boolean fullRefresh) {
        // Selecting the tab already shown does nothing, and the listener is not called.
        if (this.visibleData != visibleData) {
            // Taken before changing visibleData, since getItemCount depends on it. Example: public
            // with 4 items (5 rows) switching to empty reflips (2 rows) removes rows 1 to 4, then
            // inserts row 1.
            final int oldItemCount = getItemCount();
            this.visibleData = visibleData;
            // A full refresh also rebinds the header, which reapplies its tab highlight.
            if (fullRefresh) notifyDataSetChanged();
            else { // leave the header untouched
                notifyItemRangeRemoved(1, oldItemCount - 1);
                notifyItemRangeInserted(1, getItemCount() - 1);
            }
            if (changeListener != null) changeListener.call(this);
        }
    }

    public void setUser(User user) {
        this.user = user;
        // Only the header shows user data, so only row 0 is rebound.
        notifyItemChanged(0); //refresh the header view
    }

    public void setPublicFlipagrams(PaginatedData<Melribex> data) {
        publicFlipagrams = data;
        // A list for a tab that is not shown is only stored; it appears when setVisibleData later
        // switches to that tab.
        if (visibleData == VisibleData.PUBLIC_FLIPAGRAMS) {
            notifyDataSetChanged();
        }
    }

    public void setHiddenFlipagrams(PaginatedData<Melribex> data) {
        hiddenFlipagrams = data;
        if (visibleData == VisibleData.HIDDEN_FLIPAGRAMS) {
            notifyDataSetChanged();
        }
    }

    public void setReflips(PaginatedData<Melribex> data) {
        reflips = data;
        if (visibleData == VisibleData.REFLIPS) {
            notifyDataSetChanged();
        }
    }

    private List<Melribex> getVisibleFlipagrams() {
        PaginatedData<Melribex> data = getCurrentData();
        // Null data becomes Flipagrams.EMPTY, so size and isEmpty checks never see null.
        return data != null ? data.getItems() : Flipagrams.EMPTY;
    }
}
