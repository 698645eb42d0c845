/*
 * Static helpers that read and change a CreationMelribex, which holds an ordered list of
 * CreationMoment objects plus a dimension, audio, filter and render info. Moments are matched to
 * media items by id, or by source URI when the item has no id. Helpers add, remove, find, sort and
 * crop moments, and derive durations, clip counts and photo counts from them. Working files are
 * named from the melribex id, so the path, save and delete helpers must build the same names.
 * cacheMomentsAndSave chains size loading, autoDetectDimension, cropping, async caching and
 * removal of unusable moments, then saves through CreationApi.
 */
package com.dalviza.melribex.api.creation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.OrganizeMomentsActivity;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CreationFlipagrams {

    /**
     * Acts as a toggle: true means a new moment was appended. False covers a null melribex, an
     * item that was present and has now been removed, or a new moment with no intrinsic size,
     * which is dropped without being added.
     */
    public static boolean addMoment(CreationMelribex melribex, MediaItem item) throws IOException {
        if (melribex == null) {
            return false;
        }
        // An item that is already present is removed instead of being added again
        if (removeMoment(melribex, item)) {
            return false;
        }
        CreationMoment moment = CreationMoments.createMoment(item, melribex.getDimension());
        if (CreationMoments.isMissingIntrinsicSize(moment)) {
            return false;
        }
        melribex.addMoment(moment);
        return true;
    }

    /**
     * Same toggle as the two-argument overload, except that the new moment is built from the given
     * clips.
     */
    public static boolean addMoment(CreationMelribex melribex, MediaItem item, List<Clip> clips) throws IOException {
        if (melribex == null) {
            return false;
        }
        // An item that is already present is removed instead of being added again
        if (removeMoment(melribex, item)) {
            return false;
        }
        CreationMoment moment = CreationMoments.createMoment(item, melribex.getDimension(), clips);
        if (CreationMoments.isMissingIntrinsicSize(moment)) {
            return false;
        }
        melribex.addMoment(moment);
        return true;
    }

    /**
     * True as soon as one moment's item has a non-null, non-empty clip list; later moments are not
     * examined.
     */
    public static boolean hasAnyClips(CreationMelribex melribex) {
        return Stream.of(melribex.getMoments())
                .map(moment -> moment.getMediaItem())
                .map(item -> item.getClips())
                .filter(clips -> Lambdas.isNotNull(clips))
                .filter(clips -> !clips.isEmpty())
                .findFirst()
                .isPresent();
    }

    /**
     * Counts moments that have clips, not the clips themselves. For example, moments with 3, 0 and
     * 2 clips give 2.
     */
    public static int totalClipCount(CreationMelribex melribex) {
        return (int) Stream.of(melribex.getMoments())
                .map(moment -> moment.getMediaItem())
                .map(item -> item.getClips())
                .filter(clips -> Lambdas.isNotNull(clips))
                .filter(clips -> !clips.isEmpty())
                .count();
    }

    /**
     * Returns the literal "none" when there is no audio info or its source is empty.
     */
    public static String audioSource(CreationMelribex melribex) {
        return melribex.getAudioInfo() != null && !Strings.isEmpty(melribex.getAudioInfo().source)
                ? melribex.getAudioInfo().source
                : "none";
    }

    /**
     * Example: 3000 ms of video in a 4000 ms melribex gives 0.75.
     */
    public static float videoDurationRatio(CreationMelribex melribex) {
        long totalVideoMillis = 0;
        long totalMelribexMillis = 0;
        for (CreationMoment moment : melribex.getMoments()) {
            long durationMillis = moment.getDurationMillis();
            if (moment.getMediaItem().isVideo()) {
                totalVideoMillis += durationMillis;
            }
            totalMelribexMillis += durationMillis;
        }
        // With no moments, or only zero-length ones, this is 0f / 0f, which yields NaN in float
        // division rather than throwing.
        return (float) totalVideoMillis / (float) totalMelribexMillis;
    }

    public static boolean hasCloudId(CreationMelribex melribex) {
        return !Strings.isEmpty(melribex.getCloudId());
    }

    /**
     * Returns false without mounted external storage or when the copy throws. The media scanner
     * broadcast is sent only after the copy finishes, so the new gallery file is indexed with its
     * full contents.
     */
    public static boolean saveToGallery(String id) {
        boolean success = false;
        if (Storage.isExternalStorageMounted()) {
            try {
                // This file name must match getMelribexFilePath.
                File workingMelribex = Storage.getWorkingFile("melribex_" + id + ".mp4");
                File galleryFile = Storage.createCameraVideoFile();
                IO.copy(workingMelribex, galleryFile);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(galleryFile));
                MelribexApplication.getAppContext().sendBroadcast(intent);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Resolved inside the storage working directory. saveToGallery, deleteLocalFiles and
     * deleteCachedFiles all depend on this "melribex_<id>.mp4" name.
     */
    public static String getMelribexFilePath(String id) {
        File melribexFile = Storage.getWorkingFile("melribex_" + id + ".mp4");
        return melribexFile.getAbsolutePath();
    }

    /**
     * Same naming scheme as the video path, with a "cover_" prefix and a .jpg suffix.
     */
    public static String getCoverFilePath(String id) {
        File melribexCoverFile = Storage.getWorkingFile("cover_" + id + ".jpg");
        return melribexCoverFile.getAbsolutePath();
    }

    public static void deleteLocalFiles(String id) {
        IO.delete(new File(getMelribexFilePath(id)));
        IO.delete(new File(getCoverFilePath(id)));
    }

    /**
     * Local files are deleted before the melribex is removed through the API.
     */
    public static void deleteMelribex(String id) {
        CreationFlipagrams.deleteLocalFiles(id);
        CreationApi.getInstance().removeMelribex(id);
    }

    /**
     * Changes the melribex in place. The dimension is stored first and then every existing moment
     * is cropped to it.
     */
    public static CreationMelribex applyDimension(CreationMelribex melribex, Dimension dimension) {
        melribex.setDimension(dimension);
        for (CreationMoment moment : melribex.getMoments()) {
            CreationMoments.cropToDimension(moment, dimension);
        }
        return melribex;
    }

    /**
     * A photo counts its own duration. Any other item counts its clip count times the default clip
     * length, so its stored duration is ignored. Every non-photo item must have a non-null clip
     * list. An empty melribex gives 0.
     */
    public static long totalDurationMillis(CreationMelribex melribex) {
        return Stream.of(melribex.getMoments())
                .flatMap(moment -> moment.getMediaItem().isPhoto()
                        ? Stream.of(moment.getDurationMillis())
                        : Stream.of((long) moment.getMediaItem().getClips().size() * Clip.DEFAULT_CLIP_LENGTH_MILLIS))
                .reduce((l1, l2) -> l1 + l2)
                .orElse(0L);
    }

    /**
     * Photos add 0, so only clip-based video time is summed. Example: two videos with 2 and 3
     * clips give 5 × Clip.DEFAULT_CLIP_LENGTH_MILLIS. Non-photo items need a non-null clip list
     * here too.
     */
    public static long totalVideoClipDurationMillis(CreationMelribex melribex) {
        return Stream.of(melribex.getMoments())
                .flatMap(moment -> moment.getMediaItem().isPhoto()
                        ? Stream.of(0L)
                        : Stream.of((long) moment.getMediaItem().getClips().size() * Clip.DEFAULT_CLIP_LENGTH_MILLIS))
                .reduce((l1, l2) -> l1 + l2)
                .orElse(0L);
    }

    /**
     * Nothing changes while the sort order is locked. Otherwise a copy of the list is sorted and
     * passed to setMoments, so the old list object is never reordered.
     */
    public static CreationMelribex sortMomentsOldestFirst(CreationMelribex melribex) {
        if (!melribex.getLockSortOrder()) {
            Comparator<CreationMoment> comparator = OrganizeMomentsActivity.SortOption.OLDEST.comparator;
            ArrayList<CreationMoment> sortedMoments = new ArrayList<CreationMoment>(melribex.getMoments());
            Collections.sort(sortedMoments, comparator);
            melribex.setMoments(sortedMoments);
        }
        return melribex;
    }

    /**
     * Detection runs when it has not yet happened or when no dimension is set. The flag is set on
     * every run, so later calls keep the current dimension for as long as it stays non-null.
     */
    public static CreationMelribex autoDetectDimension(CreationMelribex melribex) {
        if (!melribex.getDimensionAutoDetected() || melribex.getDimension() == null) {
            Dimension detectedDimension = CreationMoments.getDominantDimension(melribex.getMoments());
            melribex.setDimensionAutoDetected(true);
            applyDimension(melribex, detectedDimension);
        }
        return melribex;
    }

    /**
     * Delegates to indexOfMoment, so the item must have a non-null id.
     */
    public static boolean hasMoment(CreationMelribex melribex, MediaItem item) {
        return indexOfMoment(melribex, item) != -1;
    }

    /**
     * Returns -1 for a null melribex. The item must have a non-null id, because this method has
     * no source URI fallback like removeMoment.
     */
    public static int indexOfMoment(CreationMelribex melribex, MediaItem item) {
        // A null melribex is treated as having no moments.
        List<CreationMoment> moments = Optional.ofNullable(melribex).map(p -> p.getMoments()).orElse(new ArrayList<CreationMoment>());
        for (int i = 0; i < moments.size(); i++) {
            if (item.getId().equals(moments.get(i).getMediaItem().getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike indexOfMoment, this method requires a non-null melribex.
     */
    public static CreationMoment findMoment(CreationMelribex melribex, MediaItem item) {
        // Returns the first moment whose item id matches, or null when none does; the item id must
        // be non-null.
        for (CreationMoment moment : melribex.getMoments()) {
            if (item.getId().equals(moment.getMediaItem().getId())) {
                return moment;
            }
        }
        return null;
    }

    /**
     * Sums each video moment's working duration; integer division truncates, so 2999 ms gives 2
     * seconds.
     */
    public static long videoDurationSeconds(CreationMelribex melribex) {
        long accumulatedWorkingDuration = 0;
        for (CreationMoment moment : melribex.getMoments()) {
            long durationMillis = moment.getDurationMillis();
            if (moment.getMediaItem().isVideo()) {
                accumulatedWorkingDuration += durationMillis;
            }
        }
        return accumulatedWorkingDuration / 1000;
    }

    /**
     * Unlike videoDurationSeconds, this sums each video item's own source duration rather than the
     * moment's duration.
     */
    public static long videoSourceDurationSeconds(CreationMelribex melribex) {
        long accumulatedSourceDuration = 0;
        for (CreationMoment moment : melribex.getMoments()) {
            long durationMillis  = moment.getDurationMillis();
            if (moment.getMediaItem().isVideo()) {
                accumulatedSourceDuration += moment.getMediaItem().getDurationMillis();
            }
        }
        return accumulatedSourceDuration / 1000;
    }

    public static boolean hasPhoto(CreationMelribex melribex) {
        // A null melribex gives false.
        List<CreationMoment> moments = Optional.ofNullable(melribex)
                .map(p -> p.getMoments())
                .orElse(new ArrayList<CreationMoment>());
        final int count = moments.size();
        for (int i = 0; i < count; i++) {
            // Stops at the first photo found.
            if (moments.get(i).getMediaItem().isPhoto()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters a copy and calls setMoments only when something was removed, so a melribex with
     * every source URI present is left untouched.
     */
    public static void removeUnsourcedMoments(CreationMelribex melribex) {
        List<CreationMoment> moments = new LinkedList<>(melribex.getMoments());
        boolean modified = false;
        for (Iterator<CreationMoment> iterator = moments.iterator(); iterator.hasNext(); ) {
            CreationMoment moment = iterator.next();
            if (moment.getMediaItem().getSourceUri() == null) {
                iterator.remove();
                modified = true;
            }
        }
        if (modified) {
            melribex.setMoments(moments);
        }
    }

    /**
     * Every matching moment is removed, not just the first. An item with an id matches by id; an
     * item without one matches by source URI, and only against moments whose own source URI is
     * non-null.
     */
    public static boolean removeMoment(CreationMelribex melribex, MediaItem item) {
        boolean removed = false;
        if (melribex != null) {
            List<CreationMoment> moments = new ArrayList<>(melribex.getMoments());
            for (Iterator<CreationMoment> iterator = moments.iterator(); iterator.hasNext();) {
                CreationMoment moment = iterator.next();
                if (item.getId() != null && item.getId().equals(moment.getMediaItem().getId())) {
                    iterator.remove();
                    removed = true;
                } else if (item.getId() == null && moment.getMediaItem().getSourceUri() != null
                        && moment.getMediaItem().getSourceUri().equals(item.getSourceUri())) {
                    iterator.remove();
                    removed = true;
                }
            }
            if (removed) {
                melribex.setMoments(moments);
            }
        }
        return removed;
    }

    /**
     * Every non-video item gets the duration, not only items that report isPhoto. Moments are
     * changed directly, so setMoments is not called.
     */
    public static CreationMelribex setPhotoDurationMillis(CreationMelribex melribex, long photoDurationMillis) {
        for (CreationMoment moment : melribex.getMoments()) {
            if (!moment.getMediaItem().isVideo()) {
                moment.setDurationMillis(photoDurationMillis);
            }
        }
        return melribex;
    }

    /** Returns the duration of the whole melribex, counting the default clip length for each video
     *  clip and firstPhotoDurationMillis for each photo.
     */
    public static long computeDurationWithPhotos(CreationMelribex melribex, long firstPhotoDurationMillis) {
        // Unlike totalDurationMillis, each photo counts the given value instead of its stored
        // duration. Example: two photos at 500 ms and one video with 4 clips give 1000 + 4 ×
        // Clip.DEFAULT_CLIP_LENGTH_MILLIS.
        return Stream.of(melribex.getMoments())
                .flatMap(moment -> moment.getMediaItem().isPhoto() ? Stream.of(firstPhotoDurationMillis) : Stream.of((long) moment.getMediaItem().getClips().size() * Clip.DEFAULT_CLIP_LENGTH_MILLIS))
                .reduce((l1, l2) -> l1 + l2)
                .orElse(0L);
    }

    public static long countPhotos(CreationMelribex melribex) {
        return Stream.of(melribex.getMoments())
                .map(moment -> moment.getMediaItem())
                .filter(mediaItem -> mediaItem.isPhoto())
                .count();
    }

    /**
     * Uses the duration of the first photo in list order. When there is no photo, the fixed
     * fallback of 700 ms is returned.
     */
    public static long firstPhotoDurationMillis(CreationMelribex melribex) {
        return Stream.of(melribex.getMoments())
                .filter(moment -> moment.getMediaItem().isPhoto())
                .findFirst()
                .map(moment -> moment.getDurationMillis())
                .orElse(700L);
    }

    /**
     * Returns an immutable empty list for a null melribex. Otherwise one retriever is reused for
     * every video moment, and each video whose source path it cannot open is collected; non-video
     * moments are skipped.
     */
    public static List<CreationMoment> findUnreadableVideoMoments(CreationMelribex melribex) {
        if (melribex == null) {
            return Collections.emptyList();
        }

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

        final List<CreationMoment> badMoments = new ArrayList<>();
        for (CreationMoment moment : melribex.getMoments()) {
            if (!moment.getMediaItem().isVideo()) {
                continue;
            }
            try {
                metadataRetriever.setDataSource(moment.getMediaItem().getSourceUri().getPath());
            } catch (IllegalArgumentException e) {
                // This method only throws one exception - IllegalArgumentException
                badMoments.add(moment);
            }
        }
        try {
            // Runs once, after the loop, so the retriever is released whether or not any video
            // failed; an IOException here is ignored.
            metadataRetriever.release();
        } catch (IOException ignored) {
        }
        return badMoments;
    }

    /**
     * Moments are matched with List.contains, so equals decides which ones go. momentsToRemove
     * must not hold more entries than the melribex has moments, because their difference is used
     * as the initial capacity and ArrayList rejects a negative capacity.
     */
    public static CreationMelribex removeMoments(@NonNull CreationMelribex melribex, @NonNull List<CreationMoment> momentsToRemove) {
        if (momentsToRemove.size() <= 0) {
            // Nothing to remove
            return melribex;
        }
        List<CreationMoment> moments = melribex.getMoments();
        List<CreationMoment> filteredMoments = new ArrayList<>(moments.size() - momentsToRemove.size());
        for (CreationMoment moment : moments) {
            if (!momentsToRemove.contains(moment)) {
                filteredMoments.add(moment);
            }
        }
        melribex.setMoments(filteredMoments);
        return melribex;
    }

    public static CreationMelribex cacheMomentsAndSave(Context context, CreationApi api, CreationMelribex melribex) {
        // Load the source size of every moment that doesn't know it yet
        final List<CreationMoment> moments = new ArrayList<>();
        Stream.of(melribex.getMoments())
                .filterNot(moment -> CreationMoments.hasIntrinsicSize(moment))
                .forEach(moment -> {
                    // img.get() blocks until Glide has loaded the bitmap at its original size, so
                    // this method waits on each load in turn.
                    FutureTarget<Bitmap> img = GlideApp.with(context)
                            .asBitmap()
                            .load(moment.getMediaItem().getSourceUri())
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    try {
                        Bitmap b = img.get();
                        // The source size is set before loadMediaMetadata runs. A moment enters
                        // the list to be cached only if the load and the metadata step both
                        // succeed; a failure is logged and the moment keeps no size.
                        moment.getMediaItem().setSourceSize(new Point(b.getWidth(), b.getHeight()));
                        CreationMoments.loadMediaMetadata(moment);
                        moments.add(moment);
                    } catch (Exception e) {
                        MetricsClient.logException(e);
                    }
                });

        // Runs after the size loads, so moments that have just gained a size take part in
        // detecting the dominant dimension.
        autoDetectDimension(melribex);
        Dimension dimension = melribex.getDimension();

        boolean recachedAnyMoment = false;
        for (CreationMoment moment : moments) {
            try {
                // With no dimension the moment is cached uncropped, so it may still lack a crop
                // rect and be removed as junk below.
                if (dimension != null) {
                    CreationMoments.cropToDimension(moment, dimension);
                }
                CreationMomentsCache.getInstance().cacheMomentAsync(moment);
                // Set as soon as one cacheMomentAsync call returns without an exception; that
                // alone is enough to force a save.
                recachedAnyMoment = true;
            } catch (Exception e) {
                MetricsClient.logException(e);
            }
        }

        // A moment that still has no source size or has no crop rect is removed. The melribex is
        // saved when anything was removed or at least one moment was cached, and otherwise
        // returned unchanged.
        List<CreationMoment> junkMoments = new ArrayList<>();
        // Moments whose size load failed above still have no intrinsic size, so they are caught
        // here together with moments that were never cropped.
        Stream.of(melribex.getMoments())
                .filter(moment -> !CreationMoments.hasIntrinsicSize(moment) || moment.getCropRect() == null)
                .forEach(junkMoments::add);
        if (junkMoments.size() > 0) {
            removeMoments(melribex, junkMoments);
        } else if (!recachedAnyMoment) {
            // Nothing changed, so there is nothing to save
            return melribex;
        }

        api.saveAsCurrent(melribex);

        return melribex;
    }

    /**
     * True only for a non-null melribex whose render file is set and exists on disk.
     */
    public static boolean hasRenderedVideo(CreationMelribex melribex) {
        return Optional.ofNullable(melribex)
                .map(i -> i.getVideoRender())
                .filter(file -> IO.exists(file))
                .isPresent();
    }

    /**
     * Uses the same names as deleteLocalFiles, but deletes through File.delete only after an
     * existence check. The melribex must be non-null, since its id is read first.
     */
    public static void deleteCachedFiles(CreationMelribex melribex) {
        String videoRenderPath = getMelribexFilePath(melribex.getId());
        String thumbnailPath = getCoverFilePath(melribex.getId());
        Optional.of(new File(videoRenderPath))
                .filter(videoRenderFile -> IO.exists(videoRenderFile))
                .ifPresent(videoRenderFile -> videoRenderFile.delete());
        Optional.ofNullable(new File(thumbnailPath))
                .filter(thumbnailFile -> IO.exists(thumbnailFile))
                .ifPresent(thumbnailFile -> thumbnailFile.delete());
    }

    /**
     * Returns an empty string when no basic filter is set.
     */
    public static String basicFilterName(CreationMelribex melribex) {
        return melribex.getBasicFilterInfo() != null ? melribex.getBasicFilterInfo().filterName : "";
    }

    /**
     * Returns an empty string when no vibe filter is set.
     */
    public static String vibeFilterName(CreationMelribex melribex) {
        return melribex.getVibeFilterInfo() != null ? melribex.getVibeFilterInfo().filterName : "";
    }
}
