/*
 * Caches local copies of moment photos as JPEG working files. Each copy is downscaled to fit the
 * texture-size limit from Prefs and a pixel budget, and its file name is a hash of the source path
 * plus its extension. cacheImage does the work synchronously. It is reached directly, through
 * resolveMediaUri, through a single-thread executor (submitCacheImage, cacheMomentAsync) whose
 * queue cancelPending can discard, or through cacheAll, which walks a collection on the io
 * scheduler and reports each moment's resulting URI with a running percentage. A null result marks
 * media that could not be loaded.
 */
package com.dalviza.melribex.api.creation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.util.Bitmaps;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Tuple3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Observer;
import rx.observables.AsyncOnSubscribe;
import rx.schedulers.Schedulers;

public class CreationMomentsCache {
    private static CreationMomentsCache instance = null;
    /**
     * Runs submitted cache jobs one at a time, in submission order; cancelPending replaces it
     * rather than reusing it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Synchronized so that concurrent first calls share one lazily created instance.
     */
    public static synchronized CreationMomentsCache getInstance() {
        if (instance == null) {
            instance = new CreationMomentsCache();
        }
        return instance;
    }

    private CreationMomentsCache() {
    }

    /**
     * The name depends only on the URI path, not its scheme or authority, so a file cached once is
     * reused for any width and height requested later.
     */
    public File getCacheFile(Uri sourceUri) {
        String sourceUriPath = sourceUri.getPath();
        byte[] key = sourceUriPath.getBytes();
        String relativePath = IO.hash(key) + Strings.getExtensionOrDefault(sourceUri, ".jpg");
        return Storage.getWorkingFile(relativePath);
    }

    public Uri getCacheUri(Uri sourceUri) {
        File file = getCacheFile(sourceUri);
        return Uri.fromFile(file);
    }

    public Uri getCacheUriForMoment(CreationMoment moment) {
        Uri sourceUri = moment.getMediaItem().getSourceUri();
        return getCacheUri(sourceUri);
    }

    public boolean isCached(Uri sourceUri) {
        File cacheFile = getCacheFile(sourceUri);
        return IO.exists(cacheFile);
    }

    /**
     * shutdownNow interrupts the running job and returns the queued ones, which never run; their
     * count is what gets logged, and later submissions go to the fresh executor.
     */
    public void cancelPending() {
        ExecutorService e = executor;
        executor = Executors.newSingleThreadExecutor();
        Log.info("FG/CreationMomentsCache", e.shutdownNow().size() + " cache operations canceled");
    }

    /**
     * Emits one inner Observable per moment, pairing it with the URI from resolveMediaUri; the
     * iterator over the collection is the per-subscription state.
     */
    public class CacheAllOnSubscribe extends AsyncOnSubscribe<Iterator<CreationMoment>, Pair<CreationMoment, Uri>> {
        private Collection<CreationMoment> moments;

        public CacheAllOnSubscribe(Collection<CreationMoment> moments) {
            this.moments = moments;
        }

        @Override
        protected Iterator<CreationMoment> generateState() {
            return moments.iterator();
        }

        @Override
        protected Iterator<CreationMoment>
        next(Iterator<CreationMoment> momentsIterator,
             long requestedCount,
             Observer<Observable<? extends Pair<CreationMoment, Uri>>> observer) {
            // Handles exactly one moment per call, whatever requestedCount is; AsyncOnSubscribe
            // keeps calling next while demand remains, and resolveMediaUri runs here before the
            // inner Observable is built.
            if (momentsIterator.hasNext()) {
                CreationMoment moment = momentsIterator.next();
                try {
                    observer.onNext(Observable
                            .just(Pair.create(moment, resolveMediaUri(moment)))
                            .doOnNext(p -> {
                                // a moment whose media could not be loaded loses its source
                                if (p.second == null) {
                                    p.first.getMediaItem().setSourceUri(null);
                                }
                            }));
                } catch (Throwable e) {
                    // Any failure ends the whole stream with that error, and the remaining moments
                    // are not processed.
                    observer.onError(e);
                }
            } else {
                observer.onCompleted();
            }
            return momentsIterator;
        }
    }

    public Observable<Tuple3<CreationMoment, Uri, Integer>> cacheAll(Collection<CreationMoment> collection) {
        final int total = collection.size();
        final AtomicInteger completed = new AtomicInteger(0);
        return Observable
                .create(new CacheAllOnSubscribe(collection))
                .subscribeOn(Schedulers.io())
                .map(p -> {
                    // Counts finished moments across the stream: with 8 moments the third gives (3
                    // / 8f) * 100 = 37.5, truncated to 37, and the last gives 100. An empty
                    // collection emits nothing, so this never divides by a zero total.
                    int percentComplete = (int) ((completed.incrementAndGet() / (float) total) * 100);
                    return Tuple3.of(p.first, p.second, percentComplete);
                });
    }

    public Future<Uri> submitCacheImage(final Uri sourceUri, final int intrinsicWidth, final int intrinsicHeight) {
        return executor.submit(() -> cacheImage(sourceUri, intrinsicWidth, intrinsicHeight));
    }

