/*
 * Serves one media player connection. run parses the request from the socket, then playUrls walks
 * the request's urls, trying each up to twice, and for each attempt chooses between replaying the
 * cache file and streaming from the network. transferFromCache sends stored or HEAD-derived header
 * bytes and then file data. When the file is still short it starts a DownloadTask and waits on
 * that task's lock whenever the file runs dry. transferFromNetwork streams a GET response to the
 * player while appending it to the cache file. One MediaPlayerWriter holds the player's byte
 * offset across all attempts, so a retry resumes where the last one stopped, and cancel may be
 * called from another thread to abort the HTTP call and download.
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
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Video proxy task
 * <p>
 * Serves one player request, either from the cache file or streamed directly from the network.
 */
class ProxyTask extends AbsTask implements Runnable {

    private final ProxyServer proxyServer;
    private final Executor executor;
    private final OkHttpClient client;
    private final Socket socket;
    private final Cache cache;
    private final VideoProxyDB db;
    private final ProxyTaskExecuteCallback callback;

    /**
     * Bytes delivered to the player across every attempt, from both the cache and the network
     * paths; reported once, when run ends.
     */
    private final AtomicInteger writtenBytes = new AtomicInteger();
    /**
     * Counts transfer attempts made by playUrls; with two urls that both keep ending in result 1,
     * it reaches 4.
     */
    private final AtomicInteger proxyTimes = new AtomicInteger();
    /**
     * Counts calls to transferFromNetwork, whichever branch of playUrls made them.
     */
    private final AtomicInteger networkTimes = new AtomicInteger();

    private Request request;
    /**
     * Set from the parsed request and used as the key for the cache file, the header database and
     * every reporter record of this request.
     */
    volatile String key;
    /**
     * Written by run and by transferFromCache when it starts a download, and nulled by
     * releaseDownloadTask, which cancel may call from another thread; readers copy it to a local
     * before use.
     */
    private volatile DownloadTask downloadTask;

    /**
     * Player request headers, forwarded by requestUrl to upstream requests and handed to any
     * DownloadTask started here.
     */
    private volatile Headers headers;
    /**
     * The latest upstream call, kept so cancelCall can abort a blocking execute or body read.
     */
    private volatile Call call;

    /**
     * Controls whether you should use cache or not.
     * <p>
     * Cleared when the cache file fails or the download task has failed.
     */
    private volatile boolean useCache = true;

    public ProxyTask(ProxyServer proxyServer, Executor executor, Socket socket,
                     Cache cache, VideoProxyDB db, ProxyTaskExecuteCallback callback) {
        this.proxyServer = proxyServer;
        // The HTTP client comes from the server, so upstream requests and any download started
        // here share its configuration.
        this.client = proxyServer.httpClient;
        this.executor = executor;
        this.socket = socket;
        this.cache = cache;
        this.db = db;
        this.callback = callback;
    }

