/*
 * Fans analytics out to several backends from one static entry point. initialize sets up
 * Amplitude, Appboy and, in the main process only, TTAppLog, and starts creating the Amazon
 * manager. It then registers activity lifecycle callbacks that open and close Appboy sessions,
 * resume and pause the Amazon session, keep MetricsGlobals' screen ids in step with each activity
 * and log a Screen Shown event. logEvent sends the raw properties to Amplitude and a normalized
 * copy, enriched with globals, to TTAppLog on an io thread. The Amazon manager is created lazily
 * and asynchronously, so withEventClient and withSessionClient do nothing until it has been stored
 * in analyticsManagers.
 */
package com.dalviza.melribex.metrics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.EventClient;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.SessionClient;
import com.amplitude.api.Amplitude;
import com.annimon.stream.Objects;
import com.annimon.stream.Optional;
import com.appboy.Appboy;
import com.appboy.configuration.AppboyConfig;
import com.appboy.models.outgoing.AppboyProperties;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.bytedance.applog.TTAppLog;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.bytedance.applog.TTStatisticEventCollection;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.Prefs;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.ss.android.common.util.ToolUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MetricsClient {
    // Amazon analytics managers keyed by app id; entries are added asynchronously once created.
    static Map<String,MobileAnalyticsManager> analyticsManagers = Collections.synchronizedMap(new HashMap<>());
    // App ids whose manager creation is in progress.
    private static final Set<String> pendingManagers = Collections.synchronizedSet(new HashSet<>());

    /**
     * Created lazily by getAnalyticsTracker and guarded by the class lock of that synchronized
     * method.
     */
    private static com.google.android.gms.analytics.Tracker analyticsTracker;

    /**
     * The Google Analytics tracker of the app's property (Prefs), made on first use.
     */
    public static synchronized com.google.android.gms.analytics.Tracker getAnalyticsTracker() {
        // The check and the assignment both run under the class lock, so concurrent first calls
        // build a single tracker.
        if (analyticsTracker == null) {
            analyticsTracker = com.google.android.gms.analytics.GoogleAnalytics
                    .getInstance(MelribexApplication.getAppContext())
                    .newTracker(Prefs.getGoogleAnalyticsKey());
        }
        return analyticsTracker;
    }

    /**
     * Meant to run once at startup; a second call would register another set of lifecycle
     * callbacks, and every Screen Shown event would then be logged twice.
     */
    public static void initialize(Context context) {
        // Starts asynchronous creation of the Amazon manager; the result is ignored because the
        // manager is normally not ready yet.
        getAnalyticsManager();
        getAnswers();
        MelribexApplication application = MelribexApplication.getInstance();
        Context appContext = MelribexApplication.getAppContext();

        String amplitudeKey = Prefs.getAmplitudeKey();
        Amplitude.getInstance()
                .initialize(appContext, amplitudeKey)
                .enableForegroundTracking(application)
                .trackSessionEvents(true);

        String appboyKey = Prefs.getAppboyKey();
        Appboy.configure(
                appContext,
                new AppboyConfig.Builder()
                        .setApiKey(appboyKey)
                        .build()
        );

        // TTAppLog and TTEventUtils are set up only in the main process; other processes get
        // Amplitude and Appboy but not these.
        if ( ToolUtils.isMainProcess(context) ) {
            User currentUser = AuthApi.getCurrentUser();
            TTAppLog app_log = TTAppLog.getInstance();
            // A logged-out user gets id 0. A signed-in user's id must parse as a long, otherwise
            // parseLong throws and initialize stops before the lifecycle callbacks are registered.
            app_log.setId(currentUser != null ? Long.parseLong(currentUser.getId()) : 0).init(appContext);
            TTEventUtils.getInstance().init();
        }

        MelribexApplication.getInstance().registerActivityLifecycleCallbacks(new AbstractActivityLifecycleCallbacks() {
            // Marker saved with the instance state so a recreated activity does not push new globals.
            private final String keyFirstLaunch = "metrics_client_first_launch";

            // A new globals frame is pushed only for a TrackingGlobalsProvider that is created
            // fresh, not for one restored from a bundle holding keyFirstLaunch. Every created
            // activity then gets a new screen id in the current globals, and a BaseActivity also
            // keeps that id itself.
            @Override
            public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {
                Optional.ofNullable(activity)
                        .filter(TrackingGlobalsProvider.class::isInstance)
                        .map(TrackingGlobalsProvider.class::cast)
                        .filter(action -> savedInstanceState == null || !savedInstanceState.containsKey(keyFirstLaunch))
                        .ifPresent(action -> MetricsGlobals.pushGlobals());

                String screenId = TrackingGlobals.generateNewScreenId();
                MetricsGlobals.getCurrentGlobals().setScreenId(screenId);
                Optional.ofNullable(activity)
                        .filter(BaseActivity.class::isInstance)
                        .map(BaseActivity.class::cast)
                        .ifPresent(action -> action.setScreenId(screenId));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                // Only the presence of the key is checked in onActivityCreated; the stored boolean
                // value is never read.
                outState.putBoolean(keyFirstLaunch, true);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Opens an Appboy session on each start; it is paired with closeSession in
                // onActivityStopped.
                Appboy.getInstance(activity).openSession(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

                // When a BaseActivity returns to the front with a screen id that differs from the
                // current globals' id, a new frame is pushed and the activity's id becomes current
                // again. A BaseActivity with no screen id maps to an empty Optional and skips this
                // step.
                Optional.ofNullable(activity)
                        .filter(BaseActivity.class::isInstance)
                        .map(BaseActivity.class::cast)
                        .map(action -> action.screenId.orElse(null))
                        .filter(screenId -> !TextUtils.equals(screenId, MetricsGlobals.getCurrentGlobals().getScreenId().get()))
                        .ifPresent(screenId -> {
                            MetricsGlobals.pushGlobals();
                            MetricsGlobals.getCurrentGlobals().setScreenId(screenId);
                            Optional.ofNullable(activity)
                                    .filter(BaseActivity.class::isInstance)
                                    .map(BaseActivity.class::cast)
                                    .ifPresent(inner -> inner.setScreenId(screenId));
                        });

                // The play session id is reset on every resume, before the provider's values are
                // applied.
                MetricsGlobals.resetPlaySessionId();
                Optional.ofNullable(activity)
                        .filter(TrackingGlobalsProvider.class::isInstance)
                        .map(TrackingGlobalsProvider.class::cast)
                        .ifPresent( action -> MetricsGlobals.applyProvider(action) );

                // The tracking check runs after applyProvider, so it sees the globals as the
                // provider left them. The event carries the activity's simple class name.
                Optional.ofNullable(activity)
                        .filter(action -> MetricsGlobals.getCurrentGlobals().isShouldTrackEvent() )
                        .ifPresent(action -> logEvent("Screen Shown", toMap("Screen", action.getClass().getSimpleName())));
                withSessionClient(SessionClient::resumeSession);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pausing the Amazon session and submitting its queued events both do nothing if
                // the manager has not been created yet.
                withSessionClient(SessionClient::pauseSession);
                withEventClient(EventClient::submitEvents);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Appboy.getInstance(activity).closeSession(activity);
            }
        });
    }

    /**
     * Empty until Fabric has been initialized, so Answers is never touched before that.
     */
    @NonNull
    public static Optional<Answers> getAnswers() {
        if (Fabric.isInitialized()) {
            return Optional.ofNullable(Answers.getInstance());
        } else {
            return Optional.empty();
        }
    }

    @NonNull
    private static Optional<MobileAnalyticsManager> getAnalyticsManager(){

        // The null check combined with pendingManagers.add lets only the first caller for an app
        // id start creation; callers during the wait get an empty Optional. On failure the id
        // leaves pendingManagers, so a later call retries. On success it stays, and the map entry
        // stops further attempts.
        final String amazonAppId = Prefs . getAmazonAppId ();
        if (analyticsManagers.get(amazonAppId) == null && pendingManagers.add(amazonAppId)) {
            // Creation and its result both run on an io thread, so this method never blocks; the
            // manager becomes visible only to a later call.
            rx.Observable
                    .fromCallable( () -> MobileAnalyticsManager.getOrCreateInstance (
                            MelribexApplication.getAppContext(),
                            amazonAppId,
                            "us-east-1:YOUR_IDENTITY_POOL_ID"
                    ) )
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            m -> analyticsManagers.put(amazonAppId, m),
                            e -> {
                                pendingManagers.remove(amazonAppId);
                                logException(e);
                                Log.e("FG/MetricsClient", "Unable to initialize amazon");
                            }
                    );
        }
        // On the call that started creation this is normally still empty.
        return Optional.ofNullable(analyticsManagers.get(amazonAppId));
    }

    /**
     * A null error fails fast. Errors are reported only from non-debuggable builds when
     * Fabric.isInitialized() holds.
     */
    public static void logException(@NonNull Throwable error) {
        error = Objects.requireNonNull(error, "error is required");
        if (!Android.isDebuggable() && Fabric.isInitialized()) {
            Crashlytics.logException(error);
        }
    }

    /**
     * Asks Amplitude and Appboy to upload their queued data now; Amazon and TTAppLog events are
     * not flushed here.
     */
    public static void flushEvents() {
        Amplitude.getInstance().uploadEvents();
        Appboy.getInstance(MelribexApplication.getAppContext()).requestImmediateDataFlush();
    }

    /**
     * Runs asynchronously on an io thread, so the caller returns before any backend sees the
     * event. Amplitude gets the original keys and no globals. TTAppLog gets normalized keys, plus
     * location, previous_location and tab from MetricsGlobals when they are present.
     */
    public static void logEvent(String message, @Nullable Map<String, Object> properties) {
        // Null properties become an empty map, so both backends still receive the event.
        rx.Observable.just(properties == null ? Collections.<String, Object>emptyMap() : properties)
                .observeOn(Schedulers.io())
                .map(JSONObject::new)
                .doOnNext(jsonObject -> Amplitude.getInstance().logEvent(message, jsonObject))
                .map(MetricsClient::normalizeKeys)
                .map(jsonObject -> addOptionalProperty(jsonObject, "location", MetricsGlobals.getCurrentGlobals().getLocation()))
                .map(jsonObject -> addOptionalProperty(jsonObject, "previous_location", MetricsGlobals.getPreviousGlobals().getLocation()))
                .map(jsonObject -> addOptionalProperty(jsonObject, "tab", MetricsGlobals.getCurrentGlobals().getTab()))
                .subscribe(json -> {
                    // The event name is derived the same way as the keys: "Screen Shown" becomes
                    // fg_screen_shown.
                    String eventType = "fg_" + message.replace(" ", "_").toLowerCase(Locale.US);
                    // Events listed in TTStatisticEventCollection get fg_log_type 1 added before
                    // they are sent.
                    Optional.ofNullable(eventType)
                            .filter(TTStatisticEventCollection::exist)
                            .ifPresent(val -> {
                                try {
                                    json.put("fg_log_type", 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                    // An error thrown earlier in the chain, such as the IllegalStateException from
                    // normalizeKeys or addOptionalProperty, goes straight to
                    // Crashlytics.logException, without the debuggable and Fabric checks of
                    // logException.
                    TTAppLog.getInstance().event(eventType, json);
                }, error -> Crashlytics.logException(error));
    }

    /**
     * Lowercases each key and replaces spaces with underscores, so "Screen Name" becomes
     * screen_name, and keeps the values as they are. Keys that end up identical, such as "Tab" and
     * "tab", keep whichever value the iterator reaches last.
     */
    static JSONObject normalizeKeys(JSONObject json) {
        JSONObject newJson = new JSONObject();
        Iterator<String> keyIterator = json.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            String oldKeyNormalized = key.replace(" ", "_").toLowerCase(Locale.US);
            try {
                newJson.put(oldKeyNormalized, json.get(key));
            } catch (JSONException e) {
                throw new IllegalStateException("can't get the key I just had");
            }
        }
        return newJson;
    }

    /**
     * Changes and returns the same JSONObject so it can serve as a map step. An empty Optional
     * leaves it unchanged; a present value overwrites any existing key with that name.
     */
    private static JSONObject addOptionalProperty(final JSONObject json, final String name, final Optional<String> valueOptional ) {
        valueOptional.ifPresent( value -> {
            try {
                json.put(name, value);
            } catch (JSONException e) {
                throw new IllegalStateException("Shouldn't have a JSON error here: " + e.getMessage(), e);
            }
        });
        return json;
    }

    /**
     * Properties with null values are dropped and the rest are sent as strings through toString,
     * so 3 becomes "3". Unlike logEvent, this runs on the calling thread and does not normalize
     * keys.
     */
    public static void logAppboyEvent(String eventName, @Nullable Map<String, Object> properties) {
        if(properties != null) {
            AppboyProperties appboyProps = new AppboyProperties();
            for(String propKey : properties.keySet()){
                if(properties.get(propKey) != null) {
                    appboyProps.addProperty(propKey, properties.get(propKey).toString());
                }
            }

            Appboy.getInstance(MelribexApplication.getAppContext()).logCustomEvent(
                    eventName, appboyProps
            );
        } else {
            Appboy.getInstance(MelribexApplication.getAppContext()).logCustomEvent(
                    eventName
            );
        }

    }

    //region Amazon Analytics toolbox

    public static void logAnalyticsEvent(String eventType, Action1<AnalyticsEvent> action1){
        // The action fills in the fresh event before it is recorded; neither the action nor the
        // recording runs while the manager is unavailable.
        withEventClient(eventClient -> {
                    AnalyticsEvent event = eventClient.createEvent(eventType);
                    action1.call(event);
                    eventClient.recordEvent(event);
                });
    }

    /**
     * Runs the action only when the Amazon manager exists and otherwise drops the call, although
     * the lookup may start creating the manager.
     */
    public static void withEventClient(Action1<EventClient> actionEvent)
    {
        getAnalyticsManager()
                .map( o -> o.getEventClient() )
                .ifPresent( o -> actionEvent.call(o) );
    }


    /**
     * Same as withEventClient, but for the session client; used by the resume and pause callbacks.
     */
    public static void withSessionClient(Action1<SessionClient> actionSession)
    {
        getAnalyticsManager()
                .map( o -> o.getSessionClient() )
                .ifPresent( o -> actionSession.call(o) );
    }


    /**
     * Takes alternating keys and values, so toMap("Screen", "Home") gives {Screen=Home} and no
     * arguments give an empty map. An odd count throws IllegalArgumentException, a non-String key
     * throws ClassCastException, and a repeated key keeps its last value.
     */
    public static Map<String, Object> toMap(Object... others) {
        if ((others.length % 2) != 0) {
            throw new IllegalArgumentException("(others.length % 2) != 0");
        }

        Map<String,Object> result = new HashMap<>();

        for (int i = 0; i < others.length; i=i+2) {
            result.put((String)others[i], others[i + 1]);
        }

        return result;
    }

    //endregion

}
