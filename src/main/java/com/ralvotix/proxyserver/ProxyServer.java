package com.ralvotix.proxyserver;

import android.text.TextUtils;
import android.util.Log;

import com.ralvotix.proxyserver.cache.Cache;
import com.ralvotix.proxyserver.db.VideoProxyDB;
import com.ralvotix.proxyserver.util.MD5;
import com.ralvotix.proxyserver.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ProxyServer {

    private static final String TAG = "TAG_PROXY_ProxyServer";

    /**
     * Report key for server-wide events, kept apart from the per-video keys that getProxyUrl makes
     * with MD5.
     */
    private static final String LOG_KEY = "proxy_server_log_key";

    private static final int STATE_IDLE = 0; // 初始状态

    private static final int STATE_STARTED = 1; // ready状态，说明能够开始服务了

    private static final int STATE_RELEASED = 2; // 释放

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile ProxyServer instance;

    /**
     * Moves only forward: idle, then started once ping succeeds, then released; release returns
     * early once released is set, so that state is final.
     */
    private volatile int state = STATE_IDLE;

    private volatile boolean started; // 服务是否开始了

    private volatile ServerSocket serverSocket;

    /**
     * Stays 0 until the socket is bound; getProxyUrl builds a local URL from it only once state is
     * started.
     */
    private volatile int port; // 服务的本地port

    /**
     * Core size 0, no upper bound and a SynchronousQueue: each submitted task gets an idle thread
     * or a new one, and idle threads end after 60 seconds.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(0,
            Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(),
            new ThreadFactory() { // 自定义线程创建工厂
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // The thread id in the name tells pool threads apart in logs and thread dumps.
            thread.setName("video-proxyserver-" + thread.getId());
            return thread;
        }
    });

    private final Set<ProxyTask> tasks = new HashSet<>(); // 当前正在执行的tasks

    /**
     * 每一个proxyTask都有一个callback，当任务执行完后在这个里面remove
     */
    private final ProxyTask.ProxyTaskExecuteCallback taskCallback = new ProxyTask.ProxyTaskExecuteCallback() {

        @Override
        public final void onCompleted(ProxyTask task) {
            removeTaskAndReport(task);
        }

        @Override
        public final void onCancelled(ProxyTask task) {
            removeTaskAndReport(task);
        }

        // Several ProxyTasks can share a key, and the key's report ends only when the removed task
        // was the last one holding it: with two tasks on key K, the first removal returns early
        // and the second calls finishReport(K).
        private void removeTaskAndReport(ProxyTask task) {
            synchronized (tasks) {
                tasks.remove(task);

                // 还有相同key的task时不结束上报
                for (ProxyTask t : tasks) {
                    if (TextUtils.equals(task.key, t.key)) {
                        return;
                    }
                }
                VideoProxyReporter.finishReport(task.key);
            }
        }
    };

    /**
     * Double-checked locking: the unlocked read skips the monitor once the instance exists, and
     * the locked recheck stops two first callers from both constructing it.
     */
    public static ProxyServer getInstance() {
        if (instance == null) {
            synchronized (ProxyServer.class) {
                if (instance == null) {
                    instance = new ProxyServer();
                }
            }
        }
        return instance;
    }

    /**
     * Cache and database are set from outside this class; unless both are non-null, accepted
     * sockets are closed and getProxyUrl returns the first host.
     */
    volatile Cache cache;

    volatile VideoProxyDB database;

    volatile OkHttpClient httpClient;

    /**
     * Body of the server thread: bind, self-test with ping, mark started, then run the accept
     * loop; each exit path ends in release().
     */
    private final Runnable serverRunnable = new Runnable() {

        @Override
        public void run() {
            // socket服务开始
            try {
                // Port 0 asks the system for any free port, with a backlog of 50; binding to
                // loopback means only this device can connect.
                serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                e.printStackTrace();
                VideoProxyReporter.addErrSsocCre(LOG_KEY);
                release();
                return;
            }
            // 获取服务的本地port
            port = serverSocket.getLocalPort();

            // getLocalPort gives -1 when the socket is not bound.
            if (port == -1) {
                VideoProxyReporter.addErrSsocBound(LOG_KEY);
                release();
                return;
            }

            // 更新proxy selector的port和host
            SkipProxySelector.setHostAndPort("127.0.0.1", port);

            // 请求ping ok
            if (!ping()) {
                // On failure ping has already called release, so the thread just leaves.
                return;
            }

            // 到这里说明，proxy server serverSocket端的流程没问题，更新state为ready
            state = STATE_STARTED;

            // Counts accept failures over the loop's whole life and is never reset, so the fourth
            // failure in total ends the loop.
            int error = 0;
            Socket socket; // client socket
            try {
                while (state == STATE_STARTED) {
                    try {
                        socket = serverSocket.accept();
                    } catch (IOException e) {
                        e.printStackTrace();
                        VideoProxyReporter.addErrSocApt(LOG_KEY);
                        error++;
                        if (error > 3) break;
                        continue;
                    }
                    // A task cannot serve without cache and database, so the client is dropped
                    // instead.
                    if (cache != null && database != null) {
                        // 客户端连接交给ProxyTask处理
                        ProxyTask task = new ProxyTask(ProxyServer.this,
                                executor,
                                socket,
                                cache,
                                database,
                                taskCallback);
                        executor.execute(task);
                        synchronized (tasks) {
                            tasks.add(task);
                        }
                    } else {
                        Util.closeQuietly(socket);
                    }
                }
            } catch (Throwable e) {
                // Any unexpected error, runtime ones included, ends the loop and falls through to
                // release.
                e.printStackTrace();
                Log.e(TAG, "proxy server crashed!");
            }
            release();
        }
    };

    /**
     * Opens the server-wide report once, when getInstance creates the single instance.
     */
    private ProxyServer() {
        VideoProxyReporter.startReport(LOG_KEY);
        // Derives a client from Proxy's shared one with 10-second connect, read and write
        // timeouts.
        httpClient = Proxy.getOkHttpClient()
                .newBuilder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();
    }

    public final String getProxyUrl(String originalUrl, String... proxyHosts) {
        if (TextUtils.isEmpty(originalUrl)) {
            return null;
        }
        if (cache == null || database == null) {//cache或者db不存在，返回第一个地址
            return proxyHosts[0];
        }
        final List<String> hosts = Util.toList(proxyHosts);
        final String key = MD5.hash(originalUrl); // 视频的key

        // Opens a per-video report; on the not-started path it is closed at once with the state
        // recorded as the error.
        VideoProxyReporter.startReport(key);
        VideoProxyReporter.setType(key, 2);
        if (state != STATE_STARTED || hosts == null) {//服务没有开启或者host为null
            VideoProxyReporter.setErrSsState(key, state);
            VideoProxyReporter.finishReport(key);
            return proxyHosts[0];
        }

        final String paramsStr = Request.buildQuery(originalUrl, key, hosts);
        return "http://127.0.0.1:" + port + "/index?" + paramsStr;
    }

    /**
     * Returns the live task for the id; a cancelled or finished entry found here is pruned and
     * null returned.
     */
    private DownloadTask getTaskIfAlive(String videoId) {
        synchronized (downloadTasks) {
            DownloadTask task = downloadTasks.get(videoId);
            if (task != null) {
                if (task.isCancelled() || task.isFinished()) {
                    downloadTasks.remove(videoId);
                } else {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * Keyed by the MD5 video id; every access in this code locks on the map itself.
     */
    final Map<String, DownloadTask> downloadTasks = new HashMap<>();

    /**
     * Takes the live task out of the map for the caller, or returns null; Java monitors are
     * reentrant, so calling getTaskIfAlive under the same lock does not deadlock.
     */
    final DownloadTask removeTask(String key) {
        synchronized (downloadTasks) {
            DownloadTask task = getTaskIfAlive(key);
            if (task != null) {
                downloadTasks.remove(key);
            }
            return task;
        }
    }

    /**
     * Only the first call spawns the server thread; started is never reset, so a released server
     * cannot be started again.
     */
    public final void start() {
        if (started) return;
        started = true;
        new Thread(serverRunnable).start();
    }

    /**
     * The unlocked check is a fast path; the locked recheck makes the teardown run at most once
     * when two threads race.
     */
    private void release() {
        if (state == STATE_RELEASED) { // 已经释放，不做任何处理
            return;
        }
        synchronized (this) {
            if (state == STATE_RELEASED) { // double check
                return;
            }
            state = STATE_RELEASED;
            Util.closeQuietly(serverSocket);
            // shutdownNow interrupts running pool threads, which include ProxyTasks and any
            // pending Ping.
            executor.shutdownNow();
            cancelAllTasks();
            VideoProxyReporter.finishReport(LOG_KEY);
        }
    }

    /**
     * Holding the tasks lock keeps taskCallback from removing entries while this loop iterates.
     */
    final void cancelAllTasks() {
        synchronized (tasks) {
            for (ProxyTask task : tasks) {
                task.cancel();
            }
            tasks.clear();
        }
    }

    /**
     * Self-test of the listening socket: a Ping callable connects from a pool thread while this
     * thread accepts that one connection, answers OK to its Ping line, then waits for the client's
     * verdict. The client must be submitted before accept blocks, or accept would wait for a
     * connection no one makes.
     */
    private boolean ping() {
        boolean flag = false;
        final Ping ping = new Ping("127.0.0.1", port);
        Future<Boolean> pi = executor.submit(ping);
        Socket socket = null;
        try {
            socket = serverSocket.accept();
            // A two-second read timeout stops a silent client from hanging the server thread.
            socket.setSoTimeout(2000);
            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String firstLine = br.readLine();
            // Any first line other than Ping gets no reply, so the client reads end of stream and
            // reports false.
            if ("Ping".equals(firstLine)) {
                OutputStream out = socket.getOutputStream();
                out.write("OK\n".getBytes(Util.CHARSET));
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(socket);
        }
        try {
            // Blocks until the client finishes; its own two-second read timeout bounds the wait
            // for a reply.
            Boolean res = pi.get();
            if (res) {
                // 说明 serverSocket 端连接没问题了
                flag = true;
            } else {
                Log.e(TAG, "Ping error");
                VideoProxyReporter.addErrPing(LOG_KEY); // 标记ping失败了
                release();// 结束此服务
            }
        } catch (Throwable e) {
            // Interruption or any other failure of get counts as a failed ping.
            e.printStackTrace();
            VideoProxyReporter.addErrPing(LOG_KEY); // 标记ping失败了
            release();// 结束此服务
        }
        return flag;
    }

    /**
     * Client half of the self-test: it sends Ping and succeeds only if the first reply line is
     * exactly OK.
     */
    private static final class Ping implements Callable<Boolean> {

        private final String host;

        private final int port;

        Ping(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public final Boolean call() throws Exception {
            return sendPing();
        }

        /**
         * Every failure from connect to read is caught and turned into false, so the caller sees
         * one outcome.
         */
        private Boolean sendPing() {
            Socket socket = null;
            try {
                socket = new Socket(host, this.port);
                socket.setSoTimeout(2000);

                OutputStream out = socket.getOutputStream();
                out.write("Ping\n".getBytes(Util.CHARSET));
                out.flush();

                BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                String firstLine = br.readLine();
                if ("OK".equals(firstLine)) {
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                Util.closeQuietly(socket);
            }
            return false;
        }
    }
}
