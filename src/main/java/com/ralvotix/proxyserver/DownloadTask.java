/*
 * Downloads a video source into a cache file, resuming from the file's current length with an HTTP
 * Range request and trying a list of candidate URLs in turn. run() wraps the work in
 * cache.beginWrite/endWrite, lets tryAllUrls give each URL up to two attempts through
 * downloadFrom, then reports byte, request and speed statistics and calls the callback. Threads
 * waiting on the lock object are woken after each chunk is written. cancel() may come from another
 * thread: it sets the state, reports once and aborts the in-flight Call.
 */
package com.ralvotix.proxyserver;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvotix.proxyserver.cache.Cache;
import com.ralvotix.proxyserver.db.VideoHttpHeaderInfo;
import com.ralvotix.proxyserver.db.VideoProxyDB;
import com.ralvotix.proxyserver.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

class DownloadTask extends AbsTask implements Runnable {

    public interface Callback {

        void onFinished(String key);
    }

    protected final String key;
    private final OkHttpClient client;
    private final String url;
    private final List<String> urls;
    private final Cache cache;
    private final VideoProxyDB db;
    private final int length;
    private final Headers headers;
    private final Callback callback;
    /**
     * The lock is the task itself, so code that waits on the task is woken by the notifyAll after
     * each write.
     */
    final Object lock;
    /**
     * Set to true when tryAllUrls ends by completing or by being cancelled. The failed flag is set
     * only when the cache file fails.
     */
    protected volatile boolean finished;
    volatile boolean failed;
    /**
     * Holds the request in flight so that cancel() on another thread can abort a blocking execute
     * or read.
     */
    private volatile Call call;
    private final AtomicInteger downloadedBytes = new AtomicInteger();
    private final AtomicInteger requestCount = new AtomicInteger();
    /**
     * A value of -1 means no one-second sample has been taken yet. After that it keeps the lowest
     * KB/s sample seen.
     */
    private volatile float speed = -1;
    /**
     * Makes sure the statistics are sent once, whichever of cancel() and run() reaches
     * reportAndCancel first.
     */
    private final AtomicBoolean reportPending = new AtomicBoolean(true);

    public DownloadTask(OkHttpClient client,
                        String key,
                        String url, // for reporting only
                        List<String> urls,
                        Cache cache,
                        VideoProxyDB db,
                        int length,
                        Headers headers,
                        Callback callback) {
        // Only headers and callback may be null. A length of zero or less is accepted and means
        // the cached file length is checked against the stored header info instead.
        if (client == null || TextUtils.isEmpty(key) ||
            TextUtils.isEmpty(url) || urls == null || urls.isEmpty() || cache == null || db == null) {
            throw new IllegalArgumentException("argument can't be empty!");
        }
        this.client = client;
        this.key = key;
        this.url = url;
        this.urls = urls;
        this.cache = cache;
        this.db = db;
        this.length = length;
        this.headers = headers;
        this.callback = callback;
        lock = this;
    }

    @Override
    public void run() {
        cache.beginWrite(key);
        // Try to download from each url until done or cancelled.
        finished = tryAllUrls();
        cache.endWrite(key);
        // The state becomes 2 only after the report is sent and the call is dropped, and the
        // callback runs last, so isFinished() is already true when onFinished fires.
        reportAndCancel();
        state = 2;
        if (callback != null) {
            callback.onFinished(key);
        }
    }

    private boolean tryAllUrls() {
        int failedTimes;
        final int URL_COUNT = urls.size();
        for (int urlIndex = 0; urlIndex < URL_COUNT; urlIndex++) {
            if (isCancelled()) {
                // Cancellation counts as done here, so run() records finished as true.
                return true;
            }
            String url = urls.get(urlIndex);
            // Skip failed url.
            if (isFailed(url)) {
                continue;
            }
            failedTimes = 0;
            // Retry download from the url until done or cancelled or unrecoverable error.
            while (failedTimes < 2) {
                if (isCancelled()) {
                    return true;
                }
                // Cannot download from this url due to failure.
                if (isFailed(url)) {
                    break;
                }
                try {
                    // Both 0 (complete) and 2 (cancelled) end the whole search. Only 1 leads to
                    // another attempt, and an IOException also uses up one of the two attempts
                    // after its type is reported.
                    int success = downloadFrom(url);
                    if (success != 1) {
                        // Done or cancelled
                        return true;
                    }
                } catch (IOException e) {
                    if (e instanceof SocketTimeoutException) {
                        VideoProxyReporter.addErrTimeout(this.url);
                    } else if (e instanceof UnknownHostException) {
                        VideoProxyReporter.addErrUnknownHost(this.url);
                    } else if (e instanceof SocketException) {
                        VideoProxyReporter.addErrSocket(this.url);
                    }
                } catch (RandomAccessFileWrapper.FileException e) {
                    e.printStackTrace();
                    failed = true;
                    return false;
                }
                failedTimes++;
            }
        }
        // Still not done, maybe some error.
        return false;
    }

