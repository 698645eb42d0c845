/*
 * Feeds a staggered RecyclerView grid for picking moments. The items list holds, in order: an
 * optional featured-message header; upload failures and drafts, each under its own section header;
 * an album header whenever either draft list is non-empty; and then the album's media, newest
 * first. getItemViewType maps each item to 3, 1, 2 or 0, and onCreateViewHolder and
 * onBindViewHolder switch on those same numbers. Tapping media toggles it in the current melribex,
 * and a video is added only after a transcoding dialog succeeds. Tapping a draft opens a sheet to
 * retry, edit or discard it.
 */
package com.dalviza.melribex.creation.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.share.FinishMelribexCoverImageActivity;
import com.dalviza.melribex.api.creation.Clip;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.api.creation.Dimension;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.AbstractCreationActivity;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.DisplayHelper;
import com.dalviza.melribex.creation.PreviewActivity;
import com.dalviza.melribex.creation.VideoMomentHelper;
import com.dalviza.melribex.creation.model.AddMomentsGridItem;
import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.creation.model.album.FacebookAlbum;
import com.dalviza.melribex.creation.model.album.FacebookVideosRootAlbum;
import com.dalviza.melribex.creation.model.album.GooglePhotosAlbum;
import com.dalviza.melribex.creation.model.album.LocalAlbum;
import com.dalviza.melribex.creation.view.videopicker.VideoSegment;
import com.dalviza.melribex.creation.view.videopicker.VideoSegments;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.FeaturedStepsDialogFragment;
import com.dalviza.melribex.dialog.TranscodeMediaItemDialog;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.GlideOptions;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.DiscardDraftEvent;
import com.dalviza.melribex.metrics.events.creation.EditDraftEvent;
import com.dalviza.melribex.metrics.events.creation.GetFeaturedMessageReadEvent;
import com.dalviza.melribex.metrics.events.creation.MediaSelectedEvent;
import com.dalviza.melribex.metrics.events.creation.RetryUploadEvent;
import com.dalviza.melribex.metrics.events.creation.UploadFailedRemovedEvent;
import com.dalviza.melribex.metrics.events.creation.UploadFailedRetryEvent;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Uris;
import com.dalviza.melribex.view.AssetView;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.dalviza.melribex.widget.MelribexStaggeredGridLayoutManager;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.subjects.PublishSubject;

public class AddMomentsGridAdapterImplV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AddMomentsGridAdapter {
    /**
     * Rows are added and removed in place by setAlbumMediaSelection, the discard action and the
     * featured-header buttons, and an index into this list is the adapter position.
     */
    public final List<AddMomentsGridItem> items;               //items to be displayed
    final AbstractCreationActivity activity;                   //invoking context
    /**
     * Only the discard action reads this flag, to decide whether emptying one draft list also
     * removes the album header row.
     */
    boolean hasSections;                                       //whether there are drafts or upload failures to show
    Pair<List<CreationMelribex>, List<CreationMelribex>> melribexSections; //1st list of drafts, 2nd list of upload failures
    Album album;                                                //currently referenced album
    CreationMelribex melribex;                                 //current melribex object
    final AddMomentsGridAdapterImpl.ItemToggledListener itemToggledListener;             //listener to moment selection
    PublishSubject<CreationMelribex> melribexSubject;        //emits drafts chosen for editing
    PublishRelay<Void> refreshRelay;                           //propagates manage clicks
    private final static DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM d");
    private final MelribexStaggeredGridLayoutManager layoutManager;

    /**
     * Sorts by dateTaken, newest first, by comparing the second item with the first. Dates 100 and
     * 200 come out as 200, 100.
     */
    private static final Comparator<MediaItem> newestFirst = (item1, item2) -> {
        return new Long(item2.getDateTaken()).compareTo(item1.getDateTaken());
    };

    /**
     * A source size equal to this, like a null size, is treated as unknown and gives a square
     * cell.
     */
    private static final Point zeroSize = new Point(0, 0);

    /**
     * The melribex may be null here; it is only logged. Rows stay empty and there are no sections
     * until setMelribexLists and setAlbumMediaSelection run.
     */
    public AddMomentsGridAdapterImplV2(AbstractCreationActivity activity, CreationMelribex melribex, MelribexStaggeredGridLayoutManager gridLayoutManager, AddMomentsGridAdapterImpl.ItemToggledListener listener) {
        this.items = new ArrayList<>();
        this.hasSections = false;
        // The subject and relay are created once here, so subscribers from getMelribexSelections
        // and getConfirmClicks keep receiving after the data is reloaded.
        this.melribexSubject = PublishSubject.create();
        this.refreshRelay = PublishRelay.create();
        Log.d("FG/AddMomentsGridAdapterImplV2", String.format("ctor, melribex is null: %b", melribex == null));
        this.activity = activity;
        this.melribex = melribex;
        this.layoutManager = gridLayoutManager;
        this.itemToggledListener = listener;
    }