    public Future<Uri> cacheMomentAsync(CreationMoment moment) {
        final Uri sourceUri = moment.getMediaItem().getSourceUri();
        final int intrinsicWidth = moment.getIntrinsicWidth();
        final int intrinsicHeight = moment.getIntrinsicHeight();
        return submitCacheImage(sourceUri, intrinsicWidth, intrinsicHeight);
    }

    /**
     * Only photos that CreationMoments.requiresCaching accepts are cached; any other moment gets
     * its source URI back unchanged. A null return means the photo could not be loaded.
     */
    public Uri resolveMediaUri(CreationMoment moment) throws IOException {
        Uri sourceUri = moment.getMediaItem().getSourceUri();
        if (moment.getMediaItem().isPhoto() && CreationMoments.requiresCaching(moment)) {
            int intrinsicWidth = moment.getIntrinsicWidth();
            int intrinsicHeight = moment.getIntrinsicHeight();
            sourceUri = cacheImage(sourceUri, intrinsicWidth, intrinsicHeight);
        }
        return sourceUri;
    }

    public Uri cacheImage(final Uri sourceUri, final int width, final int height) throws IOException {
        File sourceFile = new File(sourceUri.getPath());
        File cacheFile = getCacheFile(sourceUri);
        FileOutputStream output = null;

        int NEW_DIMENSIONS_MAX = Prefs.getOglMaxTexSize();
        float aspectRatio = (float) width / height;
        if (!isCached(sourceUri)) { /* cache the photo locally at limited resolution */
            Bitmap bitmap;
            int newWidth = width;
            int newHeight = height;
            // Each axis is clamped to the limit in turn, keeping the aspect ratio: with a limit of
            // 2048, 3000x6000 (ratio 0.5) passes the width step, and the height step gives
            // 1024x2048.
            if (newWidth > NEW_DIMENSIONS_MAX) {
                newHeight = (int) (NEW_DIMENSIONS_MAX / aspectRatio);
                newWidth = NEW_DIMENSIONS_MAX;
            }
            if (newHeight > NEW_DIMENSIONS_MAX) {
                newWidth = (int) (NEW_DIMENSIONS_MAX * aspectRatio);
                newHeight = NEW_DIMENSIONS_MAX;
            }

            // This test uses the original size and, when it applies, can only shrink the clamped values.
            // For 4000x3000 (12,000,000 pixels): newWidth = sqrt(1,638,400 * 1.333) = 1478 and
            // newHeight = 1478 / 1.333 = 1108.
            if (width * height > 1638400) {
                // limit the total pixel count, keeping the aspect ratio
                newWidth = Math.min(newWidth, (int) Math.sqrt(1.6384E06F * aspectRatio));
                // Continuing the 3000x6000 example: sqrt(1,638,400 * 0.5) = 905 is below 1024, so
                // the width becomes 905 and the height 905 / 0.5 = 1810.
                newHeight = (int) (newWidth / aspectRatio);
            }

            // A path that exists on disk is decoded directly; anything else goes through Glide.
            // Any decode exception on the local path returns null without writing a cache file.
            if (sourceFile.exists()) {
                try {
                    bitmap = Bitmaps.loadScaledBitmap(sourceUri.getPath(), newWidth, newHeight);
                } catch (Exception e) {
                    return null;
                }
            } else {
                FutureTarget<Bitmap> future = Glide
                        .with(MelribexApplication.getContext())
                        .asBitmap()
                        .load(sourceUri)
                        .apply(new RequestOptions().override(newWidth, newHeight))
                        .submit(newWidth, newHeight);

                try {
                    // Blocks the calling thread until Glide finishes, so cacheImage belongs on a
                    // worker thread such as the executor or the io scheduler.
                    bitmap = future.get();
                } catch (Exception e) {
                    // Only a cause whose class is exactly FileNotFoundException counts as
                    // unloadable media and yields null; any other failure, or one with no cause,
                    // becomes an IOException for the caller.
                    if (e.getCause() == null || !e.getCause().getClass().equals(FileNotFoundException.class)) {
                        throw new IOException("Error in Glide load routine", e);
                    } else {
                        // Glide was unable to load this resource.
                        return null;
                    }
                }
            }
            // A failure to open, compress or write leaves written false, so finally deletes the
            // file; otherwise isCached would later take a partial file for a valid entry.
            boolean written = false;
            try {
                output = new FileOutputStream(cacheFile);
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
                if (!written) {
                    throw new IOException("JPEG compression failed");
                }
            } finally {
                IO.closeQuietly(output);
                bitmap.recycle();
                if (!written) {
                    cacheFile.delete();
                }
            }
            Log.debug("FG/CreationMomentsCache",
                    "cached " + sourceUri + " to " + cacheFile.getAbsolutePath() +
                            " old: " + width + "x" + height +
                            " new: " + newWidth + "x" + newHeight);
        } else {
            Log.debug("FG/CreationMomentsCache", "Already cached " + sourceUri + " to " + cacheFile.getAbsolutePath());
        }
        // Returned both for freshly written files and for ones that were already cached.
        return Uri.fromFile(cacheFile);
    }
}
