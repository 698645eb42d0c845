package com.dalviza.melribex;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.content.NetworkConnectionMonitor;
import com.dalviza.melribex.home.DetectAppFocusActivityLifecycleCallbacks;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.metrics.MetricsClient;
import com.dalviza.melribex.navigation.BranchIO;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.Prefs;

/**
 * The application object. Code without a Context of its own reaches the app through the static
 * getters, which work from onCreate on.
 */
public class MelribexApplication extends Application {
    private static MelribexApplication instance;

    /**
     * Follows the device's connectivity from onCreate on.
     */
    public NetworkConnectionMonitor networkMonitor;

    /**
     * When the application object was created (ms since the epoch); startup timings are measured
     * from it.
     */
    public long startTimeMillis;

    /**
     * When the base context was attached (ms since the epoch), until the main screen reads it for
     * its launch time and sets it back to -1.
     */
    public long attachTimeMillis = -1;

    /**
     * The client of the legacy HTTP commands, also reached through HttpClient.getInstance().
     */
    public HttpClient httpClient;

    /**
     * Times the way from a tapped push to the detail screen that shows its melribex.
     */
    public final com.dalviza.melribex.util.DetailPushTimeMonitor detailPushTimeMonitor = new com.dalviza.melribex.util.DetailPushTimeMonitor();

    private boolean versionChanged;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        attachTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startTimeMillis = System.currentTimeMillis();
        networkMonitor = new NetworkConnectionMonitor(this);
        bitmapCache = new com.dalviza.melribex.cache.BitmapCache(getResources());
        iabHelper = new com.dalviza.melribex.iab.IabHelper(this);

        // This launch is the first of a new version (or of a fresh install) when the version
        // code differs from the one the previous launch recorded.
        final int versionCode = Android.getVersionCode();
        versionChanged = Prefs.getLastVersionCode() != versionCode;
        Prefs.setLastVersionCode(versionCode);

        httpClient = new HttpClient();
        HttpClient.setInstance(httpClient);

        FacebookApi.initialize();
        BranchIO.init(this);
        MetricsClient.initialize(this);
        registerActivityLifecycleCallbacks(DetectAppFocusActivityLifecycleCallbacks.getInstance());
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    private com.dalviza.melribex.instagram.InstagramClient instagramClient;

    private com.dalviza.melribex.data.MelribexRepository melribexRepository;

    /**
     * The link to the user's Instagram account, created on first use.
     */
    public synchronized com.dalviza.melribex.instagram.InstagramClient getInstagramClient() {
        if (instagramClient == null) {
            instagramClient = new com.dalviza.melribex.instagram.InstagramClient();
        }
        return instagramClient;
    }

    /**
     * Sends account changes to the server over httpClient, created on first use.
     */
    public synchronized com.dalviza.melribex.data.MelribexRepository getMelribexRepository() {
        if (melribexRepository == null) {
            melribexRepository = new com.dalviza.melribex.data.MelribexRepository(httpClient);
        }
        return melribexRepository;
    }

    /**
     * True when this launch is the first after an install or an update.
     */
    public boolean hasVersionChanged() {
        return versionChanged;
    }

    /**
     * Restarts the app at its launcher screen, over a cleared task (after a logout or a change of
     * server environment).
     */
    public static void startFirstLaunchActivity() {
        getAppContext().startActivity(new android.content.Intent(getAppContext(), FirstLaunchActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * The app's event bus (greenrobot's default bus).
     */
    public de.greenrobot.event.EventBus eventBus = de.greenrobot.event.EventBus.getDefault();

    public de.greenrobot.event.EventBus getEventBus() {
        return eventBus;
    }

    /**
     * In-memory cache of the decoded thumbnails the list screens show.
     */
    public com.dalviza.melribex.cache.BitmapCache bitmapCache;

    /**
     * The in-app billing connection shared by the purchase screens.
     */
    public com.dalviza.melribex.iab.IabHelper iabHelper;

    private uk.co.senab.bitmapcache.BitmapLruCache bitmapLruCache;

    private java.util.concurrent.ExecutorService executorService;

    public static MelribexApplication getInstance() {
        return instance;
    }

    /**
     * The application object of the context's app.
     */
    public static MelribexApplication getApplication(Context context) {
        return (MelribexApplication) context.getApplicationContext();
    }

    /**
     * Memory cache of decoded images, created on first use.
     */
    public synchronized uk.co.senab.bitmapcache.BitmapLruCache getBitmapCache() {
        if (bitmapLruCache == null) {
            bitmapLruCache = new uk.co.senab.bitmapcache.BitmapLruCache.Builder(this)
                    .setMemoryCacheEnabled(true)
                    .setMemoryCacheMaxSizeUsingHeapSize()
                    .build();
        }
        return bitmapLruCache;
    }

    /**
     * A shared pool for background image work, created on first use.
     */
    public synchronized java.util.concurrent.ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = java.util.concurrent.Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
        }
        return executorService;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /**
     * Ends a session the server no longer accepts (HTTP 403): clears the local login and opens the
     * landing screen as a new task, telling it the logout was forced.
     */
    public static void forceLogout() {
        com.dalviza.melribex.api.user.AuthApi.logoutWithServer(false, () -> {
            final android.content.Intent intent = new android.content.Intent(getAppContext(), com.dalviza.melribex.login.LandingActivity.class)
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra(FirstLaunchActivity.FORCED_LOGOUT_EXTRA, true);
            getAppContext().startActivity(intent);
        });
    }

    public static void logException(Throwable e) {
        Log.e("Fg/MelribexApplication", "Caught exception", e);
        Crashlytics.logException(e);
    }
}
