/*
 * Feeds a grid RecyclerView for picking media into the current creation. A flat items list holds
 * an optional featured-message banner, upload-failure and draft sections with their headers, an
 * album title header and the album's media cells. setMelribexLists stores the draft and failure
 * lists, and setAlbumMediaSelection then rebuilds items from them plus the album media, so the
 * order of those calls decides whether the sections appear. Binding reads the shared melribex
 * field to mark selected cells and dim headers, and taps add or remove media, edit or discard
 * drafts, and report through ItemToggledListener, melribexSubject and reloadRelay.
 */
package com.dalviza.melribex.creation.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.AbstractCreationActivity;
import com.dalviza.melribex.creation.AddMomentsActivity;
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
import com.dalviza.melribex.view.BottomSheetDialogs;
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

public class AddMomentsGridAdapterImpl extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AddMomentsGridAdapter {
    private static final String TAG = "FG/AddMomentsGridAdapterImpl";
    private static final DateTimeFormatter dateFormat = DateTimeFormat.forPattern("MMM d");

    /**
     * Called when a tap changes the melribex's moments: a photo add, a transcode result, or
     * refreshAfterDeselect.
     */
    public interface ItemToggledListener {
        void onItemsChanged();
    }

    /**
     * Backing rows in display order; the span lookup, every bind and the click handlers index into
     * it, so each change must be followed by the matching notify call.
     */
    final List<AddMomentsGridItem> items = new ArrayList<>();
    final AbstractCreationActivity activity;
    /**
     * Album whose media fill the grid; replaced on each rebuild and read at tap time to choose the
     * metrics source.
     */
    Album album;
    /**
     * Creation being built; may be null, and is read at bind and tap time to decide selection
     * marks, header dimming and whether the draft menu opens.
     */
    CreationMelribex melribex;
    /**
     * first holds drafts and second holds upload failures, judging by the section titles each
     * receives; the discard handler removes entries from these lists directly.
     */
    Pair<List<CreationMelribex>, List<CreationMelribex>> melribexSections;
    /**
     * True while either list has entries; the discard handler uses it to decide whether the album
     * title header must be removed as well.
     */
    boolean hasMelribexSections = false;
    private final GridLayoutManager layoutManager;
    final ItemToggledListener itemToggledListener;
    /**
     * Emits a draft chosen for editing whose createFrom is 1; exposed through
     * getMelribexSelections.
     */
    PublishSubject<CreationMelribex> melribexSubject = PublishSubject.create();
    /**
     * Fires when the Drafts header's manage button is tapped; exposed through getConfirmClicks.
     */
    PublishRelay<Void> reloadRelay = PublishRelay.create();