    @Override
    public final void setMelribexSelected(CreationMelribex melribex, boolean updateDrafts) {
        Log.d("FG/AddMomentsGridAdapterImplV2", String.format("setMelribex is null:%b", melribex == null));
        this.melribex = melribex;
        // With updateDrafts false the melribex is stored without a redraw, so visible rows keep
        // their old selection state until they are next bound.
        if (updateDrafts) notifyDataSetChanged();
    }

    @Override
    public final void setAlbum(Album album) {
        // Only a LocalAlbum works here; any other Album type fails the cast with
        // ClassCastException. The moments are copied into a new list because the sort in
        // setAlbumMediaSelection reorders its argument in place.
        setAlbumMedia(album, new ArrayList<>(((LocalAlbum) album).getMoments()));
    }

    @Override
    public final void setAlbumMedia(Album album, List<MediaItem> mediaItems) {
        // Passes the caller's list straight on, so that list gets sorted in place. updateDrafts
        // true also scrolls the grid back to the top.
        setAlbumMediaSelection(album, mediaItems, true);
    }

    @Override
    public final void setAlbumMediaSelection(Album album, List<MediaItem> mediaItems, boolean updateDrafts) {
        Log.d("FG/AddMomentsGridAdapterImplV2", String.format("setData: %s", album.getClass().getSimpleName()));
        // Every call rebuilds the whole list from scratch, so rows from a previous album or from
        // earlier draft lists are not kept.
        items.clear();
        boolean shouldShowHeaders = false;

        // Adding featured header
        if (ABTest.isShowLibraryFeaturedMessaging()) {
            // The featured header is added only while HasSeenFeatured is unset. Both header
            // buttons set that flag, so the header keeps returning on each reload until the user
            // answers once.
            SharedPreferences prefs = MelribexApplication.getAppContext().getSharedPreferences("Featured", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("HasSeenFeatured", false)) items.add(AddMomentsGridItem.newFeaturedHeader());
        }

        //lets add the on device drafts here.
        if (melribexSections != null) {
            if (melribexSections.second != null && melribexSections.second.size() != 0) {
                shouldShowHeaders = true;
                for (CreationMelribex value : melribexSections.second) {
                    // Failed drafts that are uploading again are left out of the rows, but the
                    // section count below still uses the full list size.
                    if (value.isUploading()) continue;
                    items.add(AddMomentsGridItem.newDraft(value));
                }

                // The failures header must go after the featured header when one was added, so
                // index repeats the same check: 1 with a featured header, otherwise 0.
                int index = 0;
                if (ABTest.isShowLibraryFeaturedMessaging()) {
                    SharedPreferences prefs = MelribexApplication.getAppContext().getSharedPreferences("Featured", Context.MODE_PRIVATE);
                    if (!prefs.getBoolean("HasSeenFeatured", false)) index = 1;
                }

                //add an upload failures header if any failed items were added
                if (items.size() > index) {
                    SectionData uploadFailureSectionData = new SectionData();
                    uploadFailureSectionData.title = this.activity.getResources().getString(R.string.fg_string_upload_failures);
                    uploadFailureSectionData.index = melribexSections.second.size();
                    uploadFailureSectionData.subtitle = "UPLOAD_FAILED";
                    items.add(index, AddMomentsGridItem.newSectionHeader(uploadFailureSectionData));
                }
            }

            // Drafts are appended after the failure rows, with their header first.
            if (melribexSections.first != null && melribexSections.first.size() != 0) {
                shouldShowHeaders = true;
                SectionData draftsSectionData = new SectionData();
                draftsSectionData.title = this.activity.getResources().getString(R.string.fg_string_drafts);
                draftsSectionData.index = melribexSections.first.size();
                draftsSectionData.subtitle = "DRAFTS";
                items.add(AddMomentsGridItem.newSectionHeader(draftsSectionData));
                for (CreationMelribex value : melribexSections.first)
                    items.add(AddMomentsGridItem.newDraft(value));
            }
            // This notify fires before the album rows are added; the notifyDataSetChanged at the
            // end covers the finished list.
            notifyDataSetChanged();
        }
        //end adding on device drafts

        this.album = album;

        // The album title header is added only when a draft section exists, to separate drafts
        // from media. With no drafts the grid starts straight with media, after any featured
        // header.
        if (shouldShowHeaders) {
            SectionData albumSectionData = new SectionData();
            albumSectionData.title = album.getTitle();
            items.add(AddMomentsGridItem.newSectionHeader(albumSectionData));
        }

        Collections.sort(mediaItems, newestFirst);
        for (MediaItem mediaItem : mediaItems) {
            // Videos shorter than one second are skipped: 999 ms is dropped and 1000 ms is kept.
            if (mediaItem.isVideo() && mediaItem.getDurationMillis() < 1000)
                continue;
            items.add(AddMomentsGridItem.newMoment(mediaItem));
        }
        notifyDataSetChanged();
        // Scrolls to position 0 only when updateDrafts is true; a refresh with false keeps the
        // current scroll position.
        if (updateDrafts) layoutManager.scrollToPosition(0);
    }

