/*
 * Manages resource packages keyed by channel under one root directory. It loads their stored local
 * records, asks a server for updates, downloads and unpacks new versions on a three-thread pool,
 * and reports each step to a listener. The static init must run before with(), and the Builder's
 * create() sets up networking, registers the device at most once a day, and starts the local-info
 * load. Update checks made before that load finishes wait in a queue. Task callbacks post Messages
 * to a main-looper handler, where processMessage starts status reports and calls the listener.
 */
package com.bytedance.ies.geckoclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ies.geckoclient.model.PackageInfo;
import com.bytedance.ies.geckoclient.model.UpdateInfo;
import com.bytedance.ies.geckoclient.network.INetwork;
import com.bytedance.ies.geckoclient.network.NetworkApi;
import com.bytedance.ies.geckoclient.network.NetworkClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GeckoClient implements LocalInfoListener, CheckUpdateListener, UpdateStatusListener {

    /**
     * Milliseconds in a day (24 × 60 × 60 × 1000). It is the minimum gap registerDevice keeps
     * between registrations.
     */
    static final int TIME_ONE_DAY = 86400000;

    /**
     * These three statics are set by init and shared by every client. with() throws while the
     * access key or app version is empty.
     */
    private static String sAppVersion;

    private static String sDeviceId;

    /**
     * This is separate from the per-client accessKey that the constructor passes to
     * LocalInfoHelper.
     */
    private static String sAccessKey;

    /**
     * The constructor appends a slash if needed, so this value ends with "/" and file names can be
     * concatenated directly.
     */
    private String mRootDir;

    /**
     * Step codes that arrive in the status argument of the update callbacks. onUpdateStatusSuccess
     * and onUpdateStatusFail post messages only for DOWNLOAD and ZIP.
     */
    static final int UPDATE_STATUS_BEGIN = 0;

    static final int UPDATE_STATUS_DOWNLOAD = 1;

    static final int UPDATE_STATUS_ZIP = 2;

    static final int UPDATE_STATUS_PATCH = 3;

    static final int UPDATE_UPDATE_INFO = 4;

    private Context mContext;

    /**
     * Keyed by channel. ConcurrentHashMap is used because the map is handed to LocalInfoUpdateTask
     * on the pool while callers keep reading it. A null channel makes put throw.
     */
    private Map<String, PackageInfo> mPackages = new ConcurrentHashMap<>();

    private Handler mMainHandler;

    /**
     * Only execute is used on this pool, so at most three tasks run at once and the rest wait in
     * the pool's queue.
     */
    private ExecutorService mThreadPool = Executors.newScheduledThreadPool(3);

    private NetworkApi mApi;

    /**
     * Besides holding update checks made before local info is loaded, this queue is the lock that
     * orders reads and writes of isLocalInfoUpdate.
     */
    private Queue<UpdateTask> mPendingTask = new LinkedBlockingQueue<>();

    private GeckoListener mGeckoListener;

    private LocalInfoHelper mLocalInfoHelper;

    /**
     * Starts false and is set to true only in onLocalInfoUpdate.
     */
    private volatile boolean isLocalInfoUpdate;

    /**
     * These codes go in Message.what and select the branch in processMessage.
     */
    private final int MSG_PENDING_TASK = 0;

    private final int MSG_CHECK_UPDATE = 1;

    private final int MSG_DOWNLOAD_PACKAGE = 2;

    private final int MSG_UNZIP_PACKAGE = 3;

    private GeckoClient(String rootDir, String accessKey, Context context) {
        if (TextUtils.isEmpty(rootDir)) {
            throw new IllegalArgumentException("invalid gecko dir:" + rootDir);
        }
        File file = new File(rootDir);
        // mkdirs runs only for a missing path, and a failure throws. An existing regular file
        // passes this check but fails the isDirectory test below.
        if (!file.exists() && !file.mkdirs()) {
            throw new IllegalArgumentException("invalid gecko dir:" + rootDir + ", can't create directory at this path");
        }
        if (!file.isDirectory()) {
            throw new IllegalArgumentException("invalid gecko dir:" + rootDir + " is not a directory");
        }
        // Bound to the main looper, so processMessage, and every listener call it makes, runs on
        // the main thread whatever thread posted the message.
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };
        if (!rootDir.endsWith("/")) {
            rootDir += "/";
        }
        mApi = new NetworkApi();
        mContext = context;
        mRootDir = rootDir;
        // The helper receives the slash-terminated root and this client's own access key.
        mLocalInfoHelper = new LocalInfoHelper(context, accessKey, mRootDir);
    }

    public static void debug() {
        Logger2.debug();
    }

    public static void init(Context context, String accessKey, String appVersion, String deviceId) {
        // The native patch library is loaded before the arguments are checked, so it loads even
        // when the check below throws. deviceId may be empty.
        NativeLibraryLoader.loadLibrary(context, "bspatch");
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(appVersion)) {
            throw new IllegalArgumentException("empty access key or app version");
        }
        GeckoClient.sAccessKey = accessKey;
        GeckoClient.sAppVersion = appVersion;
        GeckoClient.sDeviceId = deviceId;
    }

    public static Builder with(Context context, String rootDir, String accessKey) {
        if (TextUtils.isEmpty(sAccessKey) || TextUtils.isEmpty(sAppVersion)) {
            throw new IllegalStateException("must invoke GeckoClient.init() first!");
        }
        return new Builder(rootDir, context, accessKey);
    }

    public void checkUpdate(String... channels) {
        List<PackageInfo> list = new ArrayList<>();
        // A null or empty channel list selects every registered package, and unknown channels are
        // skipped. For example, with packages a and b, checkUpdate("b", "x") checks only b.
        if (channels == null || channels.length == 0) {
            for (Map.Entry<String, PackageInfo> entry : mPackages.entrySet()) {
                if (entry.getValue() != null) {
                    list.add(entry.getValue());
                }
            }
        } else {
            for (int i = 0; i < channels.length; i++) {
                if (mPackages.get(channels[i]) != null) {
                    list.add(mPackages.get(channels[i]));
                }
            }
        }
        if (list.size() == 0) {
            Log.w("GeckoClient", "no gecko package found, invoke addGeckoPackage() to add package.");
            return;
        }
        UpdateTask task = new UpdateTask(getApi(), list, this);
        // The flag is read under the same lock onLocalInfoUpdate holds while setting it. A task is
        // therefore either queued before the flag flips, and drained by the MSG_PENDING_TASK
        // message posted after it, or run directly.
        synchronized (mPendingTask) {
            if (!isLocalInfoUpdate) {
                mPendingTask.add(task);
                return;
            }
        }
        mThreadPool.execute(task);
    }

    /**
     * Attaches each UpdateInfo to the package registered for its channel and starts a download for
     * each entry with a full package, with no server check first. A null or empty list does
     * nothing.
     */
    public void startUpdate(List<UpdateInfo> updateInfoList) {
        if (updateInfoList != null && updateInfoList.size() > 0) {
            for (int i = 0; i < updateInfoList.size(); i++) {
                UpdateInfo info = updateInfoList.get(i);
                PackageInfo packageInfo = mPackages.get(info.getChannel());
                if (packageInfo != null) {
                    packageInfo.setUpdatePackage(info);
                }
                if (info.getFullPackage() != null) {
                    PackageDownloadTask downloadTask = new PackageDownloadTask(getApi(), packageInfo, getRootDir(), this);
                    mThreadPool.execute(downloadTask);
                }
            }
        }
    }

    public PackageInfo getPackageInfo(String channel) {
        return mPackages.get(channel);
    }

    /**
     * Returns null, not an empty map, when no channels are given. Unknown channels are left out of
     * the result.
     */
    public Map<String, PackageInfo> getPackageInfo(String... channels) {
        Map<String, PackageInfo> result = null;
        if (channels != null && channels.length != 0) {
            result = new HashMap<>();
            for (int i = 0; i < channels.length; i++) {
                PackageInfo packageInfo = mPackages.get(channels[i]);
                if (packageInfo != null) {
                    result.put(channels[i], packageInfo);
                }
            }
        }
        return result;
    }

    public List<PackageInfo> getAllPackageInfo() {
        // A new list each call, so callers can change it without touching mPackages.
        List<PackageInfo> result = new ArrayList<>();
        result.addAll(mPackages.values());
        return result;
    }

    public String getRootDir() {
        return mRootDir;
    }

    GeckoClient addGeckoPackage(PackageInfo packageInfo) {
        return addGeckoPackage(packageInfo, false);
    }

    GeckoClient addGeckoPackage(PackageInfo packageInfo, boolean isOnline) {
        // Without isOnline, an existing entry for the channel wins, so the first package added
        // stays. isOnline replaces it, and null is ignored.
        if (packageInfo != null
                && (isOnline
                || !mPackages.containsKey(packageInfo.getChannel()))) {
            mPackages.put(
                    packageInfo.getChannel(), packageInfo);
        }
        return this;
    }

    GeckoClient setGeckoListener(GeckoListener listener) {
        mGeckoListener = listener;
        return this;
    }

    public static String getAccessKey() {
        return sAccessKey;
    }

    static String getAppVersion() {
        return sAppVersion;
    }

    public static String getDeviceId() {
        return sDeviceId;
    }

    NetworkApi getApi() {
        return mApi;
    }

    /**
     * File removal runs on the pool, not on the caller's thread.
     */
    private void clearPackageByChannel(String channel) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mLocalInfoHelper.clearPackageByChannel(mRootDir, channel);
            }
        });
    }

    /**
     * Deletion runs on the pool, so files may still exist when this method returns.
     */
    public void clearCache() {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                mLocalInfoHelper.clearAllPackage(mRootDir);
            }
        });
    }

    private void registerDevice() {
        if (mContext != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("gecko_local_sp", Context.MODE_PRIVATE);
            // A missing value reads as 0, so a first run registers. A clock set back before the
            // stored time makes the difference negative and postpones registration.
            long lastCheckTimestamp = preferences.getLong("last_register_device", 0);
            if (System.currentTimeMillis() - lastCheckTimestamp >= TIME_ONE_DAY) {
                DeviceRegisterTask registerTask = new DeviceRegisterTask(getApi());
                mThreadPool.execute(registerTask);
                // The timestamp is written when the task is submitted, not when it completes, so
                // the next attempt waits a full day either way.
                preferences.edit().putLong("last_register_device", System.currentTimeMillis()).apply();
            }
        }
    }

    /**
     * Static so it can be called without a client. It checks for the gecko_activate_done marker in
     * the given directory and returns false for an empty path.
     */
    public static boolean isPackageActivate(String rootDir) {
        if (TextUtils.isEmpty(rootDir)) {
            return false;
        }
        if (!rootDir.endsWith("/")) {
            rootDir = rootDir + "/";
        }
        return new File(rootDir + "gecko_activate_done").exists();
    }

    private void updateLocalInfo() {
        // With no packages registered, no task starts, so isLocalInfoUpdate stays false until
        // something else calls onLocalInfoUpdate.
        if (!mPackages.isEmpty()) {
            LocalInfoUpdateTask task = new LocalInfoUpdateTask(mLocalInfoHelper, mPackages, this);
            mThreadPool.execute(task);
        }
    }

    @Override
    public void onLocalInfoUpdate() {
        // The flag is set under the queue lock before the drain message is posted, so no check can
        // be queued after the drain.
        synchronized (mPendingTask) {
            isLocalInfoUpdate = true;
        }
        Message message = Message.obtain();
        message.what = MSG_PENDING_TASK;
        mMainHandler.sendMessage(message);
    }

    @Override
    public void onCheckUpdateSuccess(List<UpdateInfo> updateInfoList) {
        // The listener learns of success even for an empty list. Downloads then start exactly as
        // in startUpdate.
        Logger2.d("on check update done:" + updateInfoList.size());
        Message message = Message.obtain();
        message.what = MSG_CHECK_UPDATE;
        mMainHandler.sendMessage(message);
        if (updateInfoList.size() == 0) {
            return;
        }
        for (int i = 0; i < updateInfoList.size(); i++) {
            UpdateInfo info = updateInfoList.get(i);
            PackageInfo packageInfo = mPackages.get(info.getChannel());
            if (packageInfo != null) {
                packageInfo.setUpdatePackage(info);
            }
            if (info.getFullPackage() != null) {
                PackageDownloadTask downloadTask = new PackageDownloadTask(getApi(), packageInfo, getRootDir(), this);
                mThreadPool.execute(downloadTask);
            }
        }
    }

    @Override
    public void onCheckUpdateFail(Exception throwable) {
        Message message = Message.obtain();
        message.what = MSG_CHECK_UPDATE;
        // The exception in obj is what processMessage uses to tell failure from success.
        message.obj = throwable;
        mMainHandler.sendMessage(message);
    }

    @Override
    public void onUpdatePackageStatus(boolean isPatch, int status, PackageInfo packageInfo) {
        // isPatch is not used here, and the status is handed straight to the helper.
        mLocalInfoHelper.updatePackageStatus(status, packageInfo);
    }

    @Override
    public void onUpdateDone(PackageInfo packageInfo) {
        if (packageInfo != null) {
            Logger2.d("update done:" + packageInfo.getChannel());
            // A package with a stored local record is updated in place, and one without is saved
            // as a new record.
            if (packageInfo.isLocalInfoStored()) {
                mLocalInfoHelper.updatePackageInfo(packageInfo);
            } else {
                mLocalInfoHelper.savePackageInfo(packageInfo);
            }
        }
    }

    // Reported status codes: patch updates use the full-package code plus 100.
    @Override
    public void onUpdateStatusSuccess(boolean isPatch, int status, PackageInfo packageInfo, UpdateInfo updateInfo) {
        Message message = Message.obtain();
        // A stale exception is cleared so processMessage reports success. arg2 carries the id of
        // the patch or full package. For example, a finished patch download posts
        // what=MSG_DOWNLOAD_PACKAGE, arg1=100. Other status values send nothing.
        packageInfo.setE(null);
        message.obj = packageInfo;
        if (isPatch) {
            message.arg2 = updateInfo.getPatch().getId();
        } else {
            message.arg2 = updateInfo.getFullPackage().getId();
        }
        switch (status) {
            case UPDATE_STATUS_DOWNLOAD:
                message.what = MSG_DOWNLOAD_PACKAGE;
                if (isPatch) {
                    message.arg1 = 100;
                } else {
                    message.arg1 = 0;
                }
                mMainHandler.sendMessage(message);
                break;
            case UPDATE_STATUS_ZIP:
                if (isPatch) {
                    message.arg1 = 102;
                } else {
                    message.arg1 = 2;
                }
                message.what = MSG_UNZIP_PACKAGE;
                mMainHandler.sendMessage(message);
                break;
        }
    }

    @Override
    public void onUpdateStatusFail(boolean isPatch, int status, PackageInfo packageInfo, UpdateInfo updateInfo, Exception throwable) {
        Message message = Message.obtain();
        // Failure codes are the success codes plus one: 1 or 101 for download, 3 or 103 for unzip.
        // A full-package failure whose strategy asks for it clears the channel's files
        // synchronously on the calling thread, unlike clearPackageByChannel.
        if (isPatch) {
            message.arg2 = updateInfo.getPatch().getId();
        } else {
            if (updateInfo.getStrategy().isDeleteIfFail()) {
                mLocalInfoHelper.clearPackageByChannel(mRootDir, updateInfo.getChannel());
            }
            message.arg2 = updateInfo.getFullPackage().getId();
        }
        switch (status) {
            case UPDATE_STATUS_DOWNLOAD:
                message.what = MSG_DOWNLOAD_PACKAGE;
                if (isPatch) {
                    message.arg1 = 101;
                } else {
                    message.arg1 = 1;
                }
                // The exception rides on the PackageInfo, which processMessage reads and clears.
                packageInfo.setE(throwable);
                message.obj = packageInfo;
                mMainHandler.sendMessage(message);
                break;
            case UPDATE_STATUS_ZIP:
                message.what = MSG_UNZIP_PACKAGE;
                if (isPatch) {
                    message.arg1 = 103;
                } else {
                    message.arg1 = 3;
                }
                packageInfo.setE(throwable);
                message.obj = packageInfo;
                mMainHandler.sendMessage(message);
                break;
        }
    }

    private void processMessage(Message msg) {
        switch (msg.what) {
            case MSG_PENDING_TASK:
                // Moves every queued check onto the pool, then hands the listener a snapshot of
                // all packages.
                if (!mPendingTask.isEmpty()) {
                    while (mPendingTask.peek() != null) {
                        mThreadPool.execute(mPendingTask.poll());
                    }
                }
                if (mGeckoListener != null) {
                    mGeckoListener.onLocalInfoUpdate(getAllPackageInfo());
                }
                break;
            case MSG_CHECK_UPDATE:
                if (mGeckoListener != null) {
                    if (msg.obj instanceof Exception) {
                        mGeckoListener.onCheckServerVersionFail((Exception) msg.obj);
                    } else {
                        mGeckoListener.onCheckServerVersionSuccess();
                    }
                }
                break;
            case MSG_DOWNLOAD_PACKAGE:
                // Falls back to -1 when obj is not a PackageInfo. The status task receives the
                // code in arg1, the changed package id in arg2, and the attached update's
                // full-package id.
                int id = -1;
                if (msg.obj instanceof PackageInfo) {
                    id = ((PackageInfo) msg.obj).getUpdatePackage().getFullPackage().getId();
                }
                PackageStatusTask statusTask = new PackageStatusTask(getApi(), msg.arg1, msg.arg2, id);
                mThreadPool.execute(statusTask);
                if (mGeckoListener != null && msg.obj instanceof PackageInfo) {
                    PackageInfo info = (PackageInfo) msg.obj;
                    // The exception is read and cleared so a later message for the same
                    // PackageInfo is not reported as a failure.
                    Exception e = info.getE();
                    info.setE(null);
                    if (e != null) {
                        mGeckoListener.onDownloadPackageFail(msg.arg2, info, e);
                    } else {
                        mGeckoListener.onDownloadPackageSuccess(msg.arg2, info);
                    }
                }
                break;
            case MSG_UNZIP_PACKAGE:
                // Mirrors the download branch, but reports to the listener's activate callbacks.
                int fullPackageId = -1;
                if (msg.obj instanceof PackageInfo) {
                    fullPackageId = ((PackageInfo) msg.obj).getUpdatePackage().getFullPackage().getId();
                }
                statusTask = new PackageStatusTask(getApi(), msg.arg1, msg.arg2, fullPackageId);
                mThreadPool.execute(statusTask);
                if (mGeckoListener != null && msg.obj instanceof PackageInfo) {
                    PackageInfo info = (PackageInfo) msg.obj;
                    Exception e = info.getE();
                    info.setE(null);
                    if (e != null) {
                        mGeckoListener.onActivatePackageFail(msg.arg2, info, e);
                    } else {
                        mGeckoListener.onActivatePackageSuccess(msg.arg2, info);
                    }
                }
                break;
        }
    }

    private INetwork networkImpl;

    public void setNetworkImpl(INetwork networkImpl) {
        this.networkImpl = networkImpl;
    }

    /**
     * Uses the INetwork set through the Builder if there is one, else the default. create() calls
     * this before it starts registration or local-info tasks.
     */
    public void initNetworkClient() {
        if (networkImpl == null) {
            NetworkClient.initWithDefault();
        } else {
            NetworkClient.init(networkImpl);
        }
    }

    /**
     * Builds the client at once, so directory errors throw from the Builder constructor. Each
     * setter changes that client in place.
     */
    public static class Builder {
        private GeckoClient client;

        public Builder(String rootDir, Context context, String accessKey) {
            client = new GeckoClient(rootDir, accessKey, context);
        }

        public Builder setNetworkImpl(INetwork networkImpl) {
            client.setNetworkImpl(networkImpl);
            return this;
        }

        public Builder addGeckoPackage(PackageInfo info) {
            client.addGeckoPackage(info);
            return this;
        }

        public Builder addGeckoPackage(PackageInfo info, boolean isOnline) {
            client.addGeckoPackage(info, isOnline);
            return this;
        }

        public Builder setGeckoListener(GeckoListener listener) {
            client.setGeckoListener(listener);
            return this;
        }

        /**
         * Host and timeout settings go to the client's NetworkApi and apply only to requests made
         * after they are set.
         */
        public Builder setApiHost(String apiHttpHost) {
            client.getApi().setApiHost(apiHttpHost);
            return this;
        }

        public Builder setDownloadTimeout(long timeout, TimeUnit unit) {
            client.getApi().setDownloadTimeout(timeout, unit);
            return this;
        }

        public Builder setApiTimeout(long timeout, TimeUnit unit) {
            client.getApi().setApiTimeout(timeout, unit);
            return this;
        }

        /**
         * Network setup comes first because registration and the local-info load queue pool tasks
         * right after it. Each call repeats all three steps.
         */
        public GeckoClient create() {
            client.initNetworkClient();
            client.registerDevice();
            client.updateLocalInfo();
            return client;
        }

    }

}
