/*
 * Builds CreationMoment objects from media items and adjusts them. createMoment wraps the item and
 * fills in its intrinsic size through loadMediaMetadata. For a photo that size comes from the
 * item, or from the file's EXIF orientation and bitmap bounds. For a video it also takes rotation
 * and duration from MediaMetadataRetriever. createMoment then sets a fill crop for a target
 * Dimension, if one is given, and submits photos to CreationMomentsCache. The remaining helpers
 * choose a dominant orientation, step the user rotation, name transcoded files and estimate
 * duration.
 */
package com.dalviza.melribex.api.creation;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dalviza.melribex.api.melribex.Assets;
import com.dalviza.melribex.util.Crops;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

public class CreationMoments {


    /**
     * Each moment adds one vote to portrait, landscape or square, based on its intrinsic size. The
     * largest count wins. For example, 2 portrait, 2 square and 1 landscape gives PORTRAIT. An
     * empty iterable leaves all counts at zero, which also gives PORTRAIT.
     */
    public static Dimension getDominantDimension(Iterable<CreationMoment> creationMoments) {
        int numPortraitMoments = 0;
        int numSquareMoments = 0;
        int numLandscapeMoments = 0;

        for (CreationMoment creationMoment : creationMoments) {
            ObjectUtils.clone(creationMoment);
            // Portrait is tested first, and the continue statements make sure each moment adds to
            // exactly one count.
            if (Assets.isPortrait(creationMoment.getIntrinsicWidth(), creationMoment.getIntrinsicHeight())) {
                numPortraitMoments++;
                continue;
            }
            if (Assets.isLandscape(creationMoment.getIntrinsicWidth(), creationMoment.getIntrinsicHeight())) {
                numLandscapeMoments++;
                continue;
            }

            // Any moment that neither Assets check accepts is counted as square.
            numSquareMoments++;
        }

        // let ``portrait'' win in the case of ties
        if (numPortraitMoments >= numSquareMoments && numPortraitMoments >= numLandscapeMoments) {
            return Dimension.PORTRAIT;
        } else
        // let ``square'' win in the case of is square plus ties with landscape
        if (numSquareMoments >= numLandscapeMoments) {
            return Dimension.SQUARE;
        } else {
            // Landscape wins only when its count is strictly greater than both of the other
            // counts.
            return Dimension.LANDSCAPE;
        }
    }


    /**
     * Metadata is loaded before the crop, so the crop is computed on a moment whose intrinsic size
     * is already set. A null dimension leaves the crop rect unset. IOException and
     * IllegalArgumentException can come from reading the file's EXIF data or parsing video
     * metadata.
     */
    public static CreationMoment createMoment(MediaItem mediaItem, Dimension mediaDimension)
            throws IOException, IllegalArgumentException {
        CreationMoment creationMoment = new CreationMoment(mediaItem);
        loadMediaMetadata(creationMoment);
        if (mediaDimension != null) {
            cropToDimension(creationMoment, mediaDimension);
        }

        if(mediaItem.isPhoto()) {
            // The cache receives the size after loading, which may have been read from the file's
            // bitmap bounds rather than from the item.
            CreationMomentsCache cache = CreationMomentsCache.getInstance();
            Uri sourceUri = creationMoment.getMediaItem().getSourceUri();
            int intrinsicWidth = creationMoment.getIntrinsicWidth();
            int intrinsicHeight = creationMoment.getIntrinsicHeight();
            cache.submitCacheImage(sourceUri, intrinsicWidth, intrinsicHeight);
        }


        return creationMoment;
    }

    /**
     * Videos and moments without a media item always give false here. hasIntrinsicSize, by
     * contrast, checks the size for any media type.
     */
    public static boolean isMissingIntrinsicSize(CreationMoment creationMoment) {
        return creationMoment.getMediaItem() != null && creationMoment.getMediaItem().isPhoto() &&
                (creationMoment.getIntrinsicHeight() <= 0 || creationMoment.getIntrinsicWidth() <= 0);
    }

    /**
     * A video moment with the given clips (see createMomentWithClips), or a photo moment.
     */
    public static CreationMoment createMoment(MediaItem mediaItem, Dimension mediaDimension, List<Clip> clips)
            throws IOException {
        // Any item that is not a video goes through the photo path, and its clips are ignored.
        return mediaItem.isVideo() ? createMomentWithClips(mediaItem, mediaDimension, clips) : createMoment(mediaItem, mediaDimension);
    }

    /**
     * True for a photo that has to be copied at a reduced size before rendering: one that is not a
     * local file, or whose size exceeds the largest texture side or 1,638,400 pixels.
     */
    public static boolean requiresCaching(CreationMoment creationMoment) {
        final MediaItem mediaItem = creationMoment.getMediaItem();
        if (mediaItem == null || !mediaItem.isPhoto()) {
            return false;
        }
        final Uri sourceUri = mediaItem.getSourceUri();
        // A URI whose path does not name an existing file counts as non-local, so it must be
        // cached.
        if (sourceUri == null || !new File(sourceUri.getPath()).exists()) {
            return true;
        }
        final int maxSide = Prefs.getOglMaxTexSize();
        final int width = creationMoment.getIntrinsicWidth();
        final int height = creationMoment.getIntrinsicHeight();
        // The long cast keeps the product from overflowing int on very large images. For example,
        // 1280 × 1280 is exactly 1,638,400, so it returns false as long as both sides are within
        // maxSide.
        return width > maxSide || height > maxSide || (long) width * height > 1638400L;
    }

