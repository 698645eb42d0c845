/*
 * Process-wide entry point to the download library. inst() creates one shared instance under
 * double-checked locking, and the constructor wires the download manager and the configuration
 * object, then runs the library-wide setup in init(). Most public methods forward directly to the
 * DownloadManager: bind registers a listener and a model for an activity, action triggers handling
 * of a URL, and unbind, cancel, isStarted and the completed-listener methods name the download by
 * its URL. The pre-download, ad-completion and web-view managers are fetched on first request and
 * cached in fields.
 */
package com.ss.android.downloadlib;

import android.app.Activity;
import android.content.Context;

import com.ss.android.download.api.DownloadConfigure;
import com.ss.android.download.api.DownloadHelper;
import com.ss.android.download.api.PreDownloadManager;
import com.ss.android.download.api.download.DownloadClickListener;
import com.ss.android.download.api.download.DownloadEventListener;
import com.ss.android.download.api.download.DownloadInterceptor;
import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.download.api.download.listener.DownloadCompletedListener;
import com.ss.android.downloadad.api.AdDownloadCompletedEventHandler;
import com.ss.android.downloadad.api.AdWebViewDownloadManager;
import com.ss.android.downloadlib.addownload.AdAppEventHandler;
import com.ss.android.downloadlib.addownload.AdDownloadContext;
import com.ss.android.downloadlib.core.download.DownloadAppEvents;
import com.ss.android.downloadlib.core.download.DownloadSp;
import com.ss.android.downloadlib.depend.DownloadAdapter;
import com.ss.android.downloadlib.depend.DownloadSettings;
import com.ss.android.socialbase.appdownloader.AppDownloader;

public class TTDownloader {

    /**
     * volatile makes the double-checked locking in inst() sound, so a thread that sees a non-null
     * instance also sees it fully constructed.
     */
    private static volatile TTDownloader instance;

    private PreDownloadManager preDownloadManager;

    /**
     * Only the context from the first successful call reaches init. Later calls ignore their
     * argument and return the existing instance.
     */
    public static TTDownloader inst(Context context) {
        if (instance == null) {
            synchronized (TTDownloader.class) {
                if (instance == null) {
                    instance = new TTDownloader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Created by the field initializer, which runs before the constructor body, so it exists
     * before init() runs.
     */
    private DownloadHelper downloadHelper = new DownloadHelperImpl();



    private DownloadManager downloadManager;
    private DownloadConfigure downloadConfigure;


    private AdDownloadCompletedEventHandler adDownloadCompletedEventHandler;
    private AdWebViewDownloadManager adWebViewDownloadManager;

    /**
     * Sets the manager and configuration first, then runs init with the caller's context.
     */
    private TTDownloader(Context context) {
        downloadManager = DownloadManagerImpl.getInstance();
        downloadConfigure = new DownloadConfigureImpl();
        init(context);
    }

    private void init(Context context) {
        AdDownloadContext.setContext(context);
        // The same name string is passed to AppDownloader.init below, so both are set up with one
        // name.
        DownloadSp.setSpName("misc_config");
        DownloadAppEvents.setAppEventHandler(new AdAppEventHandler(context));
        // The last argument is passed as null.
        AppDownloader.getInstance().init(context, "misc_config", new DownloadSettings(), new DownloadAdapter(context), null);
    }

    public DownloadConfigure getDownloadConfigure() {
        return downloadConfigure;
    }

    /**
     * Fetched on the first call and cached, so later calls return the same reference without
     * asking PreDownloadManagerImpl again.
     */
    public PreDownloadManager getPreDownloadManager() {
        if (preDownloadManager == null) {
            preDownloadManager = PreDownloadManagerImpl.getInstance();
        }
        return preDownloadManager;
    }

    public DownloadHelper getDownloadHelper() {
        return downloadHelper;
    }

    /**
     * Cached after the first call, in the same way as getPreDownloadManager.
     */
    public AdDownloadCompletedEventHandler getAdDownloadCompletedEventHandler() {
        if (adDownloadCompletedEventHandler == null) {
            adDownloadCompletedEventHandler = AdDownloadCompletedEventHandlerImpl.getInstance();
        }
        return adDownloadCompletedEventHandler;
    }

    public AdWebViewDownloadManager getAdWebViewDownloadManager() {
        if (adWebViewDownloadManager == null) {
            adWebViewDownloadManager = AdWebViewDownloadManagerImpl.inst();
        }
        return adWebViewDownloadManager;
    }


    /**
     * Private accessor that every forwarding method below goes through.
     */
    private DownloadManager getDownloadManager() {
        return downloadManager;
    }


    /**
     * Older form without a bind id. The overload below also passes the caller's bind id to the
     * manager.
     */
    @Deprecated
    public void bind(Activity activity, DownloadEventListener downloadEventListener, DownloadModel downloadModel) {
        getDownloadManager().bind(activity, downloadEventListener, downloadModel);
    }

    public void bind(Activity activity, int bindId, DownloadEventListener downloadEventListener,
                     DownloadModel downloadModel) {
        getDownloadManager().bind(activity, bindId, downloadEventListener, downloadModel);
    }

    /**
     * Overloads without a modelId pass 0L in its place; for example, action(url, 3) becomes
     * action(url, 0L, 3) on the manager.
     */
    public void action(String url) {
        getDownloadManager().action(url, 0L);
    }

    public void action(String url, int bindId) {
        getDownloadManager().action(url, 0L, bindId);
    }

    public void action(String url, int bindId, DownloadClickListener downloadClickListener) {
        getDownloadManager().action(url, 0L, bindId, downloadClickListener);
    }

    public void action(String url, int bindId, DownloadClickListener downloadClickListener, DownloadInterceptor downloadInterceptor) {
        getDownloadManager().action(url, 0L, bindId, downloadClickListener, downloadInterceptor);
    }

    /**
     * Overloads that take a modelId pass it through unchanged with the other arguments.
     */
    public void action(String url, long modelId) {
        getDownloadManager().action(url, modelId);
    }

    public void action(String url, long modelId, int bindId) {
        getDownloadManager().action(url, modelId, bindId);
    }

    public void action(String url, long modelId, int bindId, DownloadClickListener downloadClickListener) {
        getDownloadManager().action(url, modelId, bindId, downloadClickListener);
    }

    public void action(String url, long modelId, int bindId, DownloadClickListener downloadClickListener, DownloadInterceptor downloadInterceptor) {
        getDownloadManager().action(url, modelId, bindId, downloadClickListener, downloadInterceptor);
    }

    /**
     * Older form without a bind id, kept beside the unbind(url, bindId) overload.
     */
    @Deprecated
    public void unbind(String url) {
        getDownloadManager().unbind(url);
    }

    public void unbind(String url, int bindId) {
        getDownloadManager().unbind(url, bindId);
    }

    public void cancel(String url) {
        getDownloadManager().cancel(url);
    }

    /**
     * Passes deleteFile through; the one-argument cancel above leaves that choice to the manager.
     */
    public void cancel(String url, boolean deleteFile) {
        getDownloadManager().cancel(url, deleteFile);
    }

    public boolean isStarted(String url) {
        return getDownloadManager().isStarted(url);
    }

    public void addDownloadCompletedListener(DownloadCompletedListener downloadCompletedListener) {
        getDownloadManager().addDownloadCompletedListener(downloadCompletedListener);
    }

    public void removeDownloadCompletedListener(DownloadCompletedListener downloadCompletedListener) {
        getDownloadManager().removeDownloadCompletedListener(downloadCompletedListener);
    }

}
