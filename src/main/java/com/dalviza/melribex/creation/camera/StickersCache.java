/*
 * Downloads sticker zip archives through an asset file cache, unzips each into its own directory
 * and reports the progress. A single shared instance holds two relays: stickerRelay records the
 * sticker most recently passed to download or reset, and progressRelay carries progress events.
 * observeProgress pairs the two so that subscribers only see progress for the current sticker.
 * download publishes its percentages to progressRelay, while observeSticker runs the same fetch
 * and unzip but only signals its own subscriber.
 */
package com.dalviza.melribex.creation.camera;

import android.net.Uri;

import com.dalviza.melribex.api.creation.Sticker;
import com.dalviza.melribex.creation.camera.EffectsSDK.FileUtils;
import com.dalviza.melribex.player.AssetFileCache;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.util.IO;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class StickersCache {
    /**
     * Fetches return an Observable of the downloaded zip File, and fetch can report (total,
     * downloaded) byte counts to a callback.
     */
    final AssetFileCache assetCache = new AssetFileCache("stickers");
    private static final StickersCache instance = new StickersCache();

    final BehaviorRelay<StickerDownloadProgress> progressRelay = BehaviorRelay.create();

    /**
     * Holds the stickers whose fetch is in flight so that a second subscription to download for
     * the same sticker starts no second fetch. That second subscriber receives nothing. Entries
     * are removed in both the success and the error callback.
     */
    final List<Sticker> pendingStickers = Collections.synchronizedList(new ArrayList<Sticker>());

    private final BehaviorRelay<Sticker> stickerRelay = BehaviorRelay.create();

    private StickersCache() {
        // Seeding stickerRelay here gives withLatestFrom in observeProgress a value from the
        // start; progress events that arrive before any sticker value would otherwise be dropped.
        reset();
    }

    public final void reset() {
        final StickerDownloadProgress p = StickerDownloadProgress.create(Sticker.EMPTY, null, 100);
        stickerRelay.call(p.sticker);
        progressRelay.call(p);
    }

    public static StickersCache getInstance() {
        return instance;
    }

    final Observable<StickerDownloadProgress> download(final Sticker sticker) {
        // stickerRelay is updated when download is called, not when it is subscribed, so
        // observeProgress switches to this sticker even if the returned Observable is never
        // subscribed.
        stickerRelay.call(sticker);
        final File file = getStickerDir(sticker);
        // For Sticker.EMPTY, getStickerDir returns null, so the immediate 100 percent event
        // carries a null file.
        if (FileUtils.isNonEmptyDir(file) || sticker.equals(Sticker.EMPTY)) {
            final StickerDownloadProgress progress = StickerDownloadProgress.create(sticker, file, 100);
            progressRelay.call(progress);
            return Observable.just(progress);
        }

        // This Observable calls neither onNext nor onCompleted; success and progress reach
        // listeners only through progressRelay, and only errors go to the subscriber.
        return Observable.create(new Observable.OnSubscribe<StickerDownloadProgress>() {
            @Override
            public void call(final Subscriber<? super StickerDownloadProgress> subscriber) {
                if (!pendingStickers.contains(sticker)) {
                    pendingStickers.add(sticker);
                    final Uri fileUri = Uri.parse(sticker.getAssetUrl());

                    final File stickerFolder = getStickerDir(sticker);

                    // Holds the highest percent published so far, so the relay only receives
                    // strictly increasing values. For example, callbacks at 512/1024 and 520/1024
                    // both give 50, and the second is not published.
                    final AtomicInteger max = new AtomicInteger(0);
                    assetCache.fetch(fileUri, new Action2<Long, Long>() {
                        @Override
                        public void call(Long total, Long downloaded) {
                            int percent = (int) (downloaded * 100.0F / total);
                            if (percent > max.get()) {
                                max.set(percent);
                                StickerDownloadProgress progress = StickerDownloadProgress.create(sticker, null, percent);
                                progressRelay.call(progress);
                            }
                        }
                    }).observeOn(Schedulers.io()).subscribe(new Action1<File>() {

                        @Override
                        public void call(final File zipFile) {
                            // The sticker is removed from the pending list before unzipping, so a
                            // new download can start while this unzip is still running on the io
                            // scheduler.
                            pendingStickers.remove(sticker);
                            FileUtils.unzipFile(zipFile, stickerFolder.getAbsolutePath());
                            // The zip is deleted only when the unzip produced content, so a failed
                            // unzip keeps the cached archive.
                            if (FileUtils.isNonEmptyDir(stickerFolder)) {
                                IO.deleteRecursively(zipFile);
                            }
                            // The 100 percent event is sent even when the folder stayed empty;
                            // isDownloaded on that event would then return false.
                            StickerDownloadProgress progress = StickerDownloadProgress.create(sticker, stickerFolder, 100);
                            progressRelay.call(progress);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            pendingStickers.remove(sticker);
                            // Removes any partial folder and publishes 0 percent so progress
                            // listeners see the failure.
                            IO.deleteRecursively(stickerFolder);
                            progressRelay.call(StickerDownloadProgress.create(sticker, null, 0));
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onError(throwable);
                            }
                        }
                    });
                }
            }
        });
    }

    public final Observable<StickerDownloadProgress> observeSticker(final Sticker sticker) {
        return Observable.create(new Observable.OnSubscribe<StickerDownloadProgress>() {
            @Override
            public void call(final Subscriber<? super StickerDownloadProgress> subscriber) {
                final File destination = getStickerDir(sticker);
                // A directory that already has content yields one value at once; no progress is
                // published and the relays are untouched.
                if (FileUtils.isNonEmptyDir(destination)) {
                    subscriber.onNext(StickerDownloadProgress.create(sticker, destination, 100));
                } else {
                    final Uri fileUri = Uri.parse(sticker.getAssetUrl());

                    assetCache.fetch(fileUri, null).observeOn(Schedulers.io()).subscribe(new Action1<File>() {
                        @Override
                        public void call(File zipFile) {
                            FileUtils.unzipFile(zipFile, destination.getAbsolutePath());
                            if (FileUtils.isNonEmptyDir(destination)) {
                                // only delete the zip file if the unzip was successful
                                IO.deleteRecursively(zipFile);

                                StickerDownloadProgress p = StickerDownloadProgress.create(sticker, destination, 100);
                                if (subscriber != null && !subscriber.isUnsubscribed()) {
                                    subscriber.onNext(p);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // The error is not passed to the subscriber; it only removes the
                            // destination directory.
                            IO.deleteRecursively(destination);
                        }
                    });
                }
            }
        });
    }

    public final Observable<StickerDownloadProgress> observeProgress() {
        // Each progress event is paired with the latest requested sticker. Events for another
        // sticker map to null and are filtered out, so progress for sticker A that arrives after
        // download(B) is dropped.
        return progressRelay.withLatestFrom(stickerRelay, new Func2<StickerDownloadProgress, Sticker, StickerDownloadProgress>() {
            @Override
            public StickerDownloadProgress call(StickerDownloadProgress progress, Sticker sticker) {
                if (!progress.sticker.equals(sticker)) {
                    return null;
                }
                return progress;
            }
        }).filter(new Func1<StickerDownloadProgress, Boolean>() {
            @Override
            public Boolean call(StickerDownloadProgress progress) {
                return Lambdas.isNotNull(progress);
            }
        });
    }

    static File getStickerDir(Sticker sticker) {
        if (sticker.equals(Sticker.EMPTY)) return null;
        // The reluctant pattern replaces each non-word character on its own, so the name "Cool
        // Cat!" becomes the directory "Cool_Cat_" under resourceDir.
        final String stickerResourceDir = FileUtils.resourceDir + sticker.getName().replaceAll("\\W+?", "_") + File.separator;
        return new File(stickerResourceDir);
    }

    public static void deleteStickerFiles(Sticker sticker) {
        File file = getStickerDir(sticker);
        IO.deleteRecursively(file);
    }

    public static class StickerDownloadProgress {
        public Sticker sticker = new Sticker();
        public File file;
        public int percent = 0;
        public static final StickerDownloadProgress empty = new StickerDownloadProgress();

        StickerDownloadProgress() {}

        public static StickerDownloadProgress create(Sticker sticker, File file, int percent) {
            StickerDownloadProgress progress = new StickerDownloadProgress();
            progress.sticker = sticker;
            progress.file = file;
            progress.percent = percent;
            return progress;
        }

        public final boolean isDownloaded() {
            // A download counts as complete only when the file is an existing directory with
            // content.
            return file != null && file.exists() && file.isDirectory() && FileUtils.isNonEmptyDir(file);
        }

    }
}