    public AddMomentsGridAdapterImpl(final AbstractCreationActivity activity, CreationMelribex melribex, final GridLayoutManager layoutManager, ItemToggledListener itemToggledListener) {
        Log.debug(TAG, String.format("ctor, melribex is null: %b", melribex == null));
        this.activity = activity;
        this.melribex = melribex;
        this.layoutManager = layoutManager;
        this.itemToggledListener = itemToggledListener;



        // The lookup reads items at layout time, so it is correct only while items and the adapter
        // stay in step. With span count 3, for example, a header takes 3 cells and each draft or
        // media cell takes 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).isSectionHeader() || items.get(position).isFeaturedHeader() ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Passing false swaps the melribex without redrawing; rows keep the old selection state until
     * they are next bound.
     */
    @Override public void setMelribexSelected(CreationMelribex melribex, boolean notifyDataSetChanged) {
        Log.debug(TAG, String.format("setMelribex is null:%b", melribex == null));
        this.melribex = melribex;
        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    @Override public void setAlbum(Album album) {
        // Only a LocalAlbum is accepted; any other Album fails the cast. Copying the moments keeps
        // the in-place sort from reordering the album's own list.
        setAlbumMedia(album, new ArrayList<>(((LocalAlbum) album).getMoments()));
    }

    @Override public void setAlbumMedia(Album album, List<MediaItem> moments) {
        setAlbumMediaSelection(album, moments, true);
    }

    /**
     * Rebuilds items from scratch in this order: featured banner, upload failures, drafts, album
     * title header, then media. showHeader only decides whether the grid scrolls to the top, and
     * the moments list is sorted in place, so callers see it reordered.
     */
    @Override public void setAlbumMediaSelection(Album album, List<MediaItem> moments, boolean showHeader) {
        Log.debug(TAG, String.format("setData: %s", album.getClass().getSimpleName()));

        items.clear();

        boolean havePopulatedSectionHeaderForDrafts = false;

        // The banner goes first, and only while the AB flag is on and the Featured preference has
        // not yet recorded a reply.
        if(ABTest.isShowLibraryFeaturedMessaging()){
            boolean hasSeenFeaturedMessaging = MelribexApplication.getAppContext().getSharedPreferences("Featured", Context.MODE_PRIVATE).getBoolean("HasSeenFeatured", false);
            if (!hasSeenFeaturedMessaging){
                items.add(AddMomentsGridItem.newFeaturedHeader());
            }
        }

        // melribexSections holds the value last passed to setMelribexLists, so cleared lists
        // are not shown again.
        if (melribexSections != null) {
            if (melribexSections.second != null && melribexSections.second.size() != 0) {
                havePopulatedSectionHeaderForDrafts = true;
                for(CreationMelribex melribex1: melribexSections.second){
                    // Failures that are still uploading get no cell, but they still count toward
                    // the header's index and still turn on the album title header.
                    if(!melribex1.isUploading()){
                        items.add(AddMomentsGridItem.newDraft(melribex1));
                    }
                }
                // The failure header goes in front of the failure cells, or after the banner when
                // the banner is present.
                int index = 0;

                if(ABTest.isShowLibraryFeaturedMessaging()){
                    boolean hasSeenFeaturedMessaging = MelribexApplication.getAppContext().getSharedPreferences("Featured", Context.MODE_PRIVATE).getBoolean("HasSeenFeatured", false);
                    if (!hasSeenFeaturedMessaging){
                        index = 1;
                    }
                }

                // The header is added only when at least one failure cell was added. With the
                // banner at 0 and two failure cells, items has size 3 > 1, so the header lands at
                // 1 and the cells shift to 2 and 3.
                if(items.size() > index) {
                    final SectionData headerData = new SectionData();
                    headerData.title = activity.getResources().getString(R.string.fg_string_upload_failures);
                    // index holds the full failure list size, uploading entries included; subtitle
                    // tags the kind of section.
                    headerData.index = melribexSections.second.size();
                    headerData.subtitle = "UPLOAD_FAILED";
                    items.add(index, AddMomentsGridItem.newSectionHeader(headerData));
                }
            }

            if (melribexSections.first != null && melribexSections.first.size() != 0) {
                havePopulatedSectionHeaderForDrafts = true;
                final SectionData headerData = new SectionData();
                headerData.title = activity.getResources().getString(R.string.fg_string_drafts);
                headerData.index = melribexSections.first.size();
                headerData.subtitle = "DRAFTS";
                items.add(AddMomentsGridItem.newSectionHeader(headerData));

                // Unlike failures, every draft gets a cell, whatever its upload state.
                for (CreationMelribex melribex1 : melribexSections.first) {
                    items.add(AddMomentsGridItem.newDraft(melribex1));
                }

            }

            notifyDataSetChanged();
        }

        this.album = album;

        // The album title header appears only when a failure or draft list was non-empty, and it
        // separates those sections from the media; it carries no index or subtitle.
        if (havePopulatedSectionHeaderForDrafts) {
            final SectionData headerData = new SectionData();
            headerData.title = album.getTitle();
            items.add(AddMomentsGridItem.newSectionHeader(headerData));
        }

        // Newest first by date taken.
        Collections.sort(moments, dateTakenComparator);

        for (MediaItem moment : moments) {
            // Videos shorter than one second are skipped
            if(moment.isVideo() && moment.getDurationMillis() < 1000) continue;

            items.add(AddMomentsGridItem.newMoment(moment));
        }

        notifyDataSetChanged();
        if (showHeader) {
            layoutManager.scrollToPosition(0);
        }
    }
    /**
     * Only stores the lists, which show up on the next setAlbumMediaSelection. hasMelribexSections
     * stays false for null or when both lists are empty.
     */
    @Override public void setMelribexLists(Pair<List<CreationMelribex>, List<CreationMelribex>> flipagrams) {
        melribexSections = flipagrams;
        if (flipagrams == null || (flipagrams.first.size() == 0 && flipagrams.second.size() == 0)) {
            hasMelribexSections = false;
        } else {
            hasMelribexSections = true;
        }
    }


    @Override public Observable<CreationMelribex> getMelribexSelections() {
        return melribexSubject;
    }

    /**
     * Keeps the current failure list; melribexSections must already be set, or this throws
     * NullPointerException.
     */
    @Override public void setFlipagrams(List<CreationMelribex> drafts) {
        melribexSections = new Pair<>(drafts, melribexSections.second);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder;
        View view;

        if (viewType == 2) {
            view = inflater.inflate(R.layout.creation_add_moments_title_header_v2, viewGroup, false);
            viewHolder = new SectionHeaderViewHolder(view);
        } else if (viewType == 1) {
            view = inflater.inflate(R.layout.creation_drafts_item_v2, viewGroup, false);
            viewHolder = new DraftViewHolder(view);
        } else if(viewType == 3){
            view = inflater.inflate(R.layout.view_featured_header, viewGroup, false);
            viewHolder = new FeaturedHeaderViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.creation_add_moments_item, viewGroup, false);
            viewHolder = new MomentViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Media grid cell; lastThumbUri remembers which thumbnail the image is showing, so a rebind
     * can skip reloading it.
     */
    static class MomentViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.add_moments_item_image) ImageView image;
        @Bind(R.id.add_moments_item_scissors) ImageView scissors;
        @Bind(R.id.add_moments_item_selected) ImageView selected;
        @Bind(R.id.add_moments_item_video_info) View videoInfo;
        @Bind(R.id.add_moments_item_black_overlay) View blackOverlay;
        @Bind(R.id.add_moments_item_video_duration) TextView duration;

        Uri lastThumbUri;

        public MomentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title) TextView title;
        @Bind(R.id.manage) TextView manageButton;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class DraftViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.draft_cover_image) ImageView coverImage;
        @Bind(R.id.shade) View shade;