    @Override
    public final void setMelribexLists(Pair<List<CreationMelribex>, List<CreationMelribex>> melribexLists) {
        // When non-null, both lists must be non-null. melribexSections holds the value last passed
        // here, so cleared lists are not shown again.
        this.melribexSections = melribexLists;
        // hasSections is true when either list has entries; a pair of two empty lists counts the
        // same as null.
        if ((melribexLists == null) || (melribexLists.first.size() == 0 && melribexLists.second.size() == 0)) {
            hasSections = false;
        } else {
            hasSections = true;
        }
    }

    @Override
    public final Observable<CreationMelribex> getMelribexSelections() {
        // Emits each draft chosen through Edit whose createFrom is 1.
        return melribexSubject;
    }

    @Override
    public final void setFlipagrams(List<CreationMelribex> drafts) {
        // Requires melribexSections to be set already. Only the drafts list is replaced, with no
        // notify; it shows after the next setAlbumMediaSelection.
        this.melribexSections = new Pair<>(drafts, melribexSections.second);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // These view type numbers match getItemViewType: 2 is a section header, 1 a draft, 3 the
        // featured header, and any other value a moment cell.
        if (viewType == 2) {    //section header
            View headerView = inflater.inflate(R.layout.creation_add_moments_title_header_v2, parent, false);
            SectionHeaderViewHolder holder = new SectionHeaderViewHolder(headerView);
            viewHolder = holder;
        } else if (viewType == 1) { //draft
            View itemView = inflater.inflate(R.layout.creation_drafts_item_v2, parent, false);
            DraftViewHolder holder = new DraftViewHolder(itemView);
            viewHolder = holder;
        } else if (viewType == 3) { // featured header
            View itemView = inflater.inflate(R.layout.view_featured_header, parent, false);
            viewHolder = new FeaturedHeaderViewHolder(itemView);
        } else { //moment
            View itemView;
            itemView = inflater.inflate(R.layout.creation_add_moments_item, parent, false);
            MomentViewHolder holder = new MomentViewHolder(itemView);
            viewHolder = holder;
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AddMomentsGridItem item = items.get(position);
        if ((getItemViewType(position)) == 2) { // section header
            final SectionHeaderViewHolder holder = (SectionHeaderViewHolder) viewHolder;
            holder.title.setText(item.sectionData.title);
            // The header text is dimmed while the current melribex already has moments.
            holder.title.setTextColor(ContextCompat.getColor(activity, Optional.ofNullable(melribex).map(CreationMelribex::hasMoments).orElse(false) ? R.color.fg_color_dark_text_20 : R.color.fg_color_dark_text));
            // Only the header whose title equals the drafts string shows the manage link. Its
            // clicks push null through refreshRelay, which getConfirmClicks exposes.
            ViewUtil.setVisible(holder.manage, item.sectionData.title.equals(activity.getResources().getString(R.string.fg_string_drafts)));
            holder.manage.setOnClickListener(v -> {
                refreshRelay.call(null);
            });
            // draft
        } else if ((getItemViewType(position)) == 1) {
            final DraftViewHolder holder = (DraftViewHolder) viewHolder;
            CreationMelribex media = item.melribex;
            // The cover is the thumbnail of the draft's first moment, so a draft row expects at
            // least one moment.
            Uri uri = media.getMoment(0).getMediaItem().getThumbUri();

            // Clearing first keeps a recycled holder from showing another draft's cover while the
            // new one loads.
            holder.coverImage.setImageDrawable(null);
            // Glide loads the thumbnail asynchronously, whether it is a photo or a video.
            GlideApp.
                    with(activity)
                    .load(uri)
                    .withErrorId(R.drawable.fg_image_broken)
                    .applyOptions(new GlideOptions().withPresetOption())
                    .into(holder.coverImage);
            holder.itemView.setOnClickListener(l -> {
                final CreationMelribex itemMelribex = item.melribex;
                // Read at tap time, so the check uses whichever melribex is current when the row
                // is tapped, not the one from when it was bound.
                boolean isMoment = Optional.ofNullable(melribex).map(CreationMelribex::hasMoments).orElse(false);
                BottomSheetDialogs.Builder callback = new BottomSheetDialogs.Builder(activity);
                // Draft actions open only while the current melribex has no moments. Otherwise
                // the tap does nothing and the shade is shown.
                if (!isMoment) {
                    // Retry is offered only for drafts that failed or are still uploading.
                    if (itemMelribex.isUploadFailed() || itemMelribex.isUploading()) {

                        callback.addItem(R.string.fg_string_retry, (ig) -> {
                            int drafts;
                            // Computes the draft's zero-based number within its section from the
                            // bind-time position. For a failure, position minus 1 skips the
                            // failures header, so with no featured header the first failure at
                            // position 1 gives 0. The other branch uses the drafts offset and runs
                            // only if the flags changed after the sheet was built.
                            if (!itemMelribex.isUploadFailed() && !itemMelribex.isUploading()) {
                                drafts = melribexSections.second.size() == 0 ? 2 : melribexSections.second.size() + 3;
                            } else
                                drafts = 1;
                            drafts = position - drafts;
                            UploadFailedRetryEvent uploadFailedRetryEvent = new UploadFailedRetryEvent(itemMelribex);
                            uploadFailedRetryEvent.send();

                            RetryUploadEvent retryUploadEvent = new RetryUploadEvent().withMelribexNumber(drafts);
                            retryUploadEvent.send();

                            // The draft's local files are deleted before it becomes current and
                            // the cover-image screen opens. The activity's from-chatroom extra is
                            // passed on to that screen.
                            CreationFlipagrams.deleteLocalFiles(itemMelribex.getId());
                            CreationApi.getInstance().setCurrentMelribex(itemMelribex.getId());
                            FinishMelribexCoverImageActivity.start(activity, activity.getIntent().getBooleanExtra(ActivityConstants.EXTRA_FROM_CHATROOM, false));
                        });
                    }

                    /* Edit */
                    callback.addItem(R.string.fg_string_edit, (itig) -> {
                        String uploadFail;
                        int drafts;
                        // For a failure the number is position minus 1. For a draft, the offset
                        // skips the failures block when it has entries. With two failures the rows
                        // are: failures header 0, failures 1 and 2, drafts header 3, first draft
                        // 4, and 4 minus (2 + 2) gives 0. With no failures the first draft at
                        // position 1 gives 0.
                        if (itemMelribex.isUploadFailed() || itemMelribex.isUploading()) {
                            drafts = 1;
                            drafts = position - drafts;
                            uploadFail = "Upload Fail";
                        } else {
                            drafts = melribexSections.second.size() == 0 ? 1 : melribexSections.second.size() + 2;
                            drafts = position - drafts;
                            uploadFail = "Draft";
                        }
                        EditDraftEvent editDraftEvent = new EditDraftEvent();
                        editDraftEvent.addDraft(drafts, uploadFail);
                        editDraftEvent.send();

                        // Both upload flags are cleared and saved before the draft becomes
                        // current, so it reopens as an ordinary draft.
                        itemMelribex.setUploading(false);
                        itemMelribex.setUploadFailed(false);
                        CreationApi.getInstance().saveMelribex(itemMelribex);
                        CreationApi.getInstance().setCurrentMelribex(itemMelribex.getId());
                        int requestCode = itemMelribex.getCreateFrom();
                        // createFrom 1 hands the draft to melribexSubject subscribers and stays
                        // here. Any other value finishes this activity and opens the preview.
                        // Either way the path taken is stored in previous_creation_type.
                        if (requestCode == 1) {
                            MelribexApplication.getAppContext().getSharedPreferences("previous_creation_type", Context.MODE_PRIVATE).edit().putInt("previously_by", 1).apply();
                            melribexSubject.onNext(itemMelribex);
                        } else {
                            activity.finish();
                            MelribexApplication.getAppContext().getSharedPreferences("previous_creation_type", Context.MODE_PRIVATE).edit().putInt("previously_by", 0).apply();
                            PreviewActivity.startPreview(activity, itemMelribex);
                        }

                    });

                    /*Delete*/
                    callback.addItem(R.string.fg_string_discard, (itig) -> {
                        // uploads stays true only if removing this draft empties its list, which
                        // means its section header must go too.
                        boolean uploads = true;
                        UploadFailedRemovedEvent uploadFailedRemovedEvent = new UploadFailedRemovedEvent(itemMelribex);
                        uploadFailedRemovedEvent.send();

                        // Unlike Retry and Edit, this takes the current adapter position, so rows
                        // shifted by earlier removals are still found.
                        int pos = holder.getAdapterPosition();
                        CreationApi.getInstance().removeMelribex(itemMelribex.getId());
                        int drafts;
                        String uploadFail;
                        // An item counts as a draft when it neither failed nor started uploading,
                        // or when it is uploading. Otherwise it is treated as an upload failure
                        // and taken from the second list, and the count offset follows the same
                        // rule as in Edit.
                        if ((!itemMelribex.isUploadFailed() && !itemMelribex.getStartUpload()) || itemMelribex.isUploading()) {
                            drafts = melribexSections.second.size() == 0 ? 1 : melribexSections.second.size() + 2;
                            drafts = pos - drafts;
                            uploadFail = "Draft";
                            melribexSections.first.remove(itemMelribex);
                            if (melribexSections.first.size() != 0) uploads = false;
                        } else {
                            drafts = pos - 1;
                            uploadFail = "Upload Fail";
                            melribexSections.second.remove(itemMelribex);
                            if (melribexSections.second.size() != 0) uploads = false;
                        }

                        DiscardDraftEvent discardDraftEvent = new DiscardDraftEvent();
                        discardDraftEvent.addDraft(drafts, uploadFail);
                        discardDraftEvent.send();

                        if (melribexSections.first.size() == 0 && melribexSections.second.size() == 0)
                            hasSections = false;
                        // Removals go from the highest index down so the lower indices stay valid.
                        // If the other section still has entries, the row and the header above it
                        // go, which is 2 rows. If both lists are now empty, the album header after
                        // the row goes too. For example, [drafts header 0, draft 1, album header
                        // 2] with pos 1 removes 2, 1 and 0 and notifies 3 rows from 0.
                        if (uploads) {
                            if (hasSections) {
                                items.remove(pos);
                                items.remove(pos - 1);
                                notifyItemRangeRemoved(pos - 1, 2);
                            } else {
                                items.remove(pos + 1);
                                items.remove(pos);
                                items.remove(pos - 1);
                                notifyItemRangeRemoved(pos - 1, 3);
                            }
                        } else {
                            // The section still has entries, so only this row is removed.
                            items.remove(pos);
                            notifyItemRemoved(pos);
                        }
                    });
                    callback.create().show();
                }
            });
            // The shade matches the disabled tap: it shows while the current melribex has
            // moments.
            holder.shade.setVisibility(Optional.ofNullable(melribex).map(CreationMelribex::hasMoments).orElse(false) ? View.VISIBLE : View.GONE);
        } else if (getItemViewType(position) == 3) {    // featured header
            final FeaturedHeaderViewHolder holder = (FeaturedHeaderViewHolder) viewHolder;
            // Clicks are throttled to one per 250 ms so a double tap acts once, and the
            // subscription ends when the activity is destroyed.
            RxView.clicks(holder.noThanksButton)
                    .throttleFirst(250, TimeUnit.MILLISECONDS)
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(click -> {
                        GetFeaturedMessageReadEvent event = new GetFeaturedMessageReadEvent();
                        event.location = "Library";
                        event.optIn = "No";
                        event.send();
                        SharedPreferences prefs = MelribexApplication.getAppContext().getSharedPreferences("Featured", Context.MODE_PRIVATE);
                        // Setting HasSeenFeatured keeps setAlbumMediaSelection from adding the
                        // header again. Removing index 0 relies on the featured header being the
                        // first row, which is where it is always added.
                        prefs.edit().putBoolean("HasSeenFeatured", true).apply();
                        this.items.remove(0);
                        notifyItemRemoved(0);
                    });
            RxView.clicks(holder.yesButton)
                    .throttleFirst(250, TimeUnit.MILLISECONDS)
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(click -> {
                        GetFeaturedMessageReadEvent event = new GetFeaturedMessageReadEvent();
                        event.location = "Library";
                        event.optIn = "Yes";
                        event.send();

                        SharedPreferences prefs = MelribexApplication.getAppContext().getSharedPreferences("Featured", Context.MODE_PRIVATE);
                        prefs.edit().putBoolean("HasSeenFeatured", true).apply();
                        // Yes also opens the featured-steps dialog; apart from that it matches No,
                        // with optIn recorded as Yes.
                        FeaturedStepsDialogFragment.create().show(activity.getSupportFragmentManager(), "FG/AddMomentsGridAdapterImplV2");
                        this.items.remove(0);
                        notifyItemRemoved(0);
                    });
        } else {            // moment
            final MomentViewHolder momentViewHolder = (MomentViewHolder) viewHolder;
            Uri itemUri = null;

            // A null melribex is only logged; binding continues.
            if (melribex == null) {
                MetricsClient.logException(new IllegalStateException("CreationMelribex can not be null"));
            }
            itemUri = item.mediaItem.getThumbUri();
            // The holder remembers the URI it last loaded, so rebinding the same item, as after
            // notifyItemChanged on a tap, skips clearing and reloading the image.
            if (!Uris.isSameUri(itemUri, momentViewHolder.thumbUri)) {
                momentViewHolder.thumbUri = itemUri;
                momentViewHolder.image.setImageDrawable(null);
                MediaItem mediaItem = item.mediaItem;
                Dimension sourceAspectRatio = Dimension.SQUARE;
                // The source's x is compared with its y. A 1920 by 1080 source gives x > y and
                // LANDSCAPE, 1080 by 1920 gives PORTRAIT, and equal sides, a null size or a zero
                // size give SQUARE.
                if (mediaItem.getSourceSize() != null && !mediaItem.getSourceSize().equals(zeroSize)) {
                    int maxHeight = mediaItem.getSourceSize().x;
                    int maxWidth = mediaItem.getSourceSize().y;
                    if (maxHeight > maxWidth) {
                        sourceAspectRatio = Dimension.LANDSCAPE;
                    } else if (maxHeight < maxWidth) {
                        sourceAspectRatio = Dimension.PORTRAIT;
                    }
                }

                // size the cell according to the source's aspect ratio
                switch (sourceAspectRatio) {
                    case LANDSCAPE:
                        momentViewHolder.asset.setAspectRatio(2f / 3f, 1f);
                        break;
                    case PORTRAIT:
                        momentViewHolder.asset.setAspectRatio(3f / 2f, 1f);
                        break;
                    case SQUARE:
                    default:
                        momentViewHolder.asset.setAspectRatio(1f, 1f);
                }
                // The size change is requested before the load, and post queues the Glide load on
                // the view's message queue instead of starting it inside the bind.
                momentViewHolder.image.requestLayout();
                momentViewHolder.image.invalidate();

                momentViewHolder.image.post(() -> {
                    GlideApp.
                            with(activity)
                            .load(item.mediaItem.getThumbUri())
                            .withErrorId(R.drawable.fg_image_broken)
                            .applyOptions(new GlideOptions().withPresetOption())
                            .into(momentViewHolder.image);
                });
            }
            // A recycled holder may have shown a video, so the video badge and scissors are hidden
            // here and turned back on at the end for videos.
            momentViewHolder.videoInfo.setVisibility(View.GONE);
            momentViewHolder.scissors.setVisibility(View.GONE);
            momentViewHolder.image.setOnClickListener(view -> {
                MediaItem mediaItem = item.mediaItem;
                boolean selected = false;
                try {
                    Optional.ofNullable(melribex).ifPresent(i -> {
                        // Any tap on media sets the melribex's createFrom to 0, the value Edit
                        // later checks against 1.
                        melribex.setCreateFrom(0);
                    });
                    boolean wasSelected = CreationFlipagrams.hasMoment(melribex, mediaItem);
                    boolean added;
                    // A photo is handled in one addMoment call and the listener is told at once;
                    // the returned added value decides the count change below.
                    if (mediaItem.isPhoto()) {
                        added = CreationFlipagrams.addMoment(melribex, mediaItem);
                        itemToggledListener.onItemsChanged();
                    } else {
                        // Tapping a video that is already selected opens its options instead and
                        // returns early. Nothing is counted or redrawn here, and a removal comes
                        // back through onVideoDeselected.
                        if (wasSelected) {
                            int index = CreationFlipagrams.indexOfMoment(melribex, mediaItem);
                            new VideoMomentHelper(activity, melribex, album, this::onVideoDeselected).showOptions(mediaItem, index);
                            return;
                        }
                        // One clip spans the whole video in whole seconds. The cast applies to the
                        // milliseconds before the division, so 4500 ms gives a segment from 0 to
                        // 4.
                        VideoSegment videoSegment = new VideoSegment(0, (int) mediaItem.getDurationMillis() / 1000);
                        List<VideoSegment> videoSegmentList = new ArrayList<>();
                        videoSegmentList.add(videoSegment);

                        List<Clip> videoSegments = VideoSegments.toClips(videoSegmentList);

                        mediaItem.setClips(videoSegments);

                        // The video is not in the melribex yet. It is added only after
                        // transcoding succeeds.
                        added = true;
                        selected = true;
                    }

                    // Maps the album class to the metrics source; a LocalAlbum and any unmatched
                    // type both count as Album.
                    MediaSelectedEvent.MediaSource type = MediaSelectedEvent.MediaSource.Album;
                    if (album instanceof FacebookAlbum) {
                        type = MediaSelectedEvent.MediaSource.Facebook;
                    } else if (album instanceof FacebookVideosRootAlbum) {
                        type = MediaSelectedEvent.MediaSource.FacebookVideo;
                    } else if (album instanceof GooglePhotosAlbum) {
                        type = MediaSelectedEvent.MediaSource.GooglePhotos;
                    } else if (album instanceof LocalAlbum) {
                        type = MediaSelectedEvent.MediaSource.Album;
                    }

                    // Photos are counted under PhotosSelected and videos under VideosSelected.
                    int delta = added ? 1 : -1;
                    MediaSelectedEvent.getInstance().addCount(mediaItem.isVideo() ? MediaSelectedEvent.Counter.VideosSelected : MediaSelectedEvent.Counter.PhotosSelected, delta, type);
                    // When added is false, the count still moves by -1, and if the item was not
                    // selected before, the unable-to-add toast is also shown.
                    if (!wasSelected && !added)
                        Toasts.forResource(R.string.fg_string_unable_to_add_moment).show();
                } catch (IOException e) {
                    Dialogs.createMessageDialogByResId(activity, R.string.fg_string_an_unexpected_error).show();

                    e.printStackTrace();
                }

                int pos = momentViewHolder.getAdapterPosition();
                // The thumbnail URI goes in as a payload. With no payload-aware override the row
                // is fully rebound, and the cached thumbUri keeps the image from reloading.
                notifyItemChanged(pos, item.mediaItem.getThumbUri());

                // refresh the section headers above this item
                for (int i = pos - 1; i >= 0; i--) {
                    if (items.get(i).isSectionHeader())
                        notifyItemChanged(i);
                }

                // Only a video tapped while unselected reaches the transcoding dialog. Its clips
                // were set above and are added with the moment once transcoding succeeds.
                if (selected) {
                    final VideoMomentHelper helper = new VideoMomentHelper(activity, melribex, album, this::onVideoDeselected);

                    TranscodeMediaItemDialog dialog = new TranscodeMediaItemDialog(activity, mediaItem);
                    dialog.transcodedListener = (file) -> {
                        try {
                            // On success the moment is added with its clips, and its source
                            // becomes the transcoded file. Metadata is reloaded and the melribex
                            // saved as current.
                            CreationFlipagrams.addMoment(melribex, mediaItem, mediaItem.getClips());
                            itemToggledListener.onItemsChanged();
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                            return;
                        }
                        int index = CreationFlipagrams.indexOfMoment(melribex, mediaItem);
                        CreationMoment moment = melribex.getMoment(index);
                        moment.getMediaItem().setSourceUri(Uri.fromFile(file));
                        // Failures while loading metadata or saving are only logged, and the clip
                        // picker still opens when its test is on.
                        try {
                            CreationMoments.loadMediaMetadata(moment);
                            activity.creationApi.saveAsCurrent(melribex);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                        if (ABTest.isShowClipPicker()) {
                            helper.openClipPicker(moment.getMediaItem(), index);
                        }
                    };

                    dialog.transcoderFailedListener = (item1) -> {
                        CreationFlipagrams.removeMoment(melribex, item1);
                        itemToggledListener.onItemsChanged();
                        Toasts.forResource(R.string.fg_string_non_supported_mime_type_message).show();
                    };
                    dialog.show();
                }
            });

            momentViewHolder.scissors.setOnClickListener(l -> {
                int index = CreationFlipagrams.indexOfMoment(melribex, item.mediaItem);
                // -1 means the item is not in the melribex, so nothing opens.
                if (index != -1) {
                    new VideoMomentHelper(activity, melribex, album, this::onVideoDeselected).editMoment(item.mediaItem, index);
                }
            });

            // The selection overlay is recomputed from the current melribex on every bind.
            boolean selected = false;
            if (CreationFlipagrams.hasMoment(melribex, item.mediaItem)) {
                momentViewHolder.selected.setVisibility(View.VISIBLE);
                momentViewHolder.blackOverlay.setVisibility(View.VISIBLE);
                selected = true;
            } else {
                momentViewHolder.selected.setVisibility(View.INVISIBLE);
                momentViewHolder.blackOverlay.setVisibility(View.INVISIBLE);
            }
            if (item.mediaItem.isVideo()) {
                // Seconds are truncated before formatting, so 65900 ms is shown as 65 seconds.
                int duration = (int) (item.mediaItem.getDurationMillis() / 1000);
                momentViewHolder.duration.setText(DisplayHelper.formatDuration(duration));
                momentViewHolder.videoInfo.setVisibility(View.VISIBLE);
                // An unselected video keeps its scissors INVISIBLE rather than GONE, so the icon
                // keeps its space in the layout.
                momentViewHolder.scissors.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Called after a selected video is removed through VideoMomentHelper. It counts one video
     * deselected and takes the melribex the relay emits. Then every row rebinds.
     */
    final void onVideoDeselected() {
        // Uses the same album-to-source mapping as the tap handler.
        MediaSelectedEvent.MediaSource type = MediaSelectedEvent.MediaSource.Album;
        if (album instanceof FacebookAlbum) {
            type = MediaSelectedEvent.MediaSource.Facebook;
        } else if (album instanceof FacebookVideosRootAlbum) {
            type = MediaSelectedEvent.MediaSource.FacebookVideo;
        } else if (album instanceof GooglePhotosAlbum) {
            type = MediaSelectedEvent.MediaSource.GooglePhotos;
        } else if (album instanceof LocalAlbum) {
            type = MediaSelectedEvent.MediaSource.Album;
        }

        MediaSelectedEvent.getInstance().addCount(MediaSelectedEvent.Counter.VideosSelected, -1, type);

        // take(1) ends the subscription after the first melribex the relay emits.
        CreationApi.getInstance().currentMelribexRelay.lift(OperatorAsObservable.instance()).take(1).subscribe(cf -> {
            this.melribex = cf;
        });
        // The listener may be null; it is told only when one was given.
        if (itemToggledListener != null) {
            itemToggledListener.onItemsChanged();
        }
        // Every row rebinds, so selection overlays, scissors and header colours all reflect the
        // removal.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Checks run in the order section header, draft, featured header, so an item flagged as
        // more than one kind takes the first match; anything else is a moment, 0.
        return (items.get(position).isSectionHeader()
                ? 2
                : (items.get(position).isDraft()
                ? 1
                : (items.get(position).isFeaturedHeader()
                ? 3
                : 0)));
    }

    @Override
    public final Album getAlbum() {
        return album;
    }

    @Override
    public final Observable<Void> getConfirmClicks() {
        return refreshRelay;
    }

    static class DraftViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.draft_cover_image)
        ImageView coverImage;

        @Bind(R.id.shade)
        View shade;

        public DraftViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills coverImage and shade from the inflated layout before
            // onBindViewHolder uses them.
            ButterKnife.bind(this, itemView);
        }
    }

    static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.title)
        TextView title;

        @Bind(R.id.manage)
        TextView manage;

        /**
         * The header spans every column of the staggered grid. The cast needs the view inflated
         * into a RecyclerView that uses a StaggeredGridLayoutManager, as onCreateViewHolder does.
         */
        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    static class FeaturedHeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.featured_no_thanks)
        View noThanksButton;
        @Bind(R.id.featured_yes)
        View yesButton;

        /**
         * Spans the full grid width, like the section header, with the same need for staggered
         * grid layout params.
         */
        public FeaturedHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    static class MomentViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.add_moments_item_asset)
        AssetView asset;
        @Bind(R.id.add_moments_item_image)
        ImageView image;
        @Bind(R.id.add_moments_item_scissors)
        ImageView scissors;
        @Bind(R.id.add_moments_item_selected)
        ImageView selected;
        @Bind(R.id.add_moments_item_video_info)
        View videoInfo;
        @Bind(R.id.add_moments_item_black_overlay)
        View blackOverlay;
        @Bind(R.id.add_moments_item_video_duration)
        TextView duration;
        /**
         * The URI last loaded into image, compared on each bind to decide whether the thumbnail
         * must be reloaded.
         */
        Uri thumbUri;

        public MomentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