    /**
     * Write diff Range of source video to cache file.
     *
     * @param url source url to download from
     * @return 0: success, 1: fail, 2: cancelled
     * @throws IOException
     * @throws RandomAccessFileWrapper.FileException
     */
    private int downloadFrom(String url) throws IOException, RandomAccessFileWrapper.FileException {
        // For example, with 300 bytes cached and length 1000 the request resumes at byte 300. With
        // 1000 or more bytes cached, no request is made at all.
        final File storageFile = cache.getFile(key);
        final long fileLength = storageFile.length();
        // We have plenty of data.
        if (length > 0 && fileLength >= length) {
            return 0;
        }
        VideoHttpHeaderInfo videoHttpHeaderInfo = db.query(key);
        // We have plenty of data, too.
        if (videoHttpHeaderInfo != null && fileLength >= videoHttpHeaderInfo.contentLength) {
            return 0;
        }
        requestCount.incrementAndGet();
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String name = headers.name(i);
                // Range is set below; connection headers are not forwarded.
                if (!"Range".equalsIgnoreCase(name) &&
                    !"Connection".equalsIgnoreCase(name) &&
                    !"Proxy-Connection".equalsIgnoreCase(name)) {
                    builder.addHeader(name, headers.value(i));
                }
            }
        }
        // The range starts at the number of bytes already cached, so the response is appended
        // after them.
        String rangeHeader = Util.buildRangeHeader((int) fileLength, length);
        if (!TextUtils.isEmpty(rangeHeader)) {
            builder.header("Range", rangeHeader);
        }
        Request request = builder.build();
        // The call is stored before execute so cancel() can reach it. The check that follows
        // covers a cancel that ran before the call was stored.
        Call call = this.call = client.newCall(request);
        // In case this task is cancelled before getting call.
        if (isCancelled()) {
            return 2;
        }
        Response response = call.execute();
        if (response == null) {
            addFailed(url);
            return 1;
        }
        // A non-2xx status marks this URL failed, so tryAllUrls breaks out of its retry loop and
        // moves on to the next URL.
        if (!response.isSuccessful()) {
            String errorLog;
            errorLog = String.valueOf(response.code());
            if (!TextUtils.isEmpty(response.message())) {
                errorLog += "," + response.message();
            }
            if (!TextUtils.isEmpty(request.header("Range"))) {
                errorLog += "," + request.header("Range");
            }
            VideoProxyReporter.addErrCode(this.url, response.code());
            response.close();
            addFailed(url);
            return 1;
        }
        ResponseBody body = response.body();
        // A null body returns 1 without marking the URL failed, so the URL still gets its second
        // attempt.
        if (body == null) {
            return 1;
        }
        if (!Util.isValidResponse(response)) {
            //response body is not available to read
            body.close();
            addFailed(url);
            return 1;
        }
        InputStream inputStream = null;
        RandomAccessFileWrapper raf = null;
        try {
            // Mode "rwd" writes file content synchronously to storage. Seeking to fileLength
            // appends after the cached bytes.
            raf = new RandomAccessFileWrapper(storageFile, "rwd");
            raf.seek(fileLength);
            // Keep source video info in database.
            if (db.query(key) == null) {
                String mimeType = response.header("Content-Type", null);
                int totalLength = Util.getContentLength(response);
                // Try to store it if we've got data.
                if (Util.isValidMimeType(mimeType) && totalLength > 0) {
                    videoHttpHeaderInfo = new VideoHttpHeaderInfo(key, mimeType, totalLength);
                    db.insert(videoHttpHeaderInfo);
                }
            }
            inputStream = body.byteStream();
            int readLength = -1;
            int bufSize = 8192;
            byte[] buf = new byte[bufSize];
            int progress = (int) fileLength;
            int tmpBytes = 0;
            long startTime = SystemClock.elapsedRealtime();
            long endTime;
            while ((readLength = inputStream.read(buf)) >= 0) {
                tmpBytes += readLength;
                endTime = SystemClock.elapsedRealtime();
                if (endTime - startTime >= 1000) {
                    // For example, 512 KB read in 2000 ms gives 256 KB/s. The window then restarts
                    // from this moment.
                    float tmpSpeed = tmpBytes / 1024F / ((endTime - startTime) / 1000F);
                    if (speed <= 0) {
                        speed = tmpSpeed;
                    } else {
                        speed = Math.min(speed, tmpSpeed);
                    }
                    tmpBytes = 0;
                    startTime = endTime;
                }
                if (isCancelled()) {
                    return 2;
                }
                // A read may return 0 bytes, and only positive reads are written, counted and
                // signalled.
                if (readLength > 0) {
                    raf.write(buf, readLength);
                    progress += readLength;
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                    downloadedBytes.addAndGet(readLength);
                }
                if (isCancelled()) {
                    return 2;
                }
                // With a positive length, the download stops once that many bytes are cached, even
                // if the server sends more. With length 0 or less it reads to the end of the
                // stream.
                if (length > 0 && progress >= length) {
                    // We got all we need.
                    return 0;
                }
            }
            // Reached end of stream.
            return 0;
        } finally {
            Util.closeQuietly(inputStream);
            if (raf != null) {
                Util.closeQuietly(raf.randomAccessFile);
            }
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        reportAndCancel();
    }

    /**
     * Called by both cancel() and run(). getAndSet makes the report happen only once. Swapping the
     * call to null means a second invocation does not cancel it again.
     */
    private void reportAndCancel() {
        if (reportPending.getAndSet(false)) {
            VideoProxyReporter.addDownloadBytes(url, downloadedBytes.getAndSet(0));
            VideoProxyReporter.setDownloadTimes(url, requestCount.getAndSet(0));
            VideoProxyReporter.recordMinSpeed(url, speed);
            speed = 0;
        }
        Call call = this.call;
        this.call = null;
        if (call != null) {
            call.cancel();
        }
    }
}