    @Override
    public void run() {
        String errTag = "";
        // A parse failure leaves request null; the exception type is reduced to a short tag for
        // the report.
        try {
            request = Request.parse(socket.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();

            if (e instanceof RequestException) {
                errTag = e.getMessage();
            } else if (e instanceof SocketTimeoutException) {
                errTag = "SocketTimeoutException";
            } else if (e instanceof SocketException) {
                errTag = "SocketException";
            } else {
                errTag = "IOException";
            }
        }
        // With no request there is no key, so the failure is recorded under a fixed tag. The
        // record is opened and finished here because reporter methods only write into a record
        // that startReport has created.
        if (request == null) {
            Util.closeSocket(socket);
            VideoProxyReporter.startReport("TAG_PROXY_ProxyServer");
            VideoProxyReporter.setType("TAG_PROXY_ProxyServer", 2);
            VideoProxyReporter.addErrParseRequest("TAG_PROXY_ProxyServer", errTag);
            VideoProxyReporter.finishReport("TAG_PROXY_ProxyServer");
        } else {
            key = request.key;
            headers = request.headers;

            OutputStream out;
            try {
                // Without an output stream nothing can reach the player, so the task returns
                // before touching the cache and without calling the callback.
                out = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
                Util.closeSocket(socket);
                //错误
                VideoProxyReporter.addErrOutStream(key);
                return;
            }

            cache.beginUse(key);
            VideoProxyReporter.startReport(key);
            VideoProxyReporter.setType(key, 2);

            // The player's offset starts at the request's range start, with a negative value
            // clamped to 0.
            MediaPlayerWriter mediaPlayerWriter = new MediaPlayerWriter(out, Math.max(request.rangeStart, 0));

            // Takes any task the server holds for this key, so transferFromCache can wait on it
            // instead of starting another, and releaseDownloadTask cancels it when the request
            // ends.
            downloadTask = proxyServer.removeTask(key);
            boolean errors = playUrls(request.urls, mediaPlayerWriter);

            cache.endUse(key);

            VideoProxyReporter.addWriteBytes(key, writtenBytes.get());
            // errors stays false only when playUrls ran out of urls and retries without a transfer
            // finishing, being cancelled or losing the player socket, so this marks a request that
            // could not be served.
            if (!errors && !isCancelled()) {
                VideoProxyReporter.addErrProxyTask(key);
            }
            VideoProxyReporter.setProxyTimes(key, proxyTimes.get());
            VideoProxyReporter.setNetworkTimes(key, networkTimes.get());

            // Socket, download and call are released before the callback runs.
            Util.closeSocket(socket);
            releaseDownloadTask();
            cancelCall();

            if (callback != null) {
                // The callback chosen depends only on isCancelled at this point, not on what
                // playUrls returned.
                if (isCancelled()) {
                    callback.onCancelled(this);
                } else {
                    callback.onCompleted(this);
                }
            }
        }
    }

    /**
     * Tries each url up to two times. A transfer result of 1 means "try again / try the next url",
     * any other result ends the request.
     */
    private boolean playUrls(List<String> urls, MediaPlayerWriter w) {
        // errors is set when a transfer returns 0 or 2, on cancellation, or when the player socket
        // fails; each of these ends both loops at once.
        int size = urls.size();
        boolean errors = false;
        FOREACH_URL:
        for (int i = 0; i < size; i++) {
            if (isCancelled()) {
                errors = true;
                break;
            }

            String url = urls.get(i);
            // Urls already marked failed are skipped. The check is repeated inside the retry loop
            // because an attempt may mark the url.
            if (isFailed(url)) {
                continue;
            }

            for (int j = 0; j < 2; j++) {
                if (isCancelled()) {
                    errors = true;
                    break FOREACH_URL;
                }
                if (isFailed(url)) {
                    continue FOREACH_URL;
                }

                try {
                    proxyTimes.incrementAndGet();
                    int canNext = -1;
                    if (useCache) {
                        File cacheFile = cache.getFile(key);
                        // The cache branch is taken only when the file already holds bytes past
                        // the player's offset. For a 5000-byte file at offset 2000, remaining is
                        // 3000 and the file is replayed; at offset 5000 the network is used.
                        long remaining = cacheFile.length() - w.offset;
                        VideoHttpHeaderInfo headerInfo = db.query(key);
                        if (remaining > 0) {
                            VideoProxyReporter.addCacheHit(key, (int) remaining, headerInfo == null ? -1 : headerInfo.contentLength);

                            canNext = transferFromCache(headerInfo, cacheFile, w, url);
                        } else {
                            canNext = transferFromNetwork(w, url);
                        }
                    } else {
                        canNext = transferFromNetwork(w, url);
                    }
                    // Any result other than 1 ends the request: 0 means the range was fully
                    // delivered, and 2 means the task was cancelled.
                    if (canNext != 1) {
                        errors = true;
                        break FOREACH_URL;
                    }
                } catch (IOException e) {
                    if (e instanceof SocketTimeoutException) {
                        VideoProxyReporter.addErrTimeout(key);
                    } else if (e instanceof UnknownHostException) {
                        VideoProxyReporter.addErrUnknownHost(key);
                    } else if (e instanceof SocketException) {
                        VideoProxyReporter.addErrSocket(key);
                    }
                } catch (SocketWriteException e) {
                    e.printStackTrace();
                    errors = true;
                    break FOREACH_URL;
                } catch (RandomAccessFileWrapper.FileException e) {
                    e.printStackTrace();
                    useCache = false;
                }
            }
        }

        return errors;
    }

    /**
     * Transmit cache file to player
     * <p>
     * First transfer header information, Then transfer parts of body according to the task situation
     */
    private int transferFromCache(VideoHttpHeaderInfo headerInfo, File cacheFile,
                                  MediaPlayerWriter w, String url
    ) throws IOException, SocketWriteException, RandomAccessFileWrapper.FileException {
        byte[] headerBytes;
        // Stored header info is used when present. Otherwise a HEAD request must give a valid mime
        // and a positive length, and its info is stored so later requests skip the HEAD.
        if (headerInfo != null) {
            headerBytes = Util.headerFromInfo(headerInfo, w.offset).getBytes(Util.CHARSET);

        } else {
            Response r = requestUrl(url, w.offset, request.rangeEnd, "HEAD");
            String head = Util.headerFromResponse(r);
            if (TextUtils.isEmpty(head)) {
                addFailed(url);
                return 1;
            }

            String mime = r.header("Content-Type", null);
            int contentLength = Util.getContentLength(r);

            if (!Util.isValidMime(mime) || contentLength <= 0) {
                //VideoProxy日志上报
                //错误
                if (!Util.isValidMime(mime)) {
                    VideoProxyReporter.addErrMime(key, mime);
                }
                if (contentLength <= 0) {
                    VideoProxyReporter.addErrClen(key);
                }

                addFailed(url);
                return 1;
            }

            headerInfo = new VideoHttpHeaderInfo(key, mime, contentLength);
            db.insert(headerInfo);
            headerBytes = head.getBytes(Util.CHARSET);
        }

        if (isCancelled()) {
            return 2;
        }

        // writeHeader writes only on the first call per connection, so after a retry the earlier
        // header stands and only body bytes follow.
        w.writeHeader(headerBytes, headerBytes.length);

        DownloadTask current = downloadTask;
        // A download starts only if the file is shorter than the full content and no live download
        // exists. It is given the urls not yet marked failed and stored in downloadTask, so
        // releasing it later cancels it.
        if (cacheFile.length() < headerInfo.contentLength && (current == null || current.isCancelled() || current.isFinished())) {
            List<String> newList = filterFailed(request.urls);
            // Returning 1 lets playUrls retry; the header already written is not sent again.
            if (newList == null || newList.isEmpty()) {
                return 1;
            }

            current = new DownloadTask(client, key, key, newList,
                    cache, db, -1, this.headers, null);
            downloadTask = current;
            executor.execute(current);
        }

        byte[] buf = new byte[8192];
        int nothing = 0;
        RandomAccessFileWrapper raf = null;
        try {
            raf = new RandomAccessFileWrapper(cacheFile, "r");
            // The player's offset is also the file position of the next byte to send.
            raf.seek(w.offset);
            // The transfer ends at the content length, capped by a positive rangeEnd; content
            // length 10000 with rangeEnd 4000 stops once offset reaches 4000.
            int length = headerInfo.contentLength;
            if (request.rangeEnd > 0) {
                length = Math.min(length, request.rangeEnd);
            }
            while (w.offset < length) {
                if (isCancelled()) {
                    return 2;
                }

                final int read = raf.read(buf);
                // No bytes are available at this offset yet, so the file has not been filled this
                // far.
                if (read <= 0) {
                    DownloadTask running = downloadTask;
                    // A failed download will not grow the file, so caching is dropped and the
                    // attempt is retried from the network.
                    if (running != null && running.failed) {
                        useCache = false;
                        return 1;
                    }
                    // nothing counts consecutive empty reads and resets on data. After fifteen
                    // waits of up to one second each, the sixteenth empty read gives up with 1.
                    nothing++;
                    if (nothing > 15) {
                        VideoProxyReporter.addWTimes(key);
                        return 1;
                    }
                    if (isCancelled()) {
                        return 2;
                    }
                    // wait for the download task to write more data
                    DownloadTask task = downloadTask;
                    if (task != null) {
                        // Waits up to one second on the download task's lock, or less if notified;
                        // an interrupt is only logged, and the loop reads again.
                        synchronized (task.lock) {
                            try {
                                task.lock.wait(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        return 1;
                    }
                } else {
                    // write advances w.offset, which keeps it aligned with the file position that
                    // raf.read has reached.
                    w.write(buf, read);
                    writtenBytes.addAndGet(read);
                    nothing = 0;
                }
                if (isCancelled()) {
                    return 2;
                }
            }

            return 0;
        } finally {
            if (raf != null) {
                Util.closeQuietly(raf.randomAccessFile);
            }
        }
    }

    /**
     * Network loading, transmit to the player while downloading
     * <p>
     * Save to cache file(if it is enabled).
     */
    private int transferFromNetwork(MediaPlayerWriter w, String url
    ) throws SocketWriteException, IOException {
        // Any download for this key is cancelled first, since this method writes the cache file
        // itself.
        releaseDownloadTask();

        networkTimes.incrementAndGet();

        // The GET starts at w.offset, so the body continues right after the bytes the player
        // already has.
        Response r = requestUrl(url, w.offset, request.rangeEnd, "GET");
        if (r == null) {
            addFailed(url);
            return 1;
        }
        // A non-success status or a null body returns 1 so playUrls retries; a status failure also
        // counts the code and marks the url failed.
        if (!r.isSuccessful()) {
            String errorMessage;
            if (!TextUtils.isEmpty(r.message())) {
                errorMessage = String.valueOf(r.code()) + "," + r.message();
            } else {
                errorMessage = String.valueOf(r.code());
            }

            errorMessage = errorMessage + "," + w.offset;
            errorMessage = errorMessage + "," + "ProxyTask";

            //错误，网络异常错误码失败网络错误上报
            VideoProxyReporter.addErrCode(key, r.code());

            r.close();
            addFailed(url);
            return 1;
        }
        if (r.body() == null) {
            return 1;
        }

        String mime = r.header("Content-Type", null);
        // A response whose mime Util.isValidMime rejects is counted, closed and its url marked
        // failed before retrying.
        if (!Util.isValidMime(mime)) {
            //错误，mime错误上报
            VideoProxyReporter.addErrMime(key, mime);

            r.close();
            addFailed(url);
            return 1;
        }

        InputStream inputStream = null;
        int totalTransfer = 0;

        /** Transmission rate statistics. */
        float minSpeed = -1;
        long lastTimes, times;

        RandomAccessFileWrapper cacheFile = null;
        try {
            String head = Util.headerFromResponse(r);
            if (isCancelled()) {
                return 2;
            }
            byte[] headerBytes = head.getBytes(Util.CHARSET);
            w.writeHeader(headerBytes, headerBytes.length);

            if (isCancelled()) {
                return 2;
            }

            File rawCacheFile = cache.getFile(key);

            // The local copy fixes the cache decision for this attempt. The file is written only
            // when it already reaches the offset, so no gap is left: a 1000-byte file at offset
            // 1500 is streamed without caching.
            boolean useCache = this.useCache;
            if (useCache && rawCacheFile.length() >= w.offset) {
                int contentLength = Util.getContentLength(r);
                // Header info is stored only when none exists yet and the response length is
                // positive.
                if (contentLength > 0 && db.query(key) == null) {
                    VideoHttpHeaderInfo headerInfo = new VideoHttpHeaderInfo(key, mime, contentLength);
                    db.insert(headerInfo);
                }

                try {
                    // If opening or seeking the file fails, the stream continues without caching.
                    cacheFile = new RandomAccessFileWrapper(rawCacheFile, "rwd");
                    cacheFile.seek(w.offset);
                } catch (RandomAccessFileWrapper.FileException e) {
                    e.printStackTrace();
                    cacheFile = null;
                }
            }

            final byte[] buf = new byte[8192];

            //开始传输的计数
            lastTimes = SystemClock.elapsedRealtime();
            inputStream = r.body().byteStream();
            int speedBytes = 0;
            // The loop runs until the stream reports end of data; a read of 0 bytes sends nothing.
            for (int read; (read = inputStream.read(buf)) >= 0; ) {
                speedBytes += read;
                times = SystemClock.elapsedRealtime();

                //距离开始传输大于1s，网速可以被计算了
                if ((times - lastTimes) >= 1000) {
                    //距离开始此传输时间（）s
                    float seconds = (times - lastTimes) / 1000.0F;
                    // Speed is in KB per second over the window: 3072 bytes in 1500 ms gives 3 /
                    // 1.5 = 2.0. minSpeed keeps the lowest window and stays -1 if no window
                    // reached one second.
                    float speed = (speedBytes / 1024.0F) / seconds;
                    if (minSpeed > 0) {
                        minSpeed = Math.min(minSpeed, speed);
                    } else {
                        minSpeed = speed;
                    }

                    lastTimes = times;
                    speedBytes = 0;
                }

                if (isCancelled()) {
                    return 2;
                }

                if (read > 0) {
                    w.write(buf, read);
                    totalTransfer += read;
                    // A failed cache write closes the file and stops caching, but the player
                    // stream carries on.
                    if (cacheFile != null) {
                        try {
                            cacheFile.write(buf, read);
                        } catch (Throwable t) {
                            Util.closeQuietly(cacheFile.randomAccessFile);
                            cacheFile = null;
                        }
                    }
                }

                if (isCancelled()) {
                    return 2;
                }
            }

            return 0;
        } finally {

            // This block runs on every exit, including cancel returns and exceptions, so partial
            // byte counts still reach the reporter and writtenBytes.
            Util.closeQuietly(inputStream);
            r.close();

            if (cacheFile != null) {
                Util.closeQuietly(cacheFile.randomAccessFile);
            }

            VideoProxyReporter.addDownloadBytes(key, totalTransfer);
            VideoProxyReporter.recordMinSpeed(key, minSpeed);
            writtenBytes.addAndGet(totalTransfer);
        }
    }

    /**
     * Request the original video url
     */
    private Response requestUrl(String url, int offset, int rangeEnd, String method) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // Only HEAD changes the method; any other value leaves the builder's default GET.
        if ("HEAD".equalsIgnoreCase(method)) {
            builder.head();
        }

        /** Transmit header from player. */
        Headers headers = this.headers;
        if (headers != null) {
            int count = headers.size();
            for (int i = 0; i < count; i++) {
                String headerName = headers.name(i);
                // Range is dropped because it is rebuilt from the current offset below; the
                // connection headers describe the player's own hop.
                if ("Range".equalsIgnoreCase(headerName)) {
                    continue;
                }
                if ("Connection".equalsIgnoreCase(headerName)) {
                    continue;
                }
                if ("Proxy-Connection".equalsIgnoreCase(headerName)) {
                    continue;
                }

                builder.addHeader(headerName, headers.value(i));
            }
        }

        /** Seek parameters. */
        String range = Util.buildRange(offset, rangeEnd);
        // No Range header is sent when buildRange returns null.
        if (range != null) {
            builder.header("Range", range);
        }

        /** The original video address. */
        builder.url(url);

        okhttp3.Request request = builder.build();
        // call is stored before execute blocks, so cancelCall on another thread can abort it.
        return (call = client.newCall(request)).execute();
    }

    @Override
    public final void cancel() {
        // Besides the base cancel, aborts the in-flight HTTP call and the download, so a blocking
        // network read in run's thread ends.
        super.cancel();
        cancelCall();
        releaseDownloadTask();
    }

    private void cancelCall() {
        // The field is nulled before cancelling, so a later call from run or cancel finds nothing
        // left to cancel.
        Call call = this.call;
        this.call = null;
        if (call != null) {
            call.cancel();
        }
    }

    private void releaseDownloadTask() {
        // Same swap-then-cancel pattern as cancelCall, used both at the end of run and by cancel.
        DownloadTask task = downloadTask;
        downloadTask = null;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Tracks how many body bytes have reached the player, starting from the range start; the
     * transfer methods read offset to pick the file position and the Range value.
     */
    private static class MediaPlayerWriter {
        private final OutputStream out;
        int offset;
        private boolean headerWritten;

        MediaPlayerWriter(OutputStream out, int rangeStart) {
            this.out = out;
            offset = rangeStart;
        }

        /**
         * The header is written at most once per writer, and a write failure becomes
         * SocketWriteException, so playUrls stops.
         */
        final void writeHeader(byte[] data, int length) throws SocketWriteException {
            if (!headerWritten) {
                try {
                    out.write(data, 0, length);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new SocketWriteException();
                }
                headerWritten = true;
            }
        }

        final void write(byte[] data, int length) throws SocketWriteException {
            try {
                out.write(data, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
                throw new SocketWriteException();
            }
            // Offset advances only after a successful body write, never for header bytes.
            offset += length;
        }
    }

    /**
     * run calls one of these after serving a parsed request, but not after a parse or output
     * stream failure.
     */
    public interface ProxyTaskExecuteCallback {

        /** Task complete. */
        void onCompleted(ProxyTask task);

        /** Task cancelled. */
        void onCancelled(ProxyTask task);
    }
}
