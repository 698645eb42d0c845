/*
 * Backs the add-moments grid, listing upload-failure and draft sections first and then the album's
 * media newest first, with a full-width header for each day. populate rebuilds the shared items
 * list, and getItemViewType, the span lookup and every bind handler index into that list. The
 * current melribex gains or loses moments when a photo is tapped, a day's Select All is pressed or
 * a video finishes transcoding. Draft tiles open a bottom sheet to retry, edit or discard a draft.
 * melribexGroups must be set before populate for the sections to appear. The two MutableDateTime
 * fields are scratch values that populate, the bind code and isAllSelectedOn all overwrite.
 */
package com.dalviza.melribex.creation.adapters;

import android.app.Activity;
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
import com.dalviza.melribex.activity.share.FinishMelribexActivity;
import com.dalviza.melribex.activity.share.FinishMelribexCoverImageActivity;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.CreationMoments;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.AbstractCreationActivity;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.DisplayHelper;
import com.dalviza.melribex.creation.OrganizeMomentsActivity;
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
import com.dalviza.melribex.dialog.TranscodeMediaItemDialog;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.glide.GlideOptions;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.metrics.events.creation.DiscardDraftEvent;
import com.dalviza.melribex.metrics.events.creation.EditDraftEvent;
import com.dalviza.melribex.metrics.events.creation.MediaSelectedEvent;
import com.dalviza.melribex.metrics.events.creation.RetryUploadEvent;
import com.dalviza.melribex.metrics.events.creation.UploadFailedRemovedEvent;
import com.dalviza.melribex.metrics.events.creation.UploadFailedRetryEvent;
import com.dalviza.melribex.util.ABTest;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.Uris;
import com.dalviza.melribex.view.BottomSheetDialogs;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.internal.operators.OperatorAsObservable;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class AddMomentsGridAdapterV2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM d");
    /**
     * Sorts by dateTaken in descending order, so an item taken at 300 comes before one taken at
     * 100 and the newest media is listed first.
     */
    private static final Comparator<MediaItem> dateTakenComparator = (lhs, rhs) -> new Long(rhs.getDateTaken()).compareTo(Long.valueOf(lhs.getDateTaken()));
    final List<AddMomentsGridItem> items = new ArrayList<>();
    /**
     * Both MutableDateTime fields are reused instead of allocating per item. Each caller resets or
     * overwrites them, so no code may rely on their values between calls.
     */
    final MutableDateTime itemDateTime = new MutableDateTime((byte) 0);
    final MutableDateTime itemMillisCursor = new MutableDateTime((byte) 0);
    /**
     * Cleared by the Discard action once both draft groups are empty.
     */
    public boolean hasPendingFlipagrams = false;
    /**
     * Emits a draft chosen through Edit when its createFrom is 1, so a subscriber can keep the
     * user on this screen.
     */
    public PublishSubject<CreationMelribex> melribexSubject = PublishSubject.create();
    final Activity activity;
    /**
     * The melribex being built. Taps, Select All and transcoding add and remove its moments.
     * onMomentsChanged replaces it with the latest value from CreationApi.
     */
    CreationMelribex melribex;
    public Album album;
    private final GridLayoutManager layoutManager;
    final AddMomentsGridAdapterV2.ItemToggledListener toggleListener;
    /**
     * first holds drafts and second holds upload failures. populate reads both. The Discard action
     * removes entries from them in step with the rows, so both lists must be non-null when a draft
     * is tapped.
     */
    public Pair<List<CreationMelribex>, List<CreationMelribex>> melribexGroups;
    /**
     * Kept so onMomentsChanged can drop its previous subscription before starting a new one.
     */
    private Subscription currentMelribexSubscription;

    public AddMomentsGridAdapterV2(final Activity activity, final CreationMelribex melribex, final GridLayoutManager layoutManager, final AddMomentsGridAdapterV2.ItemToggledListener toggleListener) {
        Log.debug("FG/AddMomentsGridAdapter", String.format("ctor, melribex is null: %b", melribex == null));
        this.activity = activity;
        this.melribex = melribex;
        this.layoutManager = layoutManager;
        this.toggleListener = toggleListener;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(final int position) {
                // Date and section headers span the whole row, while moments and drafts take one
                // cell each. This relies on the items list matching what the adapter last
                // reported.
                return (items.get(position).isDateHeader() || items.get(position).isSectionHeader()) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * With update false the melribex is swapped without redrawing, so visible rows keep their old
     * state until the next bind.
     */
    public final void setMelribex(final CreationMelribex melribex, final boolean update) {
        Log.debug("FG/AddMomentsGridAdapter", String.format("setMelribex is null:%b", melribex == null));
        this.melribex = melribex;
        if (update) notifyDataSetChanged();
    }

    public final void populate(final Album album, final List<MediaItem> mediaItems, boolean scrollToTop) {
        Log.debug("FG/AddMomentsGridAdapter", String.format("setData: %s", album.getClass().getSimpleName()));
        items.clear();
        if (melribexGroups != null) {
            // Upload failures that are still uploading get no row, which is the same filter
            // countShownFailures applies for the Discard index math.
            if (melribexGroups.second != null && melribexGroups.second.size() != 0) {
                for (CreationMelribex err : melribexGroups.second) {
                    if (!err.isUploading()) {
                        items.add(AddMomentsGridItem.newDraft(err));
                    }
                }

                // The failure header is inserted at index 0 only after the rows are added, because
                // only then is it known whether any non-uploading failure remains. For example,
                // three failures with one still uploading give a header followed by two rows.
                if (items.size() > 0) {
                    SectionData errorSection = new SectionData();
                    errorSection.title = activity.getResources().getString(R.string.fg_string_upload_failures);
                    // index holds the full failure count, including uploading ones that have no
                    // row.
                    errorSection.index = melribexGroups.second.size();
                    errorSection.subtitle = "UPLOAD_FAILED";
                    items.add(0, AddMomentsGridItem.newSectionHeader(errorSection));
                }
            }

            if (melribexGroups.first != null && melribexGroups.first.size() != 0) {
                SectionData draftSection = new SectionData();
                draftSection.title = activity.getResources().getString(R.string.fg_string_drafts);
                draftSection.index = melribexGroups.first.size();
                draftSection.subtitle = "DRAFTS";
                items.add(AddMomentsGridItem.newSectionHeader(draftSection));
                for (CreationMelribex melribex : melribexGroups.first) {
                    items.add(AddMomentsGridItem.newDraft(melribex));
                }
            }

            notifyDataSetChanged();
        }

        this.album = album;
        // Sorts the caller's list in place.
        Collections.sort(mediaItems, dateTakenComparator);
        LocalDate previousDate = new LocalDate((byte) 0);
        for (MediaItem item : mediaItems) {
            // Photos are always kept. Videos shorter than 1000 ms get neither a cell nor a date
            // header.
            if (!item.isVideo() || item.getDurationMillis() >= 1000L) {
                itemDateTime.setMillis(item.getDateTaken());
                LocalDate itemDate = itemDateTime.toDateTime().toLocalDate();
                // A new header is added whenever an item's day differs from the last header's day.
                // Because of the sort, each day's items end up together under one header.
                if (Days.daysBetween(previousDate, itemDate).getDays() != 0) {
                    items.add(AddMomentsGridItem.newDateHeader(itemDate));
                    previousDate = itemDate;
                }
                // previousDate now equals this item's day, so each moment records the date of the
                // header above it.
                items.add(AddMomentsGridItem.newMoment(previousDate, item));
            }
        }

        notifyDataSetChanged();
        if (scrollToTop) {
            this.layoutManager.scrollToPosition(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup vg, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(vg.getContext());
        View view;
        // The view types come from getItemViewType: 0 is a date header, 3 a section header, 2 a
        // draft tile and anything else a moment cell.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.creation_add_moments_header, vg, false);
            return new AddMomentsGridAdapterV2.HeaderViewHolder(view);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.creation_add_moments_title_header_v2, vg, false);
            return new AddMomentsGridAdapterV2.SectionHeaderViewHolder(view);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.creation_drafts_item_v2, vg, false);
            return new AddMomentsGridAdapterV2.DraftViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.creation_add_moments_item, vg, false);
            return new AddMomentsGridAdapterV2.MomentViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int position) {
        final AddMomentsGridItem item = items.get(position);
        if (getItemViewType(position) == 0) {
            AddMomentsGridAdapterV2.HeaderViewHolder headerVh = (AddMomentsGridAdapterV2.HeaderViewHolder) vh;
            LocalDate now = new LocalDate();
            // Zero days back shows Today and one day back shows Yesterday. Older dates use the
            // month abbreviation and day pattern.
            if (Days.daysBetween(item.date, now).getDays() == 0) {
                headerVh.dateLabel.setText(headerVh.dateLabel.getContext().getString(R.string.fg_string_today));
            } else if (Days.daysBetween(item.date, now).getDays() == 1) {
                headerVh.dateLabel.setText(headerVh.dateLabel.getContext().getString(R.string.fg_string_yesterday));
            } else {
                headerVh.dateLabel.setText(dateFormatter.print(item.date));
            }
            LocalDate headerDate = item.date;
            boolean shouldShowSelectAll = false;
            // Select All is offered only for local albums, and only when the album has at least
            // one photo on this header's day. A day with only videos hides it.
            if (album instanceof LocalAlbum) {
                itemDateTime.setMillis(0L);
                itemMillisCursor.setMillis(0L);
                List<MediaItem> mediaItems = ((LocalAlbum) album).getMoments();
                for (int itemIdx = 0; itemIdx < mediaItems.size(); itemIdx++) {
                    MediaItem mediaItem = mediaItems.get(itemIdx);
                    itemDateTime.setMillis(mediaItem.getDateTaken());
                    itemMillisCursor.setMillis(itemDateTime.getMillis());
                    if (Days.daysBetween(headerDate, itemMillisCursor.toDateTime().toLocalDate()).getDays() == 0 && mediaItem.isPhoto()) {
                        shouldShowSelectAll = true;
                        break;
                    }
                }
            }

            if (!shouldShowSelectAll) {
                // 4 is View.INVISIBLE, so the button keeps its space in the header. 0 below is
                // View.VISIBLE.
                headerVh.selectAllButton.setVisibility(4);
            } else {
                headerVh.selectAllButton.setVisibility(0);
                // The label reads Deselect All when every photo of the day is already in the
                // melribex.
                if (isAllSelectedOn(item.date)) {
                    headerVh.selectAllButton.setText(R.string.fg_string_deselect_all);
                } else {
                    headerVh.selectAllButton.setText(R.string.fg_string_select_all);
                }
                headerVh.selectAllButton.setOnClickListener(view -> {
                    LocalDate ld = item.date;
                    itemDateTime.setMillis(0L);
                    itemMillisCursor.setMillis(0L);
                    boolean isAllSelected = isAllSelectedOn(ld);
                    // nextIdx walks the day's rows. updateCount starts at the header and grows by
                    // one for each placeholder, so it marks where the changed range begins.
                    int nextIdx = position + 1;
                    int updateCount = position;
                    // The Select All counter goes down by one on a deselect and up by one on a
                    // select.
                    MediaSelectedEvent.getInstance().incrementSelectAll(isAllSelected ? -1 : 1);
                    // Walk the items up to the next date header
                    while (nextIdx < getItemCount() && !items.get(nextIdx).isDateHeader()) {
                        if (items.get(nextIdx).isPlaceholder()) {
                            nextIdx += 1;
                            updateCount += 1;
                            continue;
                        }

                        MediaItem mediaItem = items.get(nextIdx).mediaItem;
                        // Deselect removes every moment in the span, videos included. Select adds
                        // only photos that are not yet present, so videos are never added by
                        // Select All.
                        if (isAllSelected) {
                            CreationFlipagrams.removeMoment(melribex, mediaItem);
                        } else if (!CreationFlipagrams.hasMoment(melribex, mediaItem)) {
                            try {
                                if (mediaItem.isPhoto()) {
                                    CreationMoment moment = CreationMoments.createMoment(mediaItem, melribex.getDimension());
                                    melribex.addMoment(moment);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // A failed add shows an error dialog, and the loop still moves on
                                // to the next item.
                                Dialogs.createMessageDialogByResId(activity, R.string.fg_string_an_unexpected_error).show();
                            }
                        }
                        nextIdx += 1;
                    }

                    // Example: a header at 10 with moments at 11 to 14 and the next header at 15
                    // gives a start of 11 and a count of 4. With a placeholder at 11, the start is
                    // 12 and the count is 3.
                    notifyItemRangeChanged(
                    // Skip the date header and leading placeholders
                            updateCount + 1,
                            // Content length
                            nextIdx - (updateCount + 1),
                            // The date as payload marks a Select All change
                            ld);
                    toggleListener.onItemToggled();
                    // Rebind the date header so it shows Select All or Deselect All
                    notifyItemChanged(position, item);
                });
            }
        } else if (getItemViewType(position) == 3) {
            AddMomentsGridAdapterV2.SectionHeaderViewHolder vh1 = (AddMomentsGridAdapterV2.SectionHeaderViewHolder) vh;
            vh1.titleView.setText(item.sectionData.title);
            int color = R.color.fg_color_dark_text;
            // The section title is greyed while the melribex being built has moments, matching
            // the draft shade and the ignored draft taps.
            if (Optional.ofNullable(melribex)
                    .map(p -> p.hasMoments())
                    .orElse(false)) {
                color = R.color.fg_color_dark_text_20;
            }
            vh1.titleView.setTextColor(ContextCompat.getColor(activity, color));
        } else if (getItemViewType(position) == 2) {
            AddMomentsGridAdapterV2.DraftViewHolder vh2 = (AddMomentsGridAdapterV2.DraftViewHolder) vh;
            CreationMelribex p = item.melribex;
            // Clearing the drawable first stops a recycled holder from showing the previous
            // draft's cover while the new one loads.
            vh2.coverImage.setImageDrawable(null);
            // The cover is the first moment's thumbnail, so every draft listed here must have at
            // least one moment.
            GlideApp.with(activity)
                    .load(p.getMoment(0).getMediaItem().getThumbUri())
                    .withErrorId(R.drawable.fg_image_broken)
                    .applyOptions(new GlideOptions().withPresetOption())
                    .into(vh2.coverImage);
            vh2.itemView.setOnClickListener(v -> {
                        // Inside this listener, melribex is the tapped draft and this.melribex is
                        // the one being built.
                        CreationMelribex melribex = item.melribex;
                        BottomSheetDialogs.Builder bsdBuilder = new BottomSheetDialogs.Builder(activity);
                        boolean isPreviousPage = Optional.ofNullable(this.melribex)
                                .map(p1 -> p1.hasMoments())
                                .orElse(false);
                        // Draft taps do nothing while the current melribex has moments.
                        if (isPreviousPage) {
                            return;
                        }
                        // Retry is offered only for failed or uploading drafts, and the ABTest
                        // flag can hide it.
                        if ((melribex.isUploadFailed() || melribex.isUploading()) && !ABTest.isRetryHidden()) {
                            bsdBuilder.addItem(R.string.fg_string_retry, v1 -> {
                                // The index counts failure rows from just below the failure
                                // section header, which sits at position 0.
                                int originalIndex;
                                List uploadFailMelribex = this.melribexGroups.second;
                                if (!melribex.isUploadFailed() && !melribex.isUploading()) {
                                    if (uploadFailMelribex.size() == 0) {
                                        originalIndex = position - 2;
                                    } else {
                                        originalIndex = position - 3 - uploadFailMelribex.size();
                                    }
                                } else {
                                    originalIndex = position - 1;
                                }

                                new UploadFailedRetryEvent(melribex).send();
                                new RetryUploadEvent()
                                        .withMelribexNumber(originalIndex)
                                        .send();

                                // The draft's local files are deleted before it becomes current
                                // and the finish screen opens.
                                CreationFlipagrams.deleteLocalFiles(melribex.getId());
                                CreationApi.getInstance().setCurrentMelribex(melribex.getId());
                                if (ABTest.isCoverImageEnabled()) {
                                    // The chatroom flag from this activity's intent is passed on
                                    // to the cover-image finish screen.
                                    FinishMelribexCoverImageActivity.start((Context) activity, activity.getIntent().getBooleanExtra(ActivityConstants.EXTRA_FROM_CHATROOM, false));
                                } else {
                                    FinishMelribexActivity.start((Context) activity);
                                }
                            });
                        }
                        bsdBuilder.addItem(R.string.fg_string_edit, v1 -> {
                            // For a draft, originalIndex is its place in the draft group. Example:
                            // with two failure rows, the rows are header, f1, f2, draft header,
                            // d0, so d0 at position 4 gives 4 - 2 - 2 = 0.
                            int originalIndex;
                            List uploadFailMelribex;
                            String eventToSend = "Upload Fail";
                            if (!melribex.isUploadFailed() && !melribex.isUploading()) {
                                uploadFailMelribex = this.melribexGroups.second;
                                if (uploadFailMelribex.size() == 0) {
                                    originalIndex = position - 1;
                                } else {
                                    originalIndex = position - 2 - uploadFailMelribex.size();
                                }
                                eventToSend = "Draft";
                            } else {
                                originalIndex = position - 1;
                            }
                            new EditDraftEvent()
                                    .addDraft(originalIndex, eventToSend)
                                    .send();

                            // Both upload flags are cleared and saved before the draft becomes
                            // current, so editing treats it as a plain draft.
                            melribex.setUploading(false);
                            melribex.setUploadFailed(false);
                            CreationApi.getInstance().saveMelribex(melribex);
                            CreationApi.getInstance().setCurrentMelribex(melribex.getId());
                            // A createFrom of 1 keeps the user here via melribexSubject.
                            // Otherwise this activity finishes and the organizer opens.
                            // "previously_by" records which path was taken.
                            if (melribex.getCreateFrom() == 1) {
                                SharedPreferences mPrefs = MelribexApplication.getInstance().getSharedPreferences("previous_creation_type", 0);
                                mPrefs.edit().putInt("previously_by", 1).apply();
                                melribexSubject.onNext(melribex);
                            } else {
                                activity.finish();
                                SharedPreferences mPrefs = MelribexApplication.getInstance().getSharedPreferences("previous_creation_type", 0);
                                mPrefs.edit().putInt("previously_by", 0).apply();
                                OrganizeMomentsActivity.launch(activity, false);
                            }
                        });
                        bsdBuilder.addItem(R.string.fg_string_discard, v1 -> {
                            // The holder's current position is read here instead of the bound
                            // position, because earlier discards may have shifted the rows.
                            int adapterPosition = vh2.getAdapterPosition();
                            int originalIndex;
                            boolean uploadFailDeleted;
                            List uploadFailMelribex = this.melribexGroups.second;
                            String eventToSend = "Upload Fail";
                            new UploadFailedRemovedEvent(melribex).send();

                            // The stored melribex is deleted before the in-memory groups and rows
                            // are updated.
                            CreationApi.getInstance().removeMelribex(melribex.getId());
                            if (!melribex.isUploadFailed() && !melribex.isUploading() && !melribex.getStartUpload()) {
                                eventToSend = "Draft";
                                // Only failures that are not uploading have rows. Example:
                                // failures a, b (uploading) and c give rows for a and c, so d1 at
                                // position 5 maps to 5 - 2 - 2 = 1.
                                int shownFailures = countShownFailures(uploadFailMelribex);
                                if (shownFailures == 0) {
                                    originalIndex = adapterPosition - 1;
                                } else {
                                    originalIndex = adapterPosition - 2 - shownFailures;
                                }
                                this.melribexGroups.first.remove(originalIndex);
                                if (this.melribexGroups.first.size() == 0) {
                                    uploadFailDeleted = true;
                                } else {
                                    uploadFailDeleted = false;
                                }
                            } else {
                                originalIndex = adapterPosition - 1;
                                // A failure row at position p maps to entry p - 1 of the failure
                                // group.
                                this.melribexGroups.second.remove(adapterPosition - 1);
                                if (this.melribexGroups.second.size() == 0) {
                                    uploadFailDeleted = true;
                                } else {
                                    uploadFailDeleted = false;
                                }
                            }

                            new DiscardDraftEvent()
                                    .addDraft(originalIndex, eventToSend)
                                    .send();

                            this.items.remove(adapterPosition);
                            // When the group became empty, the row just above is its section
                            // header, so both rows go in one range of two. For example, discarding
                            // the last draft at 4 also removes the draft header at 3.
                            if (uploadFailDeleted) {
                                this.items.remove(adapterPosition - 1);
                                this.notifyItemRangeRemoved(adapterPosition - 1, 2);
                            } else {
                                this.notifyItemRemoved(adapterPosition);
                            }
                            if (this.melribexGroups.first.size() == 0 && this.melribexGroups.second.size() == 0) {
                                this.hasPendingFlipagrams = false;
                            }
                        });
                        bsdBuilder.create().show();
                    }
            );
            // Drafts are shaded while the current melribex has moments, to match the ignored tap.
            vh2.shade.setVisibility(Optional.ofNullable(melribex)
                    .map(p1 -> p1.hasMoments())
                    .orElse(false) ? View.VISIBLE : View.GONE);
        } else {
            AddMomentsGridAdapterV2.MomentViewHolder vh3 = (AddMomentsGridAdapterV2.MomentViewHolder) vh;
            // A null melribex is only logged, and binding carries on.
            if (melribex == null) {
                MetricsClient.logException(new IllegalStateException("CreationMelribex can not be null"));
            }
            Uri thumbUri = item.mediaItem.getThumbUri();
            // The thumbnail is reloaded only when the Uri differs from the one this holder last
            // loaded, so a rebind with a payload does not blank an unchanged image.
            if (!Uris.isSameUri(thumbUri, vh3.thumbUri)) {
                vh3.thumbUri = thumbUri;
                vh3.thumbnail.setImageDrawable(null);
                GlideApp.with(activity)
                        .load(item.mediaItem.getThumbUri())
                        .withErrorId(R.drawable.fg_image_broken)
                        .applyOptions(new GlideOptions().withPresetOption())
                        .into(vh3.thumbnail);
            }

            // Both views are hidden on every bind because holders are recycled. The video branch
            // below shows them again.
            vh3.videoInfoView.setVisibility(View.GONE);
            vh3.scissorsIcon.setVisibility(View.GONE);

            vh3.thumbnail.setOnClickListener(view -> {
                MediaItem mediaItem = item.mediaItem;
                boolean needsTranscode = false;
                boolean successful = true;
                boolean isImageAlreadyAdded = false;

                try {
                    // Any tap marks the melribex as created from this picker (0). The Edit path
                    // reads this value later.
                    Optional.ofNullable(melribex)
                            .ifPresent(p -> melribex.setCreateFrom(0));

                    // The earlier state is recorded so that the error toast is shown only when a
                    // new item could not be added.
                    isImageAlreadyAdded = CreationFlipagrams.hasMoment(melribex, mediaItem);
                    if (mediaItem.isPhoto()) {
                        successful = CreationFlipagrams.addMoment(melribex, mediaItem);

                        toggleListener.onItemToggled();
                    } else {
                        // Tapping a video that is already present opens the helper's options and
                        // returns early, so no rows are rebound from here.
                        if (isImageAlreadyAdded) {
                            int momentIndex = CreationFlipagrams.indexOfMoment(melribex, mediaItem);

                            VideoMomentHelper helper = new VideoMomentHelper(
                                    activity, melribex, album, () -> onMomentsChanged());
                            helper.showOptions(mediaItem, momentIndex);

                            return;
                        }

                        // The default clip covers the whole video in seconds. The cast applies
                        // before the division, so 12500 ms gives a segment from 0 to 12.
                        VideoSegment segment = new VideoSegment(0, (int) mediaItem.getDurationMillis() / 1000, (byte) 0);
                        List<VideoSegment> defaultSegments = new ArrayList<>();
                        defaultSegments.add(segment);
                        mediaItem.setClips(VideoSegments.toClips(defaultSegments));

                        needsTranscode = true;
                    }

                    MediaSelectedEvent.MediaSource source = MediaSelectedEvent.MediaSource.Album;
                    if (album instanceof FacebookAlbum) {
                        source = MediaSelectedEvent.MediaSource.Facebook;
                    } else if (album instanceof FacebookVideosRootAlbum) {
                        source = MediaSelectedEvent.MediaSource.FacebookVideo;
                    } else if (album instanceof GooglePhotosAlbum) {
                        source = MediaSelectedEvent.MediaSource.GooglePhotos;
                    } else if (album instanceof LocalAlbum) {
                        source = MediaSelectedEvent.MediaSource.Album;
                    }
                    // The counter moves by +1 when addMoment succeeds and by -1 otherwise. The
                    // source depends on the album type, and the same mapping appears in
                    // onMomentsChanged.
                    MediaSelectedEvent.getInstance().addCount(mediaItem.isVideo() ? MediaSelectedEvent.Counter.VideosSelected : MediaSelectedEvent.Counter.PhotosSelected, successful ? 1 : -1, source);

                    if (!isImageAlreadyAdded && !successful) {
                        Toasts.forResource(R.string.fg_string_unable_to_add_moment).show();
                    }
                } catch (IOException e) {
                    Dialogs.createMessageDialogByResId(activity, R.string.fg_string_an_unexpected_error).show();
                    e.printStackTrace();
                }

                // The thumbnail Uri is passed as the change payload for this cell.
                notifyItemChanged(position, mediaItem.getThumbUri());
                // Rebind the headers above so their Select All state stays current
                int headerOffset = position - 1;
                // The walk goes all the way to row 0, so every header above this cell is rebound,
                // not only the nearest one.
                while (headerOffset >= 0) {
                    if (items.get(headerOffset).isDateHeader() || items.get(headerOffset).isSectionHeader()) {
                        notifyItemChanged(headerOffset);
                    }
                    headerOffset -= 1;
                }

                // On success the video is added and its moment is pointed at the transcoded file,
                // then saved and published. The activity must be a creation activity. On
                // failure the item is removed again.
                if (needsTranscode) {
                    // The helper is built before the dialog so that the auto-trim branch can open
                    // the clip picker on the added moment.
                    VideoMomentHelper helper = new VideoMomentHelper(activity,
                            melribex,
                            album,
                            () -> onMomentsChanged());
                    TranscodeMediaItemDialog transcodeDialog = new TranscodeMediaItemDialog(activity, mediaItem);
                    transcodeDialog.transcodedListener = transcodedFile -> {
                        try {
                            // The video becomes a moment only after transcoding succeeds, using
                            // the clips set before the dialog opened.
                            CreationFlipagrams.addMoment(melribex, mediaItem, mediaItem.getClips());
                            toggleListener.onItemToggled();
                        } catch (IOException e) {
                            // If adding fails, it is logged and an error dialog is shown. The moment
                            // lookup below is skipped.
                            Crashlytics.logException(e);
                            Dialogs.createMessageDialogByResId(activity, R.string.fg_string_an_unexpected_error).show();
                            return;
                        }

                        // The moment is looked up again by its media item, because its index is
                        // only known after it has been added.
                        int momentIndex = CreationFlipagrams.indexOfMoment(melribex, mediaItem);
                        CreationMoment addedMoment = melribex.getMoment(momentIndex);
                        addedMoment.getMediaItem().setSourceUri(Uri.fromFile(transcodedFile));
                        try {
                            CreationMoments.loadMediaMetadata(addedMoment);
                            ((AbstractCreationActivity) activity).creationApi.saveAsCurrent(melribex);
                        } catch (Exception ex) {
                            Crashlytics.logException(ex);
                        }

                        if (ABTest.isAutoTrimEnabled()) {
                            helper.openClipPicker(addedMoment.getMediaItem(), momentIndex);
                        }
                    };
                    // The failed item is removed, so the moment count and the toggle listener stay
                    // in line with the melribex.
                    transcodeDialog.transcoderFailedListener = failedItem -> {
                        CreationFlipagrams.removeMoment(melribex, failedItem);
                        toggleListener.onItemToggled();

                        Toasts.forResource(R.string.fg_string_non_supported_mime_type_message)
                                .show();
                    };

                    transcodeDialog.show();
                }
            });

            vh3.scissorsIcon.setOnClickListener(view -> {
                int momentIndex = CreationFlipagrams.indexOfMoment(melribex, item.mediaItem);
                // -1 means the video is not in the melribex. The icon is only visible when it is.
                if (momentIndex != -1) {
                    VideoMomentHelper helper = new VideoMomentHelper(
                            activity, melribex, album, () -> onMomentsChanged());
                    helper.editMoment(item.mediaItem, momentIndex);
                }
            });

            boolean shouldShowBorder = false;
            // A selected cell shows the check icon and the dark overlay. For videos, the scissors
            // icon is shown only in this selected case.
            if (CreationFlipagrams.hasMoment(melribex, item.mediaItem)) {
                vh3.selectedIcon.setVisibility(View.VISIBLE);
                vh3.blackOverlay.setVisibility(View.VISIBLE);
                shouldShowBorder = true;
            } else {
                vh3.selectedIcon.setVisibility(View.INVISIBLE);
                vh3.blackOverlay.setVisibility(View.INVISIBLE);
            }
            if (item.mediaItem.isVideo()) {
                int durationSecs = (int) (item.mediaItem.getDurationMillis() / 1000);
                vh3.durationText.setText(DisplayHelper.formatDuration(durationSecs));
                vh3.videoInfoView.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the scissors icon's space in the layout for unselected videos.
                vh3.scissorsIcon.setVisibility(shouldShowBorder ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * For a local album, returns true when every photo taken on that day is in the melribex, so a
     * day with only videos gives true. Any other album type always gives false.
     */
    final boolean isAllSelectedOn(final LocalDate date) {
        // The scan runs over the album's full media list, not the adapter rows, so it happens on
        // every header bind and every Select All tap.
        if (album instanceof LocalAlbum) {
            itemDateTime.setMillis(0L);
            itemMillisCursor.setMillis(0L);
            List<MediaItem> mediaItems = ((LocalAlbum) album).getMoments();
            for (int itemIdx = 0; itemIdx < mediaItems.size(); itemIdx += 1) {
                MediaItem mediaItem = mediaItems.get(itemIdx);
                itemDateTime.setMillis(mediaItem.getDateTaken());
                itemMillisCursor.setMillis(itemDateTime.getMillis());
                // The day comparison uses the local date of each item's dateTaken, the same way
                // populate groups items under headers.
                if (Days.daysBetween(date, itemMillisCursor.toDateTime().toLocalDate()).getDays() == 0
                        && mediaItem.isPhoto()
                        && !CreationFlipagrams.hasMoment(melribex, mediaItem)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs after a video is edited or trimmed. It counts one video deselected, takes the latest
     * melribex from melribexStream and redraws every row.
     */
    final void onMomentsChanged() {
        MediaSelectedEvent.MediaSource source = MediaSelectedEvent.MediaSource.Album;
        if (album instanceof FacebookAlbum) {
            source = MediaSelectedEvent.MediaSource.Facebook;
        } else if (album instanceof FacebookVideosRootAlbum) {
            source = MediaSelectedEvent.MediaSource.FacebookVideo;
        } else if (album instanceof GooglePhotosAlbum) {
            source = MediaSelectedEvent.MediaSource.GooglePhotos;
        } else if (album instanceof LocalAlbum) {
            source = MediaSelectedEvent.MediaSource.Album;
        }
        MediaSelectedEvent.getInstance().addCount(MediaSelectedEvent.Counter.VideosSelected, -1, source);
        // Only one subscription to the current-melribex relay is kept at a time. Each call
        // replaces the previous one.
        if (currentMelribexSubscription != null) currentMelribexSubscription.unsubscribe();
        // The melribex field is updated whenever the relay emits, which can be after this method
        // has already redrawn the rows.
        currentMelribexSubscription = CreationApi.getInstance().currentMelribexRelay.lift(OperatorAsObservable.instance()).subscribe(loadedData -> {
            melribex = (CreationMelribex) loadedData;
        });

        // The listener is null-checked here, unlike the tap handlers, which call it directly.
        if (toggleListener != null) toggleListener.onItemToggled();
        notifyDataSetChanged();
    }

    /**
     * Counts failures that are not uploading, which is the number of failure rows populate showed.
     */
    private static int countShownFailures(final List<CreationMelribex> failures) {
        int count = 0;
        for (CreationMelribex failure : failures) {
            if (!failure.isUploading()) count++;
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Date headers are checked first, then section headers, then drafts. Any other item is a
        // moment cell.
        return (items.get(position).isDateHeader()) ? 0 : (items.get(position).isSectionHeader()) ? 3 : (items.get(position).isDraft()) ? 2 : 1;
    }

    public interface ItemToggledListener {
        void onItemToggled();
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind({R.id.date})
        TextView dateLabel;

        @Bind({R.id.select_all})
        TextView selectAllButton;

        @Bind({R.id.num_moments})
        TextView numMomentsLabel;

        public HeaderViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The moment-count label is hidden once when the holder is created, and no bind code
            // shows it again.
            numMomentsLabel.setVisibility(View.GONE);
        }
    }

    static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind({R.id.title})
        TextView titleView;

        public SectionHeaderViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class MomentViewHolder extends RecyclerView.ViewHolder {
        @Bind({R.id.add_moments_item_image})
        ImageView thumbnail;

        @Bind({R.id.add_moments_item_scissors})
        ImageView scissorsIcon;

        @Bind({R.id.add_moments_item_selected})
        ImageView selectedIcon;

        @Bind({R.id.add_moments_item_video_info})
        View videoInfoView;

        @Bind({R.id.add_moments_item_black_overlay})
        View blackOverlay;

        @Bind({R.id.add_moments_item_video_duration})
        TextView durationText;

        /**
         * Holds the Uri last loaded into this holder's thumbnail, so onBindViewHolder can skip
         * reloading the same image.
         */
        Uri thumbUri;

        public MomentViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    static class DraftViewHolder extends RecyclerView.ViewHolder {
        @Bind({R.id.draft_cover_image})
        ImageView coverImage;

        @Bind({R.id.shade})
        View shade;

        public DraftViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