    /**
     * Same as createVideoMoment with audio mixing turned on.
     */
    public static CreationMoment createMomentWithClips(MediaItem mediaItem, Dimension mediaDimension, List<Clip> clips)
            throws IOException {
        return createVideoMoment(mediaItem, mediaDimension, clips, true);
    }

    public static CreationMoment createVideoMoment(MediaItem mediaItem, Dimension mediaDimension, List<Clip> clips, boolean mixAudio)
            throws IOException {
        // The type check comes first, so a photo is rejected before any file is read.
        if (!mediaItem.isVideo()) {
            throw new IllegalArgumentException("mediaItem must be a video");
        }
        CreationMoment creationMoment = createMoment(mediaItem, mediaDimension);
        // Clips are attached only after the metadata load, so they play no part in reading the
        // size.
        mediaItem.setClips(clips);
        creationMoment.setMixAudio(mixAudio);

        return creationMoment;
    }

    public static CreationMoment loadMediaMetadata(CreationMoment creationMoment)
            throws IOException, IllegalArgumentException {
        MediaItem mediaItem = creationMoment.getMediaItem();

        if (mediaItem.isPhoto()) {
            int intrinsicWidth = mediaItem.getSourceSize().x;
            int intrinsicHeight = mediaItem.getSourceSize().y;
            // A zero in either side triggers reading the size from the file. Negative sides are
            // kept as they are.
            if (intrinsicWidth * intrinsicHeight == 0) {
                String absoluteFilePath = new File(mediaItem.getSourceUri().getPath()).getAbsolutePath();

                ExifInterface exifInterface = new ExifInterface(absoluteFilePath);
                // A file without an orientation tag is treated as normal, meaning not rotated.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                boolean isRotated = false;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        isRotated = true;
                        break;
                    default:

                }


                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the image header is decoded, which fills outWidth and outHeight without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(absoluteFilePath, options);


                // For 90 or 270 degrees, the sides are swapped to match the displayed image. For
                // example, a stored 4000×3000 image with ROTATE_90 becomes 3000 wide by 4000 high.
                intrinsicWidth = (isRotated) ? options.outHeight : options.outWidth;
                intrinsicHeight = (isRotated) ? options.outWidth : options.outHeight;
            }

            creationMoment.setIntrinsicWidth(intrinsicWidth);
            creationMoment.setIntrinsicHeight(intrinsicHeight);
            // This is a float division, so a zero height produces Infinity or NaN instead of
            // throwing.
            creationMoment.setMomentAspectRatio((float) intrinsicWidth / intrinsicHeight);

        } else if (mediaItem.isVideo()) {

            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            int width;
            int height;
            int rotation;
            long length;
            try {
                // Video metadata is read from the working URI, while the photo branch uses the
                // source URI.
                metaRetriever.setDataSource(creationMoment.getWorkingUri().getPath());

                // If a key is missing, parseInt gets null and throws NumberFormatException, which
                // is an IllegalArgumentException.
                width = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                rotation = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                length = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                // The retriever is released even when setting the source or parsing fails.
                metaRetriever.release();
            }

            // The sides are swapped so that width and height match the rotated picture. The raw
            // rotation is still stored as the natural rotation.
            if (rotation == 90 || rotation == 270) {
                //noinspection SuspiciousNameCombination
                int swap = height;
                //noinspection SuspiciousNameCombination
                height = width;
                width = swap;
            }

            creationMoment.setIntrinsicWidth(width);
            creationMoment.setIntrinsicHeight(height);
            creationMoment.setMomentAspectRatio((float) width / height);
            creationMoment.setNaturalRotation(rotation);
            creationMoment.setDurationMillis(length);
        }


        return creationMoment;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static CreationMoment cropToDimension(CreationMoment creationMoment, Dimension mediaDimension) {
        creationMoment.setCropRect(Crops.computeCrop(Crops.CropTypes.FILL, creationMoment, mediaDimension));
        return creationMoment;
    }

    /**
     * Adds 90 degrees and wraps to 0 at 360 or above. For example, 270 becomes 0 and 0 becomes 90.
     * A value that is not a multiple of 90, such as 300, also becomes 0.
     */
    public static CreationMoment rotateUserRotation(CreationMoment creationMoment) {
        int rotation = creationMoment.getUserRotation();
        if ((rotation + 90) >= 360) {
            creationMoment.setUserRotation(0);
        } else {
            creationMoment.setUserRotation(rotation+90);
        }

        return creationMoment;
    }

    public static String getTranscodedFileName(Uri uri) {
        final String uriPath = uri.getPath();
        // The name is built from IO.hash of the URI path's bytes, encoded with the platform
        // default charset, plus a fixed suffix.
        String name = IO.hash(uriPath.getBytes()) + "_transcoded.mp4";

        return name;
    }

    /**
     * Returns the clip count times the default clip length, so 4 clips give 4 ×
     * DEFAULT_CLIP_LENGTH_MILLIS. A null moment, item or clip list gives 0. Any stored duration is
     * ignored.
     */
    public static long estimateDurationMillis(CreationMoment creationMoment) {
        if (creationMoment == null || creationMoment.getMediaItem() == null || creationMoment.getMediaItem().getClips() == null) {
            return 0;
        }

        return creationMoment.getMediaItem().getClips().size() * Clip.DEFAULT_CLIP_LENGTH_MILLIS;
    }

    /**
     * Unlike isMissingIntrinsicSize, this accepts any media type and returns false for a null
     * moment.
     */
    public static boolean hasIntrinsicSize(CreationMoment moment) {
        return moment != null && moment.getIntrinsicHeight() > 0 && moment.getIntrinsicWidth() > 0;
    }
}
