/*
 * Downloads URIs into a per-class cache directory and keeps that directory under a tenth of the
 * size of its filesystem. Static helpers send start intents for a single URI, a batch of URIs, or
 * cancellation. onStartCommand queues each URI with addFirst when priority is set and with add
 * otherwise, then trims the cache. The worker thread started in onCreate takes URIs from the
 * shared WorkQueue and runs cacheUri on each, and onDestroy stops that worker and clears the
 * queue.
 */
package com.dalviza.melribex.cache;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Pair;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.RetrofitApiBuilder;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.concurrent.WorkQueue;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Strings;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class NetworkCacheService extends Service {
    private static final String cacheUriAction    = ActivityConstants.actionName("CACHE_URI");
    static final         String cacheUrisAction   = ActivityConstants.actionName("CACHE_URIS");
    private static final String cancelCacheAction = ActivityConstants.actionName("CANCEL_CACHE_MEDIA");

    static final String urisExtra     = ActivityConstants.extraName("URIS");
    static final String priorityExtra = ActivityConstants.extraName("PRIORITY");

    private static final String           className   = NetworkCacheService.class.getSimpleName();
    /**
     * The lock is static, so every instance shares it; trimCache holds its write lock while it
     * lists and deletes files.
     */
    private static       ReadWriteLock    cacheLock   = new ReentrantReadWriteLock();
    private              List<Worker>     workers;
    /**
     * Created in onCreate and shared with the worker thread; onStartCommand adds to it, and the
     * cancel action clears it.
     */
    private              WorkQueue<Uri>   workQueue;

    /**
     * Priority is always true here, so onStartCommand queues this URI with addFirst rather than
     * add.
     */
    static void cacheWithPriority(Uri uri) {
        Context context = MelribexApplication.getContext();
        context.startService(new Intent(context, NetworkCacheService.class)
                .setAction(NetworkCacheService.cacheUriAction)
                .putExtra(NetworkCacheService.priorityExtra, true)
                .setData(uri));
    }

    /**
     * Queues the video and the cover of melribex (the cover closest to width) with priority, from
     * the app's background executor.
     */
    public static void precache(Melribex melribex, int width) {
        MelribexApplication.getInstance().getExecutorService().submit(new MelribexCacheCallable(melribex, width));
    }

    public static void cancelCaching() {
        Context context = MelribexApplication.getContext();
        context.startService(new Intent(context, NetworkCacheService.class)
                .setAction(NetworkCacheService.cancelCacheAction));
    }

    /**
     * Runs on the worker thread and blocks on the network. If the cache file already exists, the
     * URI is skipped after a single file check. Failures, including a non-2xx status, are logged
     * rather than thrown.
     */
    public static void cacheUri(Uri uri) {
        File cacheFile = getCacheFile(uri);
        if (IO.exists(cacheFile)) {
            return;
        }

        // Download into a temporary file first, then move it in place
        File tempCacheFile = new File(cacheFile.getAbsolutePath() + ".cache_temp");
        tempCacheFile.getParentFile().mkdirs();
        cacheFile.getParentFile().mkdirs();

        Request request = new Request.Builder().get().url(uri.toString()).build();
        Call call = RetrofitApiBuilder.getHttpClient().newCall(request);

        BufferedSource source = null;
        BufferedSink tempFileSink = null;

        try {
            Response response = call.execute();
            source = response.body().source();
            // The body source is taken before the status check, so the finally block also closes
            // it when the status is an error.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected HTTP status " + response.code());
            }
            tempFileSink = Okio.buffer(Okio.sink(tempCacheFile));
            tempFileSink.writeAll(source);

            // Closing here flushes the buffered bytes before the move; the second close in finally
            // only matters when an exception skipped this line.
            IO.closeQuietly((Closeable) tempFileSink);

            IO.move(tempCacheFile, cacheFile);
        } catch (IOException e) {
            Log.w("Fg/NetworkCacheService", "Error caching " + uri, e);
        } finally {
            IO.closeQuietly((Closeable) tempFileSink);
            IO.closeQuietly(source);
            IO.delete(tempCacheFile);
        }
    }

    /**
     * The file under which uri is cached by {@link #cacheUri(Uri)}; it exists once the download
     * has finished.
     */
    public static File getCacheFile(Uri uri) {
        // The name is a hash of the full URI string plus the suffix from
        // Strings.getExtensionOrDefault, with .cache as the default, so the same URI always maps
        // to the same file.
        return new File(Storage.getCacheDirFor(className), IO.hash(uri.toString().getBytes()) + Strings.getExtensionOrDefault(uri, ".cache"));
    }

    private static void trimCache()  {
        cacheLock.writeLock().lock();
        try {
            File networkCacheDirectory = Storage.getCacheDirFor(className);

            File[] files = networkCacheDirectory.listFiles();
            // listFiles returns null when the directory can't be read, and in that case, as with
            // an empty directory, there is nothing to trim.
            if (files == null || files.length == 0) {
                Log.warn("Fg/NetworkCacheService", "getNetworkCacheDirectory.listFiles()==null or length is 0");
                return;
            }

            // Newest files first
            List<File> sortedFiles = Stream.of(files)
                    .map(file -> new Pair<Long, File>(file.lastModified(), file))
                    .sorted((p, q) -> q.first.compareTo(p.first))
                    .map(p -> p.second)
                    .collect(Collectors.toList());

            // The long getters exist from API 18; older versions use the int getters, whose
            // results are widened to long.
            boolean useAPIv18 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

            final long blockSize;
            final long blockCount;
            StatFs stat = new StatFs(Storage.getCacheDirFor(className).getPath());
            if (useAPIv18) {
                blockSize = stat.getBlockSizeLong();
                blockCount = stat.getBlockCountLong();
            } else {
                blockSize = stat.getBlockSize();
                blockCount = stat.getBlockCount();
            }
            // This is the total size of the filesystem, not its free space. For example, 3,906,250
            // blocks of 4096 bytes give 16,000,000,000 bytes and a cap of 1,600,000,000.
            final long totalSpace = blockSize * blockCount;
            final double cacheRatio = .1;
            final long maxCacheSize = (long) (totalSpace * cacheRatio);

            long usedSpace = 0;
            // Sizes are summed newest first. Once the running total passes the cap, every later
            // file is deleted, except temp files still being written.
            for (File file : sortedFiles) {
                usedSpace += file.length();
                // With a 100 MB cap, files of 60, 30 and 20 MB (newest first) give running totals
                // of 60, 90 and 110, so only the 20 MB file is deleted. Deleted files still count
                // toward usedSpace.
                if (usedSpace > maxCacheSize && !file.getAbsolutePath().endsWith(".cache_temp")) {
                    IO.delete(file);
                }
            }
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; a null intent or an empty action is ignored
        // and the cache is not trimmed.
        if (intent != null) {
            String action = intent.getAction();
            if (!Strings.isEmpty(action)) {
                if (action.equals(cancelCacheAction)) {
                    // Drops the queued URIs; a URI the worker has already taken is still
                    // downloaded.
                    workQueue.clear();
                } else if (action.equals(cacheUriAction)) {
                    boolean priority = intent.getBooleanExtra(priorityExtra, false);
                    if (priority) {
                        workQueue.addFirst(intent.getData());
                    } else {
                        workQueue.add(intent.getData());
                    }
                } else if (action.equals(cacheUrisAction)) {
                    boolean priority = intent.getBooleanExtra(priorityExtra, false);
                    Uri[] uris = Bundles.getArray(intent.getExtras(), Uri.class, urisExtra, new Uri[]{});
                    for (Uri uri : uris) {
                        if (priority) {
                            workQueue.addFirst(uri);
                        } else {
                            workQueue.add(uri);
                        }
                    }
                } else {
                    throw new IllegalArgumentException("Unknown action: " + action);
                }
                // Runs after every recognised action, cancel included; an unknown action throws
                // before reaching this line.
                trimCache();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent is handled above.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        workQueue = new WorkQueue<>();
        workers = new ArrayList<>();
        // The loop body runs once, with i equal to 0, so the service has one worker.
        for (int i = 0; i <= 0; i++) {
            Worker worker = new Worker(workQueue);
            workers.add(worker);
            worker.start();
        }
        Log.debug("Fg/NetworkCacheService", "Started with " + workers.size() + " threads");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Worker worker : workers) {
            // running is cleared before the interrupt, so when take() throws InterruptedException
            // the worker's continue rechecks the flag and the loop ends.
            worker.running = false;
            worker.interrupt();
            try {
                // Waits up to 5 seconds; if the join itself throws, the thread is stopped
                // forcibly.
                worker.join(5000);
            } catch (Throwable ignored) {
                worker.stop();
            }
        }
        workers = null;
        Log.debug("Fg/NetworkCacheService", "Abandoned " + workQueue.queuedCount() + " tasks onDestroy()");
        workQueue.clear();
        workQueue = null;
    }

    private class Worker extends Thread {
        private WorkQueue<Uri> queue;

        /**
         * Volatile, so the false written by onDestroy on another thread is seen by this loop.
         */
        volatile boolean running = true;

        public Worker(WorkQueue<Uri> queue) {
            super("NetworkCacheService.Worker-" + 0);
            this.queue = queue;
        }

        @Override
        public void run() {
            Uri uri;
            while (running) {
                try {
                    // Blocks until a URI is available; an interrupt sends control back to the
                    // running check.
                    uri = queue.take();
                } catch (InterruptedException e) {
                continue;
            }

                try {
                    cacheUri(uri);
                } catch (Throwable t) {
                    Log.error("Fg/NetworkCacheService", "Error in worker", t);
                } finally {
                    // Reports the URI to the queue as finished even when cacheUri threw, so the
                    // logged counts cover failed downloads too.
                    queue.finish(uri);
                }

                Log.debug("Fg/NetworkCacheService", queue.queuedCount() + " task(s) in the queue, " + queue.runningCount() + " task(s) running");
            }
        }
    }
}
