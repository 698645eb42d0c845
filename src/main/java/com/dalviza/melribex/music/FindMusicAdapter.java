/*
 * Drives a sectioned music-picker list in which position 0 of every section is a header and later
 * positions are category or search-term rows or track rows, each with its own view type and
 * holder. loadCategories, loadPopularSearches and search replace the adapter's sections with
 * results from MusicApi observables, switch to the main thread before touching the list, and
 * report loading, empty and no-network states through the MusicItemSelectionListener. Clicking a
 * category row clears the list and loads that category's tracks through loadTracks. Clicking a
 * track row records it in selectedTrack and notifies the listener, and later binds use
 * selectedTrack to mark that row as playing. init resets active, the selection and the sections
 * together.
 */
package com.dalviza.melribex.music;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.music.AudioInfo;
import com.dalviza.melribex.api.music.MusicApi;
import com.dalviza.melribex.api.music.MusicItem;
import com.dalviza.melribex.api.music.MusicItem.ItemType;
import com.dalviza.melribex.api.music.MusicSection;
import com.dalviza.melribex.api.music.MusicTrack;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.RoundedCornerTransformation;
import com.dalviza.melribex.metrics.events.music.MusicCategorySelectedEvent;
import com.dalviza.melribex.metrics.events.music.MusicSearchedEvent;
import com.dalviza.melribex.metrics.events.music.MusicTrackSelectedEvent;
import com.dalviza.melribex.view.SectionedRecyclerViewAdapter;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class FindMusicAdapter extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    /**
     * Set false when categories reload or on init, and true once a category is opened or popular
     * searches are shown.
     */
    boolean active;

    /**
     * The last clicked track; binding compares items against it by equals to decide which row
     * shows the PLAYING state.
     */
    SelectedTrackInfo selectedTrack = new SelectedTrackInfo();

    private Context context;
    private MusicItemSelectionListener listener;

    private MusicApi musicApi;
    private LayoutInflater inflater;

    /**
     * Local device tracks filled by setLocalTracks and served as the YOUR_MUSIC category without a
     * network request.
     */
    private List<MusicTrack> tracks = new ArrayList<>();

    public FindMusicAdapter(Context context, MusicItemSelectionListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;

        // The MusicApi built here holds the forYou, categories and popular-search sections that
        // the load methods clear and refill.
        musicApi = new MusicApi(context);
    }

    /**
     * Maps a position inside a section to a view type: item 0 is the header (0), CATEGORY and
     * POPULAR_SEARCH_TERM items share the category row (1), and any other type, TRACK included,
     * gets the track row (2). For example, item 3 of a section of popular search terms returns 1.
     */
    @Override
    public int getSectionItemViewType(int sectionIndex, int itemIndex) {
        int viewType = 0;
        final MusicSection section = (MusicSection) getSection(sectionIndex);

        if (itemIndex == 0) {
            viewType = 0;
        } else {
            ItemType type = section.getItem(itemIndex).type;
            viewType = type == ItemType.CATEGORY || type == ItemType.POPULAR_SEARCH_TERM ? 1 : 2;
        }

        return viewType;
    }

    /**
     * Views are inflated with a null parent, so the layouts' root layout params are not resolved
     * against the RecyclerView. Any viewType other than 0 or 1 yields the track row, matching the
     * 2 returned by getSectionItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 0) { // 0 is "SECTION" (aka header) view type
            View sectionItemView = inflater.inflate(R.layout.view_music_section_header, null);
            viewHolder = new SectionViewHolder(sectionItemView);
        } else if (viewType == 1) { // 1 is "CATEGORY" (aka list item) view type
            View categoryItemView = inflater.inflate(R.layout.view_music_item_category, null);
            viewHolder = new CategoryViewHolder(categoryItemView);
        } else { // 2 is "TRACK" (aka list item) view type
            View itemView = inflater.inflate(R.layout.view_music_item_track, null);
            viewHolder = new TrackViewHolder(itemView);
        }

        return viewHolder;
    }

    /**
     * The header, track or category branch chosen here must agree with getSectionItemViewType so
     * that each holder cast matches the holder created for that position. Click listeners are set
     * again on every bind and capture this bind's section, itemIndex and flatIndex.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int sectionIndex, int itemIndex, final int flatIndex) {
        final MusicSection section = (MusicSection) getSection(sectionIndex);

        if (itemIndex == 0) {
            // Binding header
            final SectionViewHolder sectionHolder = (SectionViewHolder) holder;
            // Only the first section uses titleFirstText; every other header uses titleText. The
            // unused view is hidden on each bind because holders are recycled between sections.
            if (sectionIndex == 0) {
                sectionHolder.titleFirstText.setText(section.title);
                sectionHolder.titleFirstText.setVisibility(View.VISIBLE);
                sectionHolder.titleText.setVisibility(View.GONE);
            } else {
                sectionHolder.titleFirstText.setVisibility(View.GONE);
                sectionHolder.titleText.setText(section.title);
                sectionHolder.titleText.setVisibility(View.VISIBLE);
            }
        } else {
            // Binding item
            MusicItem item = section.getItem(itemIndex);

            if (item.type.equals(ItemType.TRACK)) { // Binding TrackViewHolder
                final TrackViewHolder trackHolder = (TrackViewHolder) holder;

                // The flatIndex captured at bind time is mapped back to a section and item when
                // the row is clicked. A failed lookup, a missing section, a header position or a
                // null item each end the click without selecting anything.
                trackHolder.itemView.setOnClickListener(view -> {
                    // Resolve the section and item again from the flat position at click time
                    Pair<Integer, Integer> sectionItemInfo = null;
                    try {
                        sectionItemInfo = findSectionPosition(flatIndex);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        return;
                    }

                    MusicSection clickedSection = null;
                    // getSection can throw IndexOutOfBoundsException if the sections were cleared
                    // after this row was bound; that case is logged as a warning and treated as no
                    // section.
                    try {
                        clickedSection = (MusicSection) getSection(sectionItemInfo.first);
                    } catch (IndexOutOfBoundsException e) {
                        Log.warn("FG/FindMusicAdapter", "No sections available");
                    }
                    if (clickedSection == null) {
                        return;
                    }

                    // Position 0 is the section header
                    if (sectionItemInfo.second == 0) {
                        return;
                    }

                    MusicItem musicItem = clickedSection.getItem(sectionItemInfo.second);
                    if (musicItem == null) {
                        return;
                    }

                    // Storing the item makes later binds draw this row as PLAYING; index keeps the
                    // flat position, not the position inside the section.
                    selectedTrack.item = musicItem;
                    selectedTrack.section = clickedSection;
                    selectedTrack.index = flatIndex;

                    // The category name sent to metrics and to the listener is the section title.
                    // Search results are the exception: their title holds the query, so the
                    // literal sectionId "Search" is used instead. For search results the searched
                    // event index is flatIndex - 1; since search() leaves its section as the only
                    // one, flat index 1 is the first track and is reported as 0.
                    String categoryName = clickedSection.title;
                    if (clickedSection.sectionId.equals("Search")) {
                        categoryName = clickedSection.sectionId;
                        MusicSearchedEvent evt = new MusicSearchedEvent()
                                .setRecommended(false)
                                .setSearchTerm(clickedSection.title)
                                .setIndex(flatIndex - 1);
                        evt.send();
                    } else if (clickedSection.sectionId.equals("Popular Searches")) {
                        categoryName = "Popular Searches";
                        MusicSearchedEvent evt = new MusicSearchedEvent()
                                .setRecommended(false)
                                .setSearchTerm(clickedSection.title)
                                .setIndex(flatIndex - 1);
                        evt.send();
                    }

                    MusicTrackSelectedEvent event = new MusicTrackSelectedEvent();
                    // Items start at 1 after the header, so subtracting 1 gives a zero-based track
                    // index: item 1 is reported as 0. "Featured" is true only for the section at
                    // index 1.
                    event.properties.put("Index", sectionItemInfo.second - 1);
                    event.properties.put("Artist", musicItem.track.getArtistName());
                    event.properties.put("Title", musicItem.track.getTrackName());
                    event.properties.put("Category", categoryName);
                    event.properties.put("Featured", sectionItemInfo.first == 1);
                    event.send();

                    // The listener receives the same category name and zero-based index as the
                    // metrics event.
                    listener.onTrackSelected(musicItem.track, categoryName, sectionItemInfo.second - 1);
                });

                trackHolder.artistText.setText(item.track.getArtistName());
                trackHolder.titleText.setText(item.track.getTrackName());

                GlideApp.with(context)
                        .load(item.track.getThumbnailUrl())
                        .withPlaceholderId(R.color.fg_color_placeholder)
                        .withErrorId(R.drawable.fg_icon_no_album_art)
                        .withFallbackId(R.drawable.fg_icon_no_album_art)
                        .withTransformation(new RoundedCornerTransformation(context))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(trackHolder.thumbnail);

                trackHolder.pauseProgress.setColorFilter(Color.WHITE);
                // Tapping the pause control only asks the listener to clear the selection; this
                // adapter's selectedTrack is not reset here.
                trackHolder.pauseProgress.setOnClickListener(view -> {
                    listener.clearSelection();
                });
                // Unlike the row click, this uses the section and itemIndex captured at bind time
                // instead of resolving them again from flatIndex. itemIndex - 1 is the zero-based
                // track index, and the last argument is whether the section id equals "115".
                trackHolder.useTrackButton.setOnClickListener(view -> {
                    String categoryName = section.title;
                    if (section.sectionId.equals("Search")) {
                        categoryName = "Search";
                    } else if (section.sectionId.equals("Popular Searches")) {
                        categoryName = "Popular Searches";
                    }

                    listener.onTrackUsed(categoryName, itemIndex - 1, section.sectionId.equals("115"));
                });

                // Both branches set a state because recycled rows may still show an earlier state.
                // Only the item equal to selectedTrack.item is shown as PLAYING.
                if (item.equals(selectedTrack.item)) {
                    // This track has been selected, we need to show it as such
                    listener.setTrackViewState(trackHolder.itemView, TrackViewState.PLAYING);
                } else {
                    // no state
                    listener.setTrackViewState(trackHolder.itemView, TrackViewState.CLEAR);
                }
            } else { // Binding CategoryViewHolder
                final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                // The item is looked up again through getItem, which returns null for headers and
                // failed lookups. All sections are cleared before loading, so the list stays empty
                // until loadTracks adds the new section.
                categoryViewHolder.itemView.setOnClickListener(view -> {
                    MusicItem clickedItem = getItem(flatIndex);
                    if (clickedItem != null) {
                        this.clearSections();
                        String metricsCategoryName = clickedItem.categoryName;
                        if (clickedItem.type == ItemType.CATEGORY) {
                            // For this category id no tracks are loaded, but the metrics event and
                            // onItemSelected below still run.
                            if (clickedItem.categoryId.equals("SPOTIFY")) {
                                // Spotify categories load no tracks here
                            } else if (clickedItem.categoryId.equals("YOUR_MUSIC")) {
                                listener.setNoNetworkVisible(false);
                                // When no local tracks are set, the YOUR_MUSIC section is empty
                                // and setNoYourMusicVisible(true) is called.
                                if (tracks.size() == 0) {
                                    listener.setNoYourMusicVisible(true);
                                }
                                // Local tracks are wrapped in Observable.just, so loadTracks
                                // builds and adds a section even when the list is empty.
                                loadTracks(Observable.just(tracks), clickedItem);
                            } else {
                                loadTracks(musicApi.loadCategoryTracks(clickedItem.categoryId), clickedItem);
                            }
                        } else if (clickedItem.type == ItemType.POPULAR_SEARCH_TERM) {
                            // A popular search term is run as a track search on its own text, and
                            // metrics count it as a recommended search under "Popular Searches".
                            loadTracks(musicApi.searchTracks(clickedItem.categoryName), clickedItem);
                            metricsCategoryName = "Popular Searches";
                            MusicSearchedEvent evt = new MusicSearchedEvent()
                                    .setRecommended(true)
                                    .setSearchTerm(clickedItem.categoryName)
                                    .setIndex(flatIndex - 1);
                            evt.send();
                        }

                        MusicCategorySelectedEvent event = new MusicCategorySelectedEvent();
                        event.category = metricsCategoryName;

                        event.send();

                        // The listener receives the item's id, name and type, with true as the
                        // last argument.
                        this.active = true;
                        listener.onItemSelected(clickedItem.categoryId, clickedItem.categoryName, clickedItem.type, true);
                    }
                });

                categoryViewHolder.titleText.setText(item.categoryName);
                // An iconResId of -1 means the item has no icon, so the spacer is shown in its
                // place. Both views are set in each branch because rows are recycled.
                if (item.iconResId != -1) {
                    categoryViewHolder.iconView.setImageDrawable(context.getResources().getDrawable(item.iconResId));
                    categoryViewHolder.iconView.setVisibility(View.VISIBLE);
                    categoryViewHolder.spacer.setVisibility(View.GONE);
                } else {
                    categoryViewHolder.iconView.setVisibility(View.GONE);
                    categoryViewHolder.spacer.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Reloads the category sections. setLoadingVisible(true) marks the load in progress, and both
     * the success and error paths set it back to false.
     */
    public void loadCategories() {
        active = false;

        clearSections();
        listener.setLoadingVisible(true);

        // Cleared before reloading so that the sections are refilled rather than appended to.
        musicApi.forYouSection.clear();
        musicApi.categoriesSection.clear();
        // Each emitted category list is mapped through loadCategory and expanded by
        // getCategoryCount into a list of sections. The doOnNext and subscribe steps run on the
        // main thread, which is where sections are added to the adapter.
        musicApi.loadCategories()
                .map(musicApi::loadCategory)
                .flatMap(musicApi::getCategoryCount)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(sections -> {
                    for (int index = 0; index < sections.size(); index++) {
                        MusicSection section = sections.get(index);
                        if (index == 0) {
                            // The first section keeps only its items 1 to 5
                            MusicSection forYouSection = new MusicSection(section.sectionId, section.title);
                            // At most five items are copied, at positions 1 to 5; a first section
                            // with 3 items yields only items 1 and 2.
                            for (int count = 1; count < 6 && count < section.items.size(); count++) {
                                forYouSection.addItem(section.getItem(count));
                            }
                            addSection(forYouSection);
                        } else { // 2..N sections
                            addSection(section);
                        }
                    }
                }).subscribe(sections -> {
            listener.setLoadingVisible(false);
            // After a successful load the listener is told the first section is selected, with
            // false as the last argument where the click-driven calls pass true.
            listener.onItemSelected(sections.get(0).sectionId, sections.get(0).title, ItemType.CATEGORY, false);
            notifyDataSetChanged();
        }, e -> {
            listener.setLoadingVisible(false);
            MelribexApplication melribexApplication = MelribexApplication.getInstance();
            // The fallback runs only when the network monitor reports no connection: forYouSection
            // receives the your-music item and is added to the list. Any other error leaves the
            // list empty and is only logged.
            if (!melribexApplication.networkMonitor.readCondition().connected) {
                listener.setNoNetworkVisible(true);
                musicApi.forYouSection.addItem(musicApi.yourMusicItem);
                addSection(musicApi.forYouSection);
                notifyDataSetChanged();
            }
            Crashlytics.logException(e);
        });
    }

    public void loadPopularSearches() {
        // Clears the sections and hides the your-music, no-network and no-results messages before
        // fetching the top search terms.
        clearSections();
        listener.setNoYourMusicVisible(false);
        listener.setNoNetworkVisible(false);
        listener.setNoSearchResultsVisible(false);
        // The loading indicator is turned on in doOnNext, after the terms have reached the main
        // thread, and turned off again in subscribe for the same emission.
        musicApi.loadTopSearches()
                .map(searchTerms -> {
                    // The shared popularSearchesSection is cleared and refilled on each emission,
                    // so repeated loads do not accumulate terms. Each term becomes a
                    // POPULAR_SEARCH_TERM item, which getSectionItemViewType shows as a category
                    // row.
                    musicApi.popularSearchesSection.clear();
                    for (String term : searchTerms) {
                        MusicItem termItem = new MusicItem("Popular Searches", term, null);
                        termItem.type = ItemType.POPULAR_SEARCH_TERM;
                        musicApi.popularSearchesSection.addItem(termItem);
                    }
                    return musicApi.popularSearchesSection;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(search -> listener.setLoadingVisible(true))
                .subscribe(section -> {
                    addSection(section);
                    listener.setLoadingVisible(false);

                    active = true;
                    notifyDataSetChanged();
                    // "Popular Searches" is passed as the id, with a null name.
                    listener.onItemSelected("Popular Searches", null, ItemType.CATEGORY, true);
                }, e -> {
                    listener.setLoadingVisible(false);
                    Crashlytics.logException(e);

                    if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                        FindMusicAdapter.this.listener.setNoNetworkVisible(true);
                    }
                });
    }

    public void search(String query) {
        listener.setLoadingVisible(true);
        // A result is kept only if its query still equals the listener's current search text, so a
        // late response for an older query cannot replace newer results.
        musicApi.searchTracks(query)
                .map(tracks -> {
                    MusicSection searchSection = new MusicSection("Search", query);
                    if (tracks != null && tracks.size() != 0) {
                        for (MusicTrack track : tracks) {
                            searchSection.addItem(new MusicItem(track));
                        }
                    }
                    return searchSection;
                })
                .filter((MusicSection searchSection) -> searchSection.title.equals(listener.getSearchText()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(searchSection -> {
                    listener.setLoadingVisible(false);
                    // Sections are cleared only when a result is accepted, so the previous list
                    // stays visible while a search runs.
                    clearSections();
                    addSection(searchSection);
                    notifyDataSetChanged();
                    FindMusicAdapter.this.listener.onItemSelected(searchSection.sectionId, searchSection.title, ItemType.SEARCH_QUERY, true);

                    // setNoSearchResultsVisible(true) is called only when the search returned no
                    // tracks.
                    if (searchSection.items.size() == 0) {
                        listener.setNoSearchResultsVisible(true);
                    }
                }, e -> {
                    listener.setLoadingVisible(false);
                    Crashlytics.logException(e);

                    if (!MelribexApplication.getInstance().networkMonitor.readCondition().connected) {
                        FindMusicAdapter.this.listener.setNoNetworkVisible(true);
                    }
                });
    }

    /**
     * Puts the adapter in its first state: no sections, nothing selected and no category opened.
     */
    public void init() {
        active = false;
        clearSelection();
        clearSections();
    }

    /**
     * Restores the values that isEmpty checks for, so hasSelection returns false afterwards.
     */
    public void clearSelection() {
        selectedTrack.item = null;
        selectedTrack.section = null;
        selectedTrack.index = -1;
    }

    /**
     * Returns null for a negative position, for a header (item 0), or when findSectionPosition
     * throws. Otherwise it returns the item at that position within its section.
     */
    public MusicItem getItem(int flatIndex) {
        MusicItem item = null;
        if (flatIndex >= 0) {
            Pair<Integer, Integer> sectionInfo = null;
            try {
                sectionInfo = findSectionPosition(flatIndex);
            } catch (Exception e) {
                Crashlytics.logException(e);
                return item;
            }
            MusicSection section = (MusicSection) getSection(sectionInfo.first);
            item = sectionInfo.second == 0 ? null : section.getItem(sectionInfo.second);
        }

        return item;
    }

    /**
     * True as soon as any one of item, section or index differs from its cleared value.
     */
    public boolean hasSelection() {
        return !selectedTrack.isEmpty();
    }

    /**
     * Turns the first emitted list into one section named after the clicked item's id and name,
     * then appends it and refreshes the list. first() takes only that list and fails on an
     * observable that completes empty. Errors are only logged, so the cleared list stays empty.
     */
    private void loadTracks(Observable<List<MusicTrack>> tracks, MusicItem categoryItem) {
        tracks
                .map((List<MusicTrack> loadedTracks) -> {
                    MusicSection section = new MusicSection(categoryItem.categoryId, categoryItem.categoryName);
                    for (MusicTrack track : loadedTracks) {
                        section.addItem(new MusicItem(track));
                    }
                    return section;
                })
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(section -> {
                    addSection(section);
                    notifyDataSetChanged();
                }, e -> Crashlytics.logException(e));
    }

    /**
     * Replaces the local track list with one MusicTrack per AudioInfo, using originalUri as the
     * preview URL. The adapter is not notified, so the change shows only the next time YOUR_MUSIC
     * is opened.
     */
    public void setLocalTracks(List<AudioInfo> tracks) {
        this.tracks.clear();
        for (AudioInfo info : tracks) {
            MusicTrack track = new MusicTrack();
            track.setArtistName(info.artistName);
            track.setTrackName(info.title);
            track.setTrackPreviewUrl(info.originalUri);
            this.tracks.add(track);
        }
    }

    /**
     * Header row holder; bindItemViewHolder shows one of its two title views and hides the other.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.section_title_first) TextView titleFirstText;
        @Bind(R.id.section_title) TextView titleText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Row holder for categories and popular search terms; the spacer takes the icon's place when
     * an item has no icon.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.category_title) TextView titleText;
        @Bind(R.id.category_icon) ImageView iconView;
        @Bind(R.id.spacer) View spacer;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Track row holder; tapping pauseProgress asks the listener to clear the selection, and
     * useTrackButton reports the track as used.
     */
    class TrackViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.track_artist) TextView artistText;
        @Bind(R.id.track_title) TextView titleText;
        @Bind(R.id.track_thumbnail) ImageView thumbnail;
        @Bind(R.id.track_pause) CircularProgressBar pauseProgress;
        @Bind(R.id.use_track_button) Button useTrackButton;

        public TrackViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holds the clicked track's item, its section and its flat index; null item and section
     * together with index -1 mean nothing is selected.
     */
    public class SelectedTrackInfo {
        public MusicItem item;
        public MusicSection section;
        public int index = -1;

        // Return instance status
        public boolean isEmpty() {
            // Empty only when all three fields hold their cleared values; a partly set record
            // still counts as a selection.
            return item == null && section == null && index == -1;
        }
    }
}