        public DraftViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Featured-message banner with opt-out and opt-in buttons, whose clicks are subscribed in
     * onBindViewHolder.
     */
    static class FeaturedHeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.featured_no_thanks) View noThanksButton;
        @Bind(R.id.featured_yes) View yesButton;

        public FeaturedHeaderViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Dispatches on view type; each branch sets its click listeners again, because holders are
     * recycled across positions.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final AddMomentsGridItem item = items.get(i);

        if (getItemViewType(i) == 2) {
            final SectionHeaderViewHolder headerViewHolder = (SectionHeaderViewHolder) viewHolder;
            headerViewHolder.title.setText(item.sectionData.title);
            // The header is drawn in the dimmed color while the current melribex has moments; a
            // null melribex counts as having none.
            headerViewHolder.title.setTextColor(ContextCompat.getColor(activity,
                       Optional.ofNullable(melribex).map(CreationMelribex::hasMoments).orElse(false) ? R.color.fg_color_dark_text_20 : R.color.fg_color_dark_text));

            // Only the Drafts header shows the manage button, matched by its title text; tapping
            // it pushes onto reloadRelay.
            ViewUtil.setVisible(headerViewHolder.manageButton, item.sectionData.title.equals(activity.getResources().getString(R.string.fg_string_drafts)));
            headerViewHolder.manageButton.setOnClickListener(v -> reloadRelay.call(null));

        } else if (getItemViewType(i) == 1) {
            final DraftViewHolder draftViewHolder = (DraftViewHolder) viewHolder;
            // The cover is the first moment's thumbnail, so each draft must hold at least one
            // moment.
            final Uri uri = item.melribex.getMoment(0).getMediaItem().getThumbUri();

            // Clearing first keeps a recycled holder from showing the previous draft's cover while
            // Glide loads.
            draftViewHolder.coverImage.setImageDrawable(null);

            // Glide loads the thumbnail asynchronously, whether it is a photo or a video; a null uri
            // or a file that cannot be decoded gets the broken-image drawable.
            GlideApp.with(activity).load(uri).withErrorId(R.drawable.fg_image_broken).applyOptions(new GlideOptions().withPresetOption()).into(draftViewHolder.coverImage);
           
            // item and i are captured at bind time, so the retry and edit handlers see the row as
            // it was when it was bound.
            draftViewHolder.itemView.setOnClickListener(v -> {
                final CreationMelribex item1 = item.melribex;
                BottomSheetDialogs.Builder dialog = new BottomSheetDialogs.Builder(this.activity);
                // The draft menu opens only while the current melribex has no moments; otherwise
                // the tap does nothing.
                if(!Optional.ofNullable(melribex).map(CreationMelribex::hasMoments).orElse(false)){
                    // Retry is offered only for failed or still-uploading creations; edit and
                    // discard are offered for every draft.
                    if(item1.isUploadFailed() || item1.isUploading()){
                        dialog.addItem(R.string.fg_string_retry, view -> {
                            // Retry sends metrics, deletes the creation's local files, makes it
                            // current and opens the cover image screen, passing on whether this
                            // activity came from a chatroom. The reported number is the bind
                            // position minus one, e.g. the first failure under a header at 0 sits
                            // at 1 and reports 0.
                            int melribexNumber;
                            if(item1.isUploadFailed() || item1.isUploading() ){
                                melribexNumber = i - 1;
                            } else {
                                melribexNumber = i - (melribexSections.second.size() == 0 ? 2 : melribexSections.second.size() + 3);
                            }
                            new UploadFailedRetryEvent(item1).send();
                            new RetryUploadEvent().withMelribexNumber(melribexNumber).send();
                            CreationFlipagrams.deleteLocalFiles(item1.getId());
                            CreationApi.getInstance().setCurrentMelribex(item1.getId());
                            FinishMelribexCoverImageActivity.start(activity, activity.getIntent().getBooleanExtra(ActivityConstants.EXTRA_FROM_CHATROOM, false));

                        });
                    }
                    // Edit reports the draft's zero-based place within its section, clears both
                    // upload flags, and saves the creation and makes it current before reopening
                    // it.
                    dialog.addItem(R.string.fg_string_edit, (view) -> {
                        String drafts = "Upload Fail";
                        int melribexNumber;
                        if(item1.isUploadFailed() || item1.isUploading()){
                            melribexNumber = i - 1;
                        } else {
                            // Drafts sit after the failure block. With no failures the Drafts
                            // header is at 0, so 1 is subtracted; with N failures the failure
                            // header, N cells and the Drafts header come first, so N + 2 is
                            // subtracted. Two failures and the first draft at 4 give 4 - 4 = 0.
                            melribexNumber = i - (melribexSections.second.size() == 0 ? 1 : melribexSections.second.size() + 2);
                            drafts = "Draft";
                        }
                        new EditDraftEvent().addDraft(melribexNumber,drafts).send();
                        item1.setUploading(false);
                        item1.setUploadFailed(false);

                        CreationApi.getInstance().saveMelribex(item1);
                        CreationApi.getInstance().setCurrentMelribex(item1.getId());

                        // createFrom 1 is handed to melribexSubject and stays on this screen; any
                        // other value finishes this activity and opens the preview. The
                        // previously_by preference records which path was taken.
                        if (item1.getCreateFrom() == 1) {
                            SharedPreferences prefs = MelribexApplication.getAppContext().getSharedPreferences("previous_creation_type", Context.MODE_PRIVATE);
                            prefs.edit().putInt("previously_by", 1).apply();

                            melribexSubject.onNext(item1);
                        } else {
                            activity.finish();
                            SharedPreferences prefs = MelribexApplication.getAppContext().getSharedPreferences("previous_creation_type", Context.MODE_PRIVATE);
                            prefs.edit().putInt("previously_by", 0).apply();
                            PreviewActivity.startPreview(activity, item1);
                        }
                    });
                    // Discard removes the creation through CreationApi, drops it from its section
                    // list, and then takes its cell, plus any header left with no cells, out of
                    // items.
                    dialog.addItem(R.string.fg_string_discard, view -> {
                        new UploadFailedRemovedEvent(item1).send();
                        Crashlytics.log("AddMomentsGridAdapterImpl onDraftItemClicked");
                        CreationApi.getInstance().removeMelribex(item1.getId());

                        // Unlike retry and edit, this looks up the row's current position instead
                        // of the one captured at bind time.
                        final int position = items.indexOf(item);
                        boolean sectionRemoved = true;
                        int draftNumber;
                        String sectionType = "Draft";

                        // Failed or started uploads that are not uploading count as failures;
                        // everything else is treated as a draft.
                        if((item1.isUploadFailed() || item1.getStartUpload()) && !item1.isUploading()){
                            melribexSections.second.remove(item1);
                            if(melribexSections.second.size() != 0){
                                sectionRemoved = false;
                            }
                            draftNumber = position - 1;
                            sectionType = "Upload Fail";
                        } else {
                            // The same offset rule as in edit; the failure list is not changed in
                            // this branch, so N is the same value.
                            draftNumber = position - (melribexSections.second.size() == 0 ? 1 : melribexSections.second.size() + 2);
                            melribexSections.first.remove(item1);
                            if(melribexSections.first.size() != 0){
                                sectionRemoved = false;
                            }
                        }

                        new DiscardDraftEvent().addDraft(draftNumber,sectionType).send();
                        // Once both lists are empty no section remains, which decides how many
                        // rows are removed below.
                        if(melribexSections.first.size() == 0 && melribexSections.second.size() == 0){
                            hasMelribexSections = false;
                        }
                        // An emptied section also loses its header at position - 1, which assumes
                        // the removed cell sat directly under it. Removing the highest index first
                        // keeps the lower indexes valid.
                        if(sectionRemoved) {
                            if (hasMelribexSections) {
                                items.remove(position);
                                items.remove(position - 1);
                                notifyItemRangeRemoved(position -1,2);
                            } else {
                                // With no section left the album title header at position + 1 goes
                                // too. A lone draft at 1, its header at 0 and the album header at
                                // 2 are removed as 2, 1, 0, and rows 0 to 2 are notified.
                                items.remove(position + 1);
                                items.remove(position);
                                items.remove(position - 1);
                                notifyItemRangeRemoved(position -1,3);
                            }
                        } else {
                            items.remove(position);
                            notifyItemRemoved(position);
                        }
                    });

                    dialog.create().show();
                }
            });

            // The shade covers draft cells while the current melribex has moments, the same state
            // in which the draft menu stays closed.
            draftViewHolder.shade.setVisibility(Optional.ofNullable(melribex).map(CreationMelribex::hasMoments).orElse(false) ? View.VISIBLE : View.GONE);
        } else if(getItemViewType(i) == 3){
            final FeaturedHeaderViewHolder headerViewHolder = (FeaturedHeaderViewHolder) viewHolder;
            // Clicks are throttled to one per 250 ms and unsubscribed when the activity is
            // destroyed. Both buttons store HasSeenFeatured so later rebuilds skip the banner,
            // then remove row 0, where setAlbumMediaSelection places it.
            RxView.clicks(headerViewHolder.noThanksButton).throttleFirst(250, TimeUnit.MILLISECONDS)
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aVoid -> {
                        GetFeaturedMessageReadEvent featuredMessageReadEvent = new GetFeaturedMessageReadEvent();
                        featuredMessageReadEvent.location = "Library";
                        featuredMessageReadEvent.optIn = "No";
                        featuredMessageReadEvent.send();
                        SharedPreferences settings = MelribexApplication.getAppContext().getSharedPreferences("Featured", Context.MODE_PRIVATE);
                        settings.edit().putBoolean("HasSeenFeatured", true).apply();
                        items.remove(0);
                        notifyItemRemoved(0);
                    });
            // The yes button also opens the featured steps dialog before the banner is removed.
            RxView.clicks(headerViewHolder.yesButton).throttleFirst(250, TimeUnit.MILLISECONDS)
                    .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aVoid -> {
                        GetFeaturedMessageReadEvent getFeaturedMessageReadEvent = new GetFeaturedMessageReadEvent();
                        getFeaturedMessageReadEvent.location = "Library";
                        getFeaturedMessageReadEvent.optIn = "Yes";
                        getFeaturedMessageReadEvent.send();
                        SharedPreferences settings = MelribexApplication.getAppContext().getSharedPreferences("Featured", Context.MODE_PRIVATE);
                        settings.edit().putBoolean("HasSeenFeatured", true).apply();
                        FeaturedStepsDialogFragment.create().show(activity.getSupportFragmentManager(), TAG);
                        items.remove(0);
                        notifyItemRemoved(0);
                    });
        } else {
            final MomentViewHolder momentViewHolder = (MomentViewHolder) viewHolder;
            // A null melribex is only reported here; the rest of the bind goes on with it.
            if(melribex == null){
                MetricsClient.logException(new IllegalStateException("CreationMelribex can not be null"));
            }

            // The thumbnail reloads only when its uri differs from the one last loaded into this
            // holder, so rebinding the same cell after a tap does not blank and reload the image.
            final Uri thumbUri = item.mediaItem.getThumbUri();
            if (!Uris.isSameUri(thumbUri, momentViewHolder.lastThumbUri)) {
                momentViewHolder.lastThumbUri = thumbUri;
                momentViewHolder.image.setImageDrawable(null);
                GlideApp.with(activity).load(item.mediaItem.getThumbUri()).withErrorId(R.drawable.fg_image_broken).applyOptions(new GlideOptions().withPresetOption()).into(momentViewHolder.image);
            }

            // Video-only views are hidden first because holders are recycled; the video branch at
            // the end shows them again.
            momentViewHolder.videoInfo.setVisibility(View.GONE);
            momentViewHolder.scissors.setVisibility(View.GONE);

            // A tap sets createFrom to 0 on the melribex, handles photos and videos differently,
            // records a selection metric, and then refreshes the cell and the headers above it.
            momentViewHolder.image.setOnClickListener(v -> {
                final MediaItem mediaItem = item.mediaItem;
                final Album album = this.album;

                boolean needsTranscoding = false;
                try {
                    Optional.ofNullable(melribex).ifPresent((melribex) -> {
                        melribex.setCreateFrom(0);
                    });

                    // hasMoment is read before any change, so the toast below fires only when
                    // adding something not already present fails.
                    final boolean hasMoment = CreationFlipagrams.hasMoment(melribex, mediaItem);
                    boolean success = false;
                    // Photos go through addMoment at once, and success drives the metric: +1 when
                    // true, -1 when false.
                    if(mediaItem.isPhoto()){
                        success = CreationFlipagrams.addMoment(melribex, mediaItem);
                        itemToggledListener.onItemsChanged();
                    } else {
                        // A video already in the melribex opens the helper's options instead;
                        // returning here skips the metric, the refresh and transcoding.
                        if (hasMoment) {
                            final int index = CreationFlipagrams.indexOfMoment(melribex, mediaItem);
                            final VideoMomentHelper videoMomentHelper = new VideoMomentHelper(activity, melribex, album, () -> {this.refreshAfterDeselect();});
                            videoMomentHelper.showOptions(mediaItem, index);
                            return;
                        } else {
                            //This is a video moment that hasn't been added to the melribex
                            final List<VideoSegment> clips = new ArrayList<>();
                            // The clip spans the whole video in whole seconds; the int cast
                            // applies before the division, so 7500 ms gives 7.
                            clips.add(new VideoSegment(0, (int) mediaItem.getDurationMillis() / 1000));

                            mediaItem.setClips(VideoSegments.toClips(clips));
                            // The video is not added yet, only once transcoding succeeds below,
                            // while success counts the selection now.
                            needsTranscoding = true;

                            success = true;
                        }
                    }
                    // The album type picks the metric source; a type that matches none keeps
                    // Album.
                    MediaSelectedEvent.MediaSource mediaSource = MediaSelectedEvent.MediaSource.Album;
                    if(album instanceof FacebookAlbum){
                        mediaSource = MediaSelectedEvent.MediaSource.Facebook;
                    } else if(album instanceof FacebookVideosRootAlbum){
                        mediaSource = MediaSelectedEvent.MediaSource.FacebookVideo;
                    } else if(album instanceof GooglePhotosAlbum){
                        mediaSource =  MediaSelectedEvent.MediaSource.GooglePhotos;
                    } else if(album instanceof LocalAlbum){
                        mediaSource = MediaSelectedEvent.MediaSource.Album;
                    }

                    MediaSelectedEvent.getInstance().addCount(mediaItem.isVideo() ? MediaSelectedEvent.Counter.VideosSelected : MediaSelectedEvent.Counter.PhotosSelected,success ? 1:-1, mediaSource);

                    if(!hasMoment && !success){
                        Toasts.forResource(R.string.fg_string_unable_to_add_moment).show();
                    }


                } catch (IOException e) {
                    Dialogs.createMessageDialogByResId(activity, R.string.fg_string_an_unexpected_error).show();
                    e.printStackTrace();
                }

                final int position = momentViewHolder.getAdapterPosition();
                // The uri payload still leads to the two-argument onBindViewHolder, since no
                // payload overload is defined; the lastThumbUri check keeps the image from
                // reloading.
                notifyItemChanged(position, mediaItem.getThumbUri());

                // Every section header above the cell is rebound, so its title color follows
                // whether the melribex now has moments.
                for(int k = position - 1; k >= 0; k--) {
                    if(items.get(k).isSectionHeader()) {
                        notifyItemChanged(k);
                    }
                }

                if (needsTranscoding) {
                    // The helper is built here so the success listener can open the clip picker
                    // for the new moment.
                    final VideoMomentHelper videoMomentHelper = new VideoMomentHelper(activity, melribex, album, () -> { this.refreshAfterDeselect();});
                    final TranscodeMediaItemDialog transcodeMediaItemDialog = new TranscodeMediaItemDialog(activity, mediaItem);

                    // The moment is added only once transcoding succeeds. Its source is switched
                    // to the transcoded file before the metadata is loaded and the melribex is
                    // saved. The cast requires the host to be an AddMomentsActivity.
                    transcodeMediaItemDialog.transcodedListener = (file) -> {
                        try {
                            CreationFlipagrams.addMoment(melribex, mediaItem, mediaItem.getClips());
                            itemToggledListener.onItemsChanged();
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                            return;
                        }

                        // The index is looked up after the add, since the moment's place is known
                        // only then.
                        final int index = CreationFlipagrams.indexOfMoment(melribex, mediaItem);
                        final CreationMoment moment = melribex.getMoment(index);

                        moment.getMediaItem().setSourceUri(Uri.fromFile(file));

                        try {
                            CreationMoments.loadMediaMetadata(moment);
                            ((AddMomentsActivity)activity).creationApi.saveAsCurrent(melribex);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                        // The clip picker opens only while its AB flag is on.
                        if (ABTest.isShowClipPicker()){
                            videoMomentHelper.openClipPicker(moment.getMediaItem(), index);
                        }

                    };

                    // A failed transcode removes the moment and tells the user the file type is
                    // not supported.
                    transcodeMediaItemDialog.transcoderFailedListener = (mediaItem1) -> {
                        CreationFlipagrams.removeMoment(melribex, mediaItem1);
                        itemToggledListener.onItemsChanged();
                        Toasts.forResource(R.string.fg_string_non_supported_mime_type_message).show();
                    };

                    transcodeMediaItemDialog.show();
                }

            });

            // Scissors edit the clip of a video already in the melribex; the button shows only for
            // selected videos.
            momentViewHolder.scissors.setOnClickListener(v -> {
                final int position = CreationFlipagrams.indexOfMoment(melribex, item.mediaItem);
                // -1 means the item is not in the melribex.
                if (position == -1) {
                    return;
                }

                final VideoMomentHelper videoMomentHelper = new VideoMomentHelper(activity, melribex, album, () -> {this.refreshAfterDeselect();});
                videoMomentHelper.editMoment(item.mediaItem, position);
            });


            // Selected cells show the check and the overlay; INVISIBLE rather than GONE keeps the
            // cell layout unchanged when a cell is deselected.
            boolean isMomentInMelribex = CreationFlipagrams.hasMoment(melribex, item.mediaItem);
            if (isMomentInMelribex) {
                momentViewHolder.selected.setVisibility(View.VISIBLE);
                momentViewHolder.blackOverlay.setVisibility(View.VISIBLE);
            } else {
                momentViewHolder.selected.setVisibility(View.INVISIBLE);
                momentViewHolder.blackOverlay.setVisibility(View.INVISIBLE);
            }

            if (item.mediaItem.isVideo()) {
                // Duration is shown in whole seconds, truncated, e.g. 65400 ms gives 65 before
                // formatting.
                final int durationSeconds = (int)(item.mediaItem.getDurationMillis() / 1000);

                momentViewHolder.duration.setText(DisplayHelper.formatDuration(durationSeconds));
                momentViewHolder.videoInfo.setVisibility(View.VISIBLE);
                // Scissors show only for videos already in the melribex.
                momentViewHolder.scissors.setVisibility(isMomentInMelribex ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Counts one video deselection and reads the current melribex again from
     * currentMelribexRelay; each call subscribes again.
     */
    final void refreshAfterDeselect(){
        // The same source mapping as the tap handler; the deselected video is counted as -1
        // videos.
        MediaSelectedEvent.MediaSource mediaSource = MediaSelectedEvent.MediaSource.Album;
        if(album instanceof FacebookAlbum){
            mediaSource = MediaSelectedEvent.MediaSource.Facebook;
        } else if(album instanceof FacebookVideosRootAlbum){
            mediaSource = MediaSelectedEvent.MediaSource.FacebookVideo;
        } else if(album instanceof GooglePhotosAlbum){
            mediaSource =  MediaSelectedEvent.MediaSource.GooglePhotos;
        } else if(album instanceof LocalAlbum){
            mediaSource = MediaSelectedEvent.MediaSource.Album;
        }

        MediaSelectedEvent.getInstance().addCount(MediaSelectedEvent.Counter.VideosSelected, -1, mediaSource);
        // melribex is assigned in the subscriber, so it changes only when the relay emits its one
        // value.
        CreationApi.getInstance().currentMelribexRelay.lift(OperatorAsObservable.instance()).take(1).subscribe(cf -> melribex = cf);

        if (itemToggledListener != null) {
            itemToggledListener.onItemsChanged();
        }

        // Rebinds every row so selection marks and header colors follow the melribex.
        notifyDataSetChanged();
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position){
       // Section header is checked before draft, and draft before featured banner; any other item
       // is a media cell, type 0.
       return items.get(position).isSectionHeader() ? 2 : items.get(position).isDraft() ? 1 : items.get(position).isFeaturedHeader() ? 3 : 0;
    }

    @Override public Album getAlbum() {
        return album;
    }

    @Override public Observable<Void> getConfirmClicks() {
       return reloadRelay;
    }

    /**
     * Compares rhs to lhs, so newer dates come first: dates 200 and 100 sort as 200, then 100.
     */
    private static final Comparator<MediaItem> dateTakenComparator = (lhs, rhs) -> new Long(rhs.getDateTaken()).compareTo(lhs.getDateTaken());
}
