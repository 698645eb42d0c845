/*
 * Flattens an ordered list of music sections into RecyclerView rows of four view types: section
 * header (0), popular-search category (1), track (2) and a whole categories row (3). getRow maps a
 * flat position to its section and item by walking the sections' row counts, and both view-type
 * choice and binding rely on it. Track rows subscribe to click streams and to the presenter's
 * selection, player-state and progress relays, so setPresenter must be called before rows bind.
 * setPresenter also watches selection changes and redraws the newly selected and previous rows
 * with the selected item as payload.
 */
package com.dalviza.melribex.music;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.music.CategoriesMusicSectionV2;
import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicSectionV2;
import com.dalviza.melribex.api.music.MusicTrack;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.RoundedCornerTransformation;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDistinctUntilChanged;

public class FindMusicAdapterV2New extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;

    /**
     * The constructor's context is cast to RxBaseActivity, so any other kind of context fails with
     * a ClassCastException; it supplies lifecycle binding, resources and the Glide request scope.
     */
    final RxBaseActivity activity;
    /**
     * Each section contributes getItemCount() consecutive rows, in list order; setSection replaces
     * the list with a single section.
     */
    List<MusicSectionV2> sections = new ArrayList<>();
    /**
     * Read at bind time and when a categories holder is created, so it must be set before those
     * happen.
     */
    FindMusicPresenter presenter;
    /**
     * The selection-change subscription made by setPresenter, kept so a later call can end it.
     */
    private Subscription subscription;
    boolean loaded = false;

    public FindMusicAdapterV2New(Context context) {
        activity = (RxBaseActivity) context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;
        // Types 0, 1 and 3 get their own layouts; any other type, including 2, gets the track
        // layout.
        if (viewType == 0) {
            v = inflater.inflate(R.layout.view_music_section_header, parent, false);
            holder = new SectionViewHolder(v);
        } else if (viewType == 1) {
            v = inflater.inflate(R.layout.view_music_item_category, parent, false);
            holder = new CategoryViewHolder(v);
        } else if (viewType == 3) {
            v = inflater.inflate(R.layout.view_music_item_categories, parent, false);
            // The presenter is handed over only here, at creation, so an existing categories
            // holder keeps the presenter that was set when it was made.
            CategoriesViewHolder categoriesViewHolder = new CategoriesViewHolder(v, presenter);
            holder = categoriesViewHolder;
        } else {
            v = inflater.inflate(R.layout.view_music_item_track_v2, parent, false);
            holder = new TrackViewHolder(v);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is done in the payload overload below
    }

    /**
     * A full bind arrives with empty payloads; a partial bind carries the selected MusicItem that
     * setPresenter passes to notifyItemChanged.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int itemViewType = getItemViewType(position);
        Pair<MusicSectionV2, MusicItem> row = getRow(position);
        // The row is captured with its position so the click handlers below report the position
        // this holder was bound at.
        FindMusicAdapterRow adapterRow = new FindMusicAdapterRow(row.first, row.second, position);
        switch (itemViewType) {
            case 0:
                SectionViewHolder sectionHolder = (SectionViewHolder) holder;
                MusicSectionV2 section = row.first;
                sectionHolder.titleFirst.setText(section.title);
                // Headers always show titleFirst and hide title.
                sectionHolder.titleFirst.setVisibility(View.VISIBLE);
                sectionHolder.title.setVisibility(View.GONE);
                break;
            case 1:
                CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
                MusicItem categoryItem = row.second;
                categoryHolder.categoryTitle.setText(categoryItem.categoryName);
                // An iconResId of -1 means no icon, and the spacer takes its place.
                if (categoryItem.iconResId != -1) {
                    categoryHolder.categoryIcon.setImageDrawable(activity.getResources().getDrawable(categoryItem.iconResId));
                    categoryHolder.categoryIcon.setVisibility(View.VISIBLE);
                    categoryHolder.spacer.setVisibility(View.GONE);
                } else {
                    categoryHolder.categoryIcon.setVisibility(View.GONE);
                    categoryHolder.spacer.setVisibility(View.VISIBLE);
                }
                // Clicks are throttled to the first in each 500 ms window and stop when the row
                // view detaches; each click is paired with the item bound here and triggers a
                // search for its category name.
                RxView.clicks(categoryHolder.itemView)
                        .throttleFirst(500L, TimeUnit.MILLISECONDS)
                        .takeUntil(RxView.detaches(categoryHolder.itemView))
                        .withLatestFrom(Observable.just(categoryItem), (view, item) -> item)
                        .filter(Lambdas::isNotNull)
                        .map(item -> item.categoryName)
                        .subscribe(OnlyNextObserver.create(categoryName -> {
                            presenter.search(categoryName, "Popular Searches");
                        }));
                break;
            case 2:
                // Only the first payload counts. Example: selecting row 5 while row 2 was selected
                // rebinds both with row 5's item, so row 5 shows useTrack and row 2 hides it.
                MusicItem firstPayload = payloads != null && payloads.size() > 0 ? (MusicItem) payloads.get(0) : null;

                TrackViewHolder trackHolder = (TrackViewHolder) holder;
                MusicItem item = adapterRow.item;
                trackHolder.artist.setText(item.track.getArtistName());
                trackHolder.title.setText(item.track.getTrackName());
                // The length text is written only when the track reports a length.
                Optional.ofNullable(item).map(i -> i.track.getTrackLength()).ifPresent(trackLength -> {
                    String length = ViewUtil.formatDuration(trackLength);
                    trackHolder.length.setText(length);
                });
                ViewUtil.setVisible(trackHolder.useTrack, item.equals(firstPayload));
                ViewUtil.setVisible(trackHolder.resume, true);
                // Falls back to an empty id when the section or its id is null; rows of the
                // "YOUR_MUSIC" section hide the info view.
                String sectionId = Optional.ofNullable(adapterRow)
                        .map(r -> r.section)
                        .map(s -> s.sectionId)
                        .orElse("");
                ViewUtil.setVisible(trackHolder.trackInfo, !"YOUR_MUSIC".equals(sectionId));

                // The thumbnail loads only on a full bind, so a selection rebind does not restart
                // the image request.
                if (firstPayload == null) {
                    GlideApp.with(activity).load(item.track.getThumbnailUrl())
                            .withPlaceholderId(R.color.fg_color_placeholder)
                            .withErrorId(R.drawable.fg_icon_no_album_art)
                            .withFallbackId(R.drawable.fg_icon_no_album_art)
                            .withTransformation(new RoundedCornerTransformation(activity))
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(trackHolder.thumbnail);
                }

                // Clicking the row already selected sends EMPTY, which deselects; any other row is
                // selected. withLatestFrom drops clicks until selectedRowRelay has emitted once.
                RxView.clicks(trackHolder.itemView)
                        .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                        .takeUntil(RxView.detaches(trackHolder.itemView))
                        .map(v -> adapterRow)
                        .withLatestFrom(presenter.selectedRowRelay, (row1, row2) -> row1.item.equals(row2.item) ? FindMusicAdapterRow.EMPTY : row1)
                        .subscribe(OnlyNextObserver.create(clickedRow -> presenter.selectRow(clickedRow)));

                // Opens the track feed for this row's track; subscriptions end when the activity
                // is destroyed or the row detaches.
                RxView.clicks(trackHolder.trackInfo)
                        .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                        .takeUntil(RxView.detaches(trackHolder.itemView))
                        .withLatestFrom(Observable.just(adapterRow), (view, r) -> r)
                        .filter(Lambdas::isNotNull)
                        .map(r -> r.item)
                        .filter(Lambdas::isNotNull)
                        .map(item1 -> item1.track)
                        .subscribe(OnlyNextObserver.create(track -> TrackFeedActivity.launch(activity, track)));

                // Pause clicks become false and resume clicks true, then each is paired with the
                // latest selected row.
                Observable<Boolean> pauseClicks = RxView.clicks(trackHolder.pause).map(x -> false);
                Observable<Boolean> resumeClicks = RxView.clicks(trackHolder.resume).map(x -> true);
                Observable.merge(pauseClicks, resumeClicks)
                        .withLatestFrom(presenter.selectedRowRelay, Pair::create)
                        .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                        .takeUntil(RxView.detaches(trackHolder.itemView))
                        .subscribe(OnlyNextObserver.create(pair -> {
                            boolean isPlaying = pair.first;
                            FindMusicAdapterRow row1 = pair.second;
                            // Pause always pauses. Resume on the row whose item is already
                            // selected continues playback where it paused; on any other row it
                            // selects that row.
                            if (!isPlaying) {
                                presenter.pausePlayback();
                            } else if (row1.item.equals(adapterRow.item)) {
                                presenter.playerController.startPlayback();
                            } else {
                                presenter.selectRow(adapterRow);
                            }
                        }));

                // Listen for PlayerController updates and update the View accordingly
                Observable<MusicTrack> tracks = Observable.just(adapterRow.item.track);
                Observable<Pair<FindMusicAdapterRow, FindMusicPlayerControllerV2.PlayerState>> rowAndPlayerState = presenter.playerController.stateRelay
                        .lift(OperatorAsObservable.instance()); // Expose the relay as a plain Observable
                // The player state applies to this row only when its track equals the selected
                // row's track; any other row gets STOP, and a null selected row counts as
                // MusicTrack.EMPTY. Repeated states are dropped and views update on the main
                // thread.
                Observable.combineLatest(tracks, rowAndPlayerState, (thisTrack, pair) -> {
                    MusicTrack selectedTrack = Optional.ofNullable(pair.first).map(r -> r.item.track).orElse(MusicTrack.EMPTY);
                    return thisTrack.equals(selectedTrack) ? pair.second : FindMusicPlayerControllerV2.PlayerState.STOP;
                })
                        .filter(Lambdas::isNotNull)
                        .lift(OperatorDistinctUntilChanged.instance())
                        .takeUntil(RxView.detaches(trackHolder.itemView))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(OnlyNextObserver.create(state -> {
                            // STOP shows only resume; PLAYING shows useTrack and pause; PAUSE
                            // shows useTrack and resume; DOWNLOADING shows the download progress
                            // and useTrack.
                            switch (state) {
                                case STOP:
                                    ViewUtil.setVisible(trackHolder.downloadProgress, false);
                                    ViewUtil.setVisible(trackHolder.useTrack, false);
                                    ViewUtil.setVisible(trackHolder.pause, false);
                                    ViewUtil.setVisible(trackHolder.resume, true);
                                    break;
                                case PLAYING:
                                    ViewUtil.setVisible(trackHolder.downloadProgress, false);
                                    ViewUtil.setVisible(trackHolder.useTrack, true);
                                    ViewUtil.setVisible(trackHolder.pause, true);
                                    ViewUtil.setVisible(trackHolder.resume, false);
                                    break;
                                case PAUSE:
                                    ViewUtil.setVisible(trackHolder.downloadProgress, false);
                                    ViewUtil.setVisible(trackHolder.useTrack, true);
                                    ViewUtil.setVisible(trackHolder.pause, false);
                                    ViewUtil.setVisible(trackHolder.resume, true);
                                    break;
                                case DOWNLOADING:
                                    ViewUtil.setVisible(trackHolder.downloadProgress, true);
                                    ViewUtil.setVisible(trackHolder.useTrack, true);
                                    ViewUtil.setVisible(trackHolder.pause, false);
                                    ViewUtil.setVisible(trackHolder.resume, false);
                            }
                        }));

                // Only progress events for this row's track pass; they become a whole percentage,
                // for example position 30000 of duration 120000 gives 25, and unchanged
                // percentages are skipped.
                Observable
                        .combineLatest(tracks, presenter.playerController.progressRelay.lift(OperatorAsObservable.instance()), (itemTrack, progress) -> itemTrack.equals(progress.track) ? progress : null)
                        .filter(Lambdas::isNotNull)
                        .map(progress -> (int) ((float) (progress.position * 100) / progress.duration))
                        .takeUntil(RxView.detaches(trackHolder.itemView))
                        .lift(OperatorDistinctUntilChanged.instance())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(OnlyNextObserver.create(progress -> {
                            trackHolder.pause.setValue(progress);
                        }));

                // Use-track clicks are throttled to one per 500 ms and end when the button
                // detaches.
                Observable<FindMusicAdapterRow> rowOnClick = RxView.clicks(trackHolder.useTrack)
                        .takeUntil(RxView.detaches(trackHolder.useTrack))
                        .throttleFirst(500L, TimeUnit.MILLISECONDS)
                        .map(v -> adapterRow);

                // Captured locally so this subscription keeps calling the presenter current at
                // bind time, even if setPresenter later swaps the field.
                FindMusicPresenter currentPresenter = presenter;
                rowOnClick.subscribe(OnlyNextObserver.create(r -> currentPresenter.pendingRowRelay.call(r)));
                break;
            case 3:
                // The cast holds because getItemViewType returns 3 only for
                // CategoriesMusicSectionV2 sections.
                CategoriesMusicSectionV2 categoriesSection = (CategoriesMusicSectionV2) row.first;
                CategoriesViewHolder categoriesHolder = (CategoriesViewHolder) holder;
                categoriesHolder.categoriesRowView.setCategories(categoriesSection);
                break;
        }
    }

    /**
     * Walks sections keeping each one's last flat position. Example: counts 4 and 2 put the first
     * section on 0..3 and the second on 4..5; position 5 gives index 1, or 0 after a header, so
     * item 0 of the second section. Position 4 with a header gives index -1 and a null item,
     * marking the header. A position past the last row returns null.
     */
    final Pair<MusicSectionV2, MusicItem> getRow(int position) {
        Pair<MusicSectionV2, MusicItem> result = null;
        int lastPosition = -1;
        for (MusicSectionV2 section : sections) {
            int firstPosition = lastPosition + 1;
            lastPosition += section.getItemCount();
            if (position > lastPosition) {
                continue;
            }
            int itemIndex = position - firstPosition;
            if (section.hasHeader) {
                itemIndex--;
            }
            result = Pair.create(section, itemIndex >= 0 && itemIndex < section.items.size() ? section.items.get(itemIndex) : null);
            break;
        }
        return result;
    }

    /**
     * Checks run in order: a categories section always yields 3 whatever its item; otherwise a
     * null item means a header row.
     */
    @Override
    public final int getItemViewType(int position) {
        Pair<MusicSectionV2, MusicItem> rowPair = getRow(position);
        MusicSectionV2 section = rowPair.first;
        MusicItem item = rowPair.second;
        if (CategoriesMusicSectionV2.class.isInstance(section)) {
            return 3;
        } else if (item == null) {
            return 0; // Header
        } else if (item.type == MusicItem.ItemType.POPULAR_SEARCH_TERM) {
            return 1; // Category
        } else {
            return 2; // Item
        }
    }

    /**
     * Sums every section's row count, giving 0 when there are no sections.
     */
    @Override
    public final int getItemCount() {
        return Stream.of(sections)
                .map(MusicSectionV2::getItemCount)
                .reduce((prev, next) -> prev + next)
                .orElse(0);
    }

    /**
     * Replaces all sections with one and redraws every row.
     */
    public final void setSection(MusicSectionV2 section) {
        sections.clear();
        sections.add(section);
        notifyDataSetChanged();
    }

    /**
     * Ends any earlier selection subscription. Each selection is paired with the latest previous
     * row, so nothing fires until previousRowRelay has emitted; both rows are redrawn with the
     * selected item as payload, and positions outside the adapter, such as EMPTY's, are skipped.
     */
    public final void setPresenter(FindMusicPresenter fmP) {
        presenter = fmP;

        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = fmP.selectedRowRelay
                .withLatestFrom(fmP.previousRowRelay, Pair::create)
                .subscribe(OnlyNextObserver.create(rows -> {
                    FindMusicAdapterRow selectedRow = rows.first;
                    FindMusicAdapterRow previousRow = rows.second;
                    MusicItem payload = selectedRow.item;
                    if (isValidPosition(selectedRow.position)) {
                        notifyItemChanged(selectedRow.position, payload);
                    }

                    if (isValidPosition(previousRow.position)) {
                        notifyItemChanged(previousRow.position, payload);
                    }
                }));
    }

    /**
     * Valid positions run from 0 to one below the current row count.
     */
    final boolean isValidPosition(int position) {
        return position >= 0 && position < this.getItemCount();
    }

    /**
     * A snapshot of a row's section, item and flat position. EMPTY has no section, the empty item
     * and Integer.MIN_VALUE as position, so isValidPosition rejects it.
     */
    static class FindMusicAdapterRow {
        final static FindMusicAdapterRow EMPTY = new FindMusicAdapterRow(null, MusicItem.EMPTY_ITEM, Integer.MIN_VALUE);

        MusicSectionV2 section;
        MusicItem item;
        int position;

        FindMusicAdapterRow(MusicSectionV2 section, MusicItem item, int position) {
            this.section = section;
            this.item = item;
            this.position = position;
        }
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.section_title_first)
        TextView titleFirst;

        @Bind(R.id.section_title)
        TextView title;

        /**
         * Creates a RecyclerView.ViewHolder.
         *
         * @param itemView The view of this ViewHolder.
         */
        SectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.category_title)
        TextView categoryTitle;

        @Bind(R.id.category_icon)
        ImageView categoryIcon;

        @Bind(R.id.spacer)
        View spacer;

        /**
         * Creates a RecyclerView.ViewHolder.
         *
         * @param itemView The view of this ViewHolder.
         */
        CategoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class TrackViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.track_artist)
        TextView artist;

        @Bind(R.id.track_title)
        TextView title;

        @Bind(R.id.track_length)
        TextView length;

        @Bind(R.id.track_thumbnail)
        ImageView thumbnail;

        @Bind(R.id.track_pause)
        CircularProgressBar pause;

        @Bind(R.id.track_resume)
        ImageView resume;

        @Bind(R.id.use_track_button)
        Button useTrack;

        @Bind(R.id.track_info)
        View trackInfo;

        @Bind(R.id.track_download_progress)
        View downloadProgress;

        /**
         * Creates a RecyclerView.ViewHolder.
         *
         * @param itemView The view of this ViewHolder.
         */
        TrackViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds a single view that draws a whole categories section, wired to the presenter once at
     * creation.
     */
    class CategoriesViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.categories_row_view)
        CategoriesRowView categoriesRowView;

        public CategoriesViewHolder(View itemView, FindMusicPresenter presenter) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            categoriesRowView.setPresenter(presenter);
        }
    }
}
