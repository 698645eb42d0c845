/*
 * Hosts the app's main screen: four tab fragments declared in the layout are shown one at a time
 * by switchTab, which the bottom bar, the notifications fragment's tab relay and the activity
 * bubble all drive. The login state read in onCreate picks the layout and the wiring; when logged
 * out, fragment prompts open a login dialog, Smart Lock may sign in with a saved credential, and a
 * changed login state leads relaunchMain or onDetailDismissed to finish and restart through
 * Starter. Each onResume combines badge counts with the laid-out notifications tab to feed
 * tabRelay, which fetches unread activity counts and places a fading bubble over that tab. Focus
 * callbacks record when the app went to the background so onFocusGained can refresh the home feed.
 */
package com.dalviza.melribex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;
import com.dalviza.melribex.activity.Activities;
import com.dalviza.melribex.activity.followFriends.FollowFriendsActivity;
import com.dalviza.melribex.activity.suggestedUsers.SuggestedUsersActivity;
import com.dalviza.melribex.api.AbstractApi$$Lambda$10;
import com.dalviza.melribex.api.AbstractApi$$Lambda$6;
import com.dalviza.melribex.api.creation.CreationEffectsApi;
import com.dalviza.melribex.api.creation.CreationEffectsApi$$Lambda$1;
import com.dalviza.melribex.api.creation.StickersApi;
import com.dalviza.melribex.api.creation.StickersApi$$Lambda$1;
import com.dalviza.melribex.api.dm.DirectMessageApi;
import com.dalviza.melribex.api.facebook.FacebookApi;
import com.dalviza.melribex.api.user.ActivityCount;
import com.dalviza.melribex.api.user.ActivityCounts;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.UserApi;
import com.dalviza.melribex.bytedance.applog.TTEventUtils;
import com.dalviza.melribex.creation.CreationApi;
import com.dalviza.melribex.creation.CreationFlowHelper;
import com.dalviza.melribex.creation.ResumeMelribexService;
import com.dalviza.melribex.creation.UploadCreationMelribexManager;
import com.dalviza.melribex.creation.finalize.UploadService;
import com.dalviza.melribex.credential_smart_lock.CredentialSmartLockHelper;
import com.dalviza.melribex.credential_smart_lock.SmartLockAbstractListener;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.MainActivityStartupDialog;
import com.dalviza.melribex.dialog.RatingPromptDialog;
import com.dalviza.melribex.dialog.SetAvatarDialogFragment;
import com.dalviza.melribex.dialog.TweetDialogFragment;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.feed.RxBaseFeedActivity;
import com.dalviza.melribex.home.DetectAppFocusActivityLifecycleCallbacks;
import com.dalviza.melribex.home.DualFeedContract;
import com.dalviza.melribex.home.LoggedInDualFeedFragment;
import com.dalviza.melribex.home.MainFragment;
import com.dalviza.melribex.home.StaggeredFeedFragment;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginHelper;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.MetricsGlobals;
import com.dalviza.melribex.metrics.StaggeredFeedGridImpressionMetricsHelper;
import com.dalviza.melribex.metrics.Tab;
import com.dalviza.melribex.metrics.TrackingGlobalsProvider;
import com.dalviza.melribex.metrics.events.creation.ActivityPausedWhileUploadingEvent;
import com.dalviza.melribex.metrics.events.creation.MelribexStartedEvent;
import com.dalviza.melribex.metrics.events.melribex.ActivityBubbleSeenEvent;
import com.dalviza.melribex.metrics.events.melribex.ScreenShownEvent;
import com.dalviza.melribex.metrics.events.melribex.TabClickedEvent;
import com.dalviza.melribex.metrics.events.performance.LaunchTimeEvent;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.notifications.BadgeUtils;
import com.dalviza.melribex.notifications.NotificationBadgeManager;
import com.dalviza.melribex.notifications.NotificationsHelper;
import com.dalviza.melribex.rx.Lambdas;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.ByteDanceABTest;
import com.dalviza.melribex.util.Intents;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Storage;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.view.ActivityBubbleView;
import com.dalviza.melribex.view.Menus;
import com.dalviza.melribex.view.VolumeAdjustView;
import com.dalviza.melribex.widget.BottomBarView;
import com.dalviza.melribex.widget.ViewUtil;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;
import com.trello.rxlifecycle.FragmentEvent;
import com.trello.rxlifecycle.RxLifecycle;

import java.util.concurrent.TimeUnit;

import com.dalviza.melribex.api.ApiResponse;
import rx.Observable;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;
import rx.internal.operators.OperatorDelay;
import rx.schedulers.Schedulers;

public class MainActivity extends RxBaseFeedActivity
    implements   DetectAppFocusActivityLifecycleCallbacks.AppFocusChangeListener,
                 VolumeAdjustView.Setup
{
    @Bind(R.id.container)
    ViewGroup container;

    @Bind(R.id.bottomBar)
    public BottomBarView bottomBar;

    @Bind(R.id.activity_bubble_view)
    ActivityBubbleView activityBubbleView;

    /**
     * Looked up from the layout by id in onCreate and used without null checks, so both layouts
     * chosen there must declare all four; switchTab shows the one for the chosen tab and hides the
     * rest.
     */
    MainFragment feedFragment;
    MainFragment exploreFragment;
    MainFragment notificationsFragment;
    MainFragment myProfileFragment;

    /**
     * Created in onCreate; tabRelay's pipeline calls its userService for unread activity counts.
     */
    UserApi userApi;
    private DirectMessageApi directMessageApi;

    private static final String TAG = "Fg/MainActivity";

    private static final String EXTRA_SUB_LOCATION = "EXTRA_SUB_LOCATION";
    private static final String EXTRA_FROM_CREATION = "EXTRA_FROM_CREATION";
    private static final String EXTRA_FACEBOOK_CONNECT = "EXTRA_FACEBOOK_CONNECT";
    private static final String EXTRA_ACTIVATED_TAB = "ACTIVATED_TAB";
    /**
     * Saved by onSaveInstanceState; onCreate compares it with the current login state to decide
     * whether restored state may be used.
     */
    private static final String KEY_LOGGED_STATE = "LOGGED_STATE";

    private CredentialRequest credentialRequest;
    private GoogleApiClient googleApiClient;

    /**
     * Request codes matched in onActivityResult: a Smart Lock credential result and a share result
     * carrying SHARE_TEXT.
     */
    private static final int REQ_SMART_LOCK = 100;
    private static final int REQ_SHARE = 1235;

    /**
     * Set only on the logged-out path of onCreate; onActivityResult hands it Smart Lock
     * credentials.
     */
    LoginHelper loginHelper;
    /**
     * True until the first onPostResume shows the startup dialogs; onCreate resets it to whether
     * the activity started without saved state.
     */
    private boolean initialLaunch = true;
    /**
     * Read from the intent in onCreate and cleared the first time onPostResume acts on it.
     */
    private boolean pendingFacebookConnect = false;
    private boolean fromCreation = false;
    /**
     * Login state captured in onCreate; onResume and onDetailDismissed compare it with AuthApi to
     * notice a login or logout and relaunch, because the layout and wiring were chosen for this
     * value.
     */
    private boolean loggedIn = false;

    private final FacebookApi facebookApi = new FacebookApi();

    /**
     * Where to go after an existing user logs in; set by the prompt handlers and read by
     * handleAuthResponse.
     */
    LoginLocationType loginLocation = LoginLocationType.MAIN;

    private SmartLockAbstractListener smartLockListener = new SmartLockAbstractListener();

    /**
     * Time focus was last lost, or -1 if it has not been lost since creation, which keeps
     * onFocusGained from refreshing.
     */
    long backgroundTimeMillis = -1;

    /**
     * Each value triggers one fetch of unread activity counts in onCreate's pipeline; the values
     * themselves are ignored, and onResume feeds it.
     */
    private PublishRelay<Integer> tabRelay = PublishRelay.create();

    @Override
    public final void onVolumeViewAttached(VolumeAdjustView volumeAdjustView) {
        // no-op
    }

    @Override
    public final void onFocusGained() {
        // Every filter must pass for the refresh: the A/B flag, a recorded background time, the
        // home tab active, and a feed fragment that implements DualFeedContract with the dual feed
        // enabled. Example: focus lost at 0 ms and regained at 1,860,000 ms is over the 1,800,000
        // limit, so the staggered feed refreshes; regained at 1,700,000 ms, nothing happens.
        long now = System.currentTimeMillis();
        // Refresh the staggered feed when returning after more than 30 minutes in the background
        Optional.of(feedFragment)
                .filter((Predicate<MainFragment>) fragment -> ByteDanceABTest.getInstance().isEnabled(ByteDanceABTest.ABTestVar.AUTO_REFRESH_FEED_FROM_BACKGOUND))
                .filter((Predicate<MainFragment>) fragment -> backgroundTimeMillis != -1 && now - backgroundTimeMillis > 1800000L)
                .filter((Predicate<MainFragment>) fragment -> bottomBar.getActiveTab() == Tab.Home)
                .filter((Predicate<MainFragment>) fragment -> DualFeedContract.class.isInstance(fragment))
                .map((Function<MainFragment, DualFeedContract>) fragment -> DualFeedContract.class.cast(fragment))
                .filter((Predicate<DualFeedContract>) fragment -> fragment.isDualFeedEnabled())
                .map((Function<DualFeedContract, StaggeredFeedFragment>) fragment -> fragment.getStaggeredFeedFragment())
                .ifPresent((Consumer<StaggeredFeedFragment>) fragment -> fragment.refresh());
    }

    @Override
    public final void onFocusLost() {
        // Read by onFocusGained to measure the time spent in the background.
        backgroundTimeMillis = System.currentTimeMillis();
    }

    @Override
    public final Optional<String> tab() {
        // Metrics name of the bottom bar's active tab.
        return Optional.of(bottomBar.getActiveTab().metricsName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loggedIn = AuthApi.isLoggedIn();
        // Saved state is reused only when the login state saved with it matches the current one,
        // so fragments in the layout picked below are not restored from state saved under the
        // other layout.
        Bundle restoredState = savedInstanceState;
        if(savedInstanceState != null){
            boolean wasLoggedIn = savedInstanceState.getBoolean(KEY_LOGGED_STATE);
            // Drop the saved state if the login state has changed since it was saved
            if(loggedIn!=wasLoggedIn){
                restoredState = null;
            }
        }
        super.onCreate(restoredState);
        // Starter sets ACTION_MAIN but no launcher category, so instances it starts pass this
        // check; only launcher starts into a task with activities below are closed.
        if (!isTaskRoot()) {
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                // Another launcher instance is already running in this task
                finish();
                return;
            }
        }
        // Both layouts must declare the bound views and the four fragment ids looked up below.
        setContentView(loggedIn ? R.layout.activity_main : R.layout.activity_main_logged_out);
        ButterKnife.bind(this);

        setUpViews();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        feedFragment = (MainFragment) supportFragmentManager.findFragmentById(R.id.feedFragment);
        exploreFragment = (MainFragment) supportFragmentManager.findFragmentById(R.id.exploreFragment);
        notificationsFragment = (MainFragment) supportFragmentManager.findFragmentById(R.id.notificationsFragment);
        myProfileFragment = (MainFragment) supportFragmentManager.findFragmentById(R.id.myProfileFragment);

        // The notifications fragment can ask for a tab switch; the subscription ends when the
        // activity is destroyed.
        notificationsFragment.getTabRelay().compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tab -> {
                    switchTab(tab);
                });


        this.bottomBar.setOnTabClickedListener(tab -> {
            switchTab(tab);
        });


        // Tapping the active tab again sends the click event and tells that tab's fragment it is
        // shown again, without changing fragment visibility.
        this.bottomBar.setOnTabReClickedListener(tab -> {
            new TabClickedEvent(tab).send();
            if (tab == Tab.Home) {
                feedFragment.onScreenShown();
            } else if (tab == Tab.Explore) {
                exploreFragment.onScreenShown();
            } else if (tab == Tab.Notification) {
                notificationsFragment.onScreenShown();
            } else if (tab == Tab.MyProfile) {
                myProfileFragment.onScreenShown();
            }
        });

        // The plus button stays disabled until enablePlusButton is called; once enabled, a tap
        // goes through startCreation's login check.
        this.bottomBar.setPlusButtonEnabled(false);
        this.bottomBar.setOnPlusClickedListener(() -> startCreation());

        // Only a fresh start sets the initial visibility with home shown; after a restore, the
        // fragment manager brings back the saved visibility.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .show(feedFragment)
                    .hide(exploreFragment)
                    .hide(notificationsFragment)
                    .hide(myProfileFragment)
                    .commit();

            this.bottomBar.setActiveTab(Tab.Home);
        }

        // The tab comes from EXTRA_ACTIVATED_TAB in the bundle given by Bundles.getActivityExtras,
        // which onSaveInstanceState and Starter.withTab both write; with no bundle or no tab in
        // it, the mapped value is empty and the bar's current tab is used.
        final Tab activatedTab = Optional.ofNullable(Bundles.getActivityExtras(this, savedInstanceState))
                .map((Function<Bundle, Tab>) extras -> (Tab)extras.getSerializable(EXTRA_ACTIVATED_TAB))
                .orElseGet(bottomBar::getActiveTab);

        // switchTab reapplies visibility for that tab and returns its fragment, which receives the
        // sub-location set by Starter.withSubLocation, or null when none was given.
        final MainFragment activatedFragment = switchTab(activatedTab);
        activatedFragment.setPendingLocation(getIntent().getStringExtra(EXTRA_SUB_LOCATION));

        RatingPromptDialog.resetMainActivityStartCount();

        initialLaunch = savedInstanceState == null;

        final long availableSpaceMb = Storage.getAvailableSpaceMb(this);
        // A low-storage message appears when free space is below 50 MB; at exactly 50 it does not.
        if (availableSpaceMb < 50L) {
            Dialogs.createMessageDialogByResId(this, R.string.fg_string_low_storage).show();
        }

        // Blocked when notifications are off at system level, otherwise Subscribed or Disabled by
        // the in-app setting; system on with the app setting off gives Disabled.
        MetricsGlobals.trackUserProperty("Push Enabled",
                !NotificationManagerCompat.from(this).areNotificationsEnabled() ? "Blocked"
                        : Prefs.areNotificationsEnabled()
                        ? "Subscribed"
                        : "Disabled");

        MetricsGlobals.trackUserProperty("Backflip Notification Enabled", Boolean.valueOf(Prefs.isBackflipEnabled()));

        // True only when the intent carries EXTRA_FACEBOOK_CONNECT set to true; a missing key or a
        // null intent gives false.
        pendingFacebookConnect = Optional.ofNullable(getIntent())
                .filter((Predicate<Intent>) intent -> Intents.hasExtraKey(intent, EXTRA_FACEBOOK_CONNECT))
                .map((Function<Intent, Boolean>) intent -> intent.getBooleanExtra(EXTRA_FACEBOOK_CONNECT, false))
                .orElse(Boolean.FALSE);

        fromCreation = Optional.ofNullable(getIntent())
                .map((Function<Intent, Boolean>) intent -> intent.getBooleanExtra(EXTRA_FROM_CREATION, false))
                .orElse(Boolean.FALSE);

        loginLocation = LoginLocationType.MAIN;

        // Logged-out wiring: fragment prompts open the login dialog, and a login completed by this
        // helper goes through handleAuthResponse.
        if( !loggedIn ) {
            final LoginHelper loginHelper = new LoginHelper(this, false, loginLocation);
            loginHelper.authResponses.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleAuthResponse);

            final Observable<String> activePrompt = Observable.merge(
                    myProfileFragment.getLocationRelay(),
                    exploreFragment.getLocationRelay(),
                    notificationsFragment.getLocationRelay(),
                    feedFragment.getLocationRelay()) ;

            activePrompt.compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(prompt -> {
                        // Known prompt names choose where handleAuthResponse goes after login; any
                        // other name falls back to MAIN.
                        if ("Inbox".equals(prompt)) {
                            loginLocation = LoginLocationType.MAIN_TO_INBOX;
                        } else if ("Add Friends".equals(prompt)) {
                            loginLocation = LoginLocationType.MAIN_TO_FIND_FRIENDS;
                        } else if ("Creation Start".equals(prompt)) {
                            loginLocation = LoginLocationType.MAIN_TO_CREATION;
                        } else {
                            loginLocation = LoginLocationType.MAIN;
                        }
                        showLoginPrompt(prompt, loginLocation);
                    });

            // While logged out, a refresh event from the feed fragment launches the creation flow.
            feedFragment.getRefreshRelay()
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshEvent -> launchCreationFlow());

            // A search from the feed or notifications fragment skips the dialog and starts Google
            // login directly, with MAIN as the destination.
            Observable.merge(feedFragment.getSearchRelay(), notificationsFragment.getSearchRelay())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(prompt -> {
                        loginLocation = LoginLocationType.MAIN;
                        new RegistrationPromptSeenEvent().setRegistrationPrompt(prompt).send();
                        loginHelper.startGoogleLogin();
                    });

            // The tab bar is hidden while logged out.
            bottomBar.setVisibility(View.GONE);
        }

        // Reports the system-level and in-app notification settings as on or off; any error thrown
        // while reporting is logged to Crashlytics and the log.
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            final boolean notificationsEnabled = Prefs.areNotificationsEnabled();
            final boolean systemEnabled = NotificationManagerCompat.from(MelribexApplication.getAppContext()).areNotificationsEnabled();

            TTEventUtils.getInstance().events().pushSetting(systemEnabled ? "on" : "off", notificationsEnabled ? "on" : "off");
        }).observeOn(Schedulers.io())
                .lift(new OperatorDelay<Object>(1L, TimeUnit.SECONDS, Schedulers.computation()))
                .subscribe(vals -> {

                }, err -> {
                    Crashlytics.logException(err);
                    Log.e(TAG, err.toString());
                });

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        // Tapping the bubble cancels both fades, hides it, restores the full alpha a cancelled
        // fade may have left lower, and opens the notifications tab; the subscription follows the
        // activity lifecycle subject.
        RxView.clicks(activityBubbleView).compose(RxLifecycle.bindActivity(lifecycleSubject))
                .subscribe(d -> {
                    activityBubbleView.fadeInAnimator.cancel();
                    activityBubbleView.fadeOutAnimator.cancel();
                    activityBubbleView.setVisibility(View.GONE);
                    activityBubbleView.setAlpha(1f);
                    switchTab(Tab.Notification);
                });

        userApi = new UserApi();
        directMessageApi = new DirectMessageApi(this);
        // The push token is sent with true here and with false on each onResume.
        NotificationsHelper.sendPushToken(FirebaseInstanceId.getInstance().getToken(), true);

        if (!loggedIn) {
            final LoginLocationType landingLocation = Bundles.getEnum(null,
                    ActivityConstants.EXTRA_LOGIN_LOCATION_TYPE, LoginLocationType.LANDING);

            // This assigns the field, unlike the local helper above; onActivityResult uses it, and
            // any login it completes relaunches the activity.
            loginHelper = new LoginHelper(MainActivity.this, true, landingLocation);

            // Requests a saved Smart Lock credential for password logins or the two listed account
            // types; the listener receives connection callbacks, and enableAutoManage ties the
            // client to this activity.
            credentialRequest = new CredentialRequest.Builder()
                    .setPasswordLoginSupported(true)
                    .setAccountTypes("https://accounts.google.com", "https://www.facebook.com")
                    .build();

            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this.smartLockListener)
                    .enableAutoManage(this, this.smartLockListener)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();

            loginHelper.authResponses.compose(bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(authResponse -> relaunchMain());

            Auth.CredentialsApi.request(googleApiClient, credentialRequest).setResultCallback((ResultCallback) credentialResult -> {
                final CredentialRequestResult credentialRequestResult = (CredentialRequestResult) credentialResult;
                // A returned credential signs in through loginHelper; otherwise the failure status
                // goes to CredentialSmartLockHelper.resolveCredentialRequest, and a credential
                // that arrives later as an activity result is handled under REQ_SMART_LOCK.
                if (credentialRequestResult.getStatus().isSuccess()) {
                    CredentialSmartLockHelper.loginWithCredential(credentialRequestResult.getCredential(), loginHelper, this);
                } else {
                    CredentialSmartLockHelper.resolveCredentialRequest(this, credentialRequestResult.getStatus());
                }
            });
        }
        // Registers for app focus changes; onDestroy removes it again.
        DetectAppFocusActivityLifecycleCallbacks.getInstance().listeners.add(this);


        // Each tabRelay value starts an unread-count request on the io thread. The AbstractApi
        // transformer unwraps the response, and its activityCounts field is mapped to
        // ActivityCount. flatMap keeps earlier requests running when new values arrive, and
        // results are handled on the main thread until the lifecycle subject ends the
        // subscription.
        tabRelay.flatMap(tab -> {
            return userApi.userService.getUnreadActivityCounts()
                    .subscribeOn(Schedulers.io())
                    .compose((Observable.Transformer<ApiResponse, ApiResponse>) AbstractApi$$Lambda$10.lambdaFactory$())
                    .map((Func1<ApiResponse, ActivityCount>) AbstractApi$$Lambda$6.create(ActivityCount.class, "activityCounts"));
        }).compose(RxLifecycle.bindActivity(lifecycleSubject)).observeOn(AndroidSchedulers.mainThread()).subscribe(OnlyNextObserver.create((ActivityCount activityCounts) -> {
            // The unread flag is stored and mirrored on the app badge and the notifications icon
            // before the bubble is updated.
            final boolean hasActivity = ActivityCounts.hasActivity(activityCounts);
            Prefs.setUnreadActivity(hasActivity);
            NotificationBadgeManager.getInstance().refreshBadge();
            bottomBar.setNotificationsIcon(hasActivity ? 1 : 0);
            if (hasActivity) {
                activityBubbleView.setActivityCounts(activityCounts);
                // Making a GONE bubble INVISIBLE lets it be laid out so it has a width in the
                // posted block, and marks it as newly shown for the fade-in check there.
                if (activityBubbleView.getVisibility() == View.GONE) {
                    activityBubbleView.setVisibility(View.INVISIBLE);
                }

                // Posting waits for layout so both widths are measured values.
                activityBubbleView.post(() -> {
                    final View selectedTab = this.bottomBar.notificationsTab;
                    final int selectedTabWidth = selectedTab.getWidth();
                    final int bubbleWidth = activityBubbleView.getWidth();

                    final int[] xyLocation = new int[2];
                    selectedTab.getLocationOnScreen(xyLocation);

                    // Centres the bubble over the notifications tab: a tab at x 540 with width 180
                    // and a bubble of width 120 give 540 + 90 - 60 = 570.
                    final float x = xyLocation[0] + 0.5f * selectedTabWidth - 0.5f * bubbleWidth;
                    activityBubbleView.setTranslationX(x);

                    // If it's the first time showing the bubble, fade in.
                    if (activityBubbleView.getVisibility() == View.INVISIBLE) {
                        activityBubbleView.fadeInAnimator.cancel();
                        activityBubbleView.fadeOutAnimator.cancel();
                        activityBubbleView.fadeInAnimator.start();
                    }

                    // Ensure fade out timer is running.
                    activityBubbleView.setFadeOutTimer(this);
                });

                // Sent once for each count result that shows the bubble.
                ActivityBubbleSeenEvent activityBubbleSeenEvent = new ActivityBubbleSeenEvent();
                activityBubbleSeenEvent.likeCount = activityCounts.getLikes();
                activityBubbleSeenEvent.commentCount = activityCounts.getComments();
                activityBubbleSeenEvent.followCount = activityCounts.getFollows();
                activityBubbleSeenEvent.send();

            } else {
                // No unread activity hides the bubble.
                ViewUtil.setVisible(activityBubbleView, false);
            }
        }));


        // Subscribing runs StickersApi's subscribe action at startup; nothing here consumes its
        // values.
        StickersApi stickersApi = new StickersApi();
        Observable.create(StickersApi$$Lambda$1.create(stickersApi))
                .subscribe();


        CreationEffectsApi effectsApi = new CreationEffectsApi();
        // Runs CreationEffectsApi's subscribe action; values are ignored, and errors go to
        // Crashlytics.
        Observable.create((Observable.OnSubscribe<Object>) CreationEffectsApi$$Lambda$1.create(effectsApi))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vals -> {
                }, err -> {
                    Crashlytics.logException(err);
                });
    }


    /**
     * A logged-out user gets the login dialog with the creation destination; after an existing
     * user logs in, handleAuthResponse calls this again, and it then launches creation.
     */
    final void startCreation() {
        if( !(AuthApi.isLoggedIn()) ) {
            loginLocation = LoginLocationType.MAIN_TO_CREATION;
            showLoginPrompt("Creation Start", LoginLocationType.MAIN_TO_CREATION);

        } else {
            launchCreationFlow();
        }
    }


    /**
     * Starts creation from the tab bar with a slide-in animation and promptResume turned off.
     */
    final void launchCreationFlow() {
        CreationFlowHelper creationFlowHelper = new CreationFlowHelper(this);
        creationFlowHelper.promptResume = false;
        creationFlowHelper
                .withSlideInAnimation()
                .setEntryPoint(MelribexStartedEvent.EntryPoint.TabBar)
                .launch();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tab and login state saved here are read back by onCreate.
        outState.putSerializable(EXTRA_ACTIVATED_TAB, bottomBar.getActiveTab());
        outState.putSerializable(KEY_LOGGED_STATE, loggedIn);
    }


    /**
     * Each pause checks once for a current melribex with moments and starts the resume service
     * for it. An active upload is handed to UploadService.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // first() ends the subscription after the first value, and bindUntilEvent ends it at
        // destroy if none arrives; a null melribex is filtered out before hasMoments is called.
        CreationApi.getInstance()
                .currentMelribexRelay
                .lift(OperatorAsObservable.instance())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .first()
                .filter(Lambdas::isNotNull)
                .subscribe(melribex -> {
                    if ( melribex.hasMoments()) {
                        ResumeMelribexService.startResume(getApplicationContext(), melribex.getId());
                    }
                });

        if (UploadCreationMelribexManager.getInstance().uploadActive.get()) {
            new ActivityPausedWhileUploadingEvent().send();
            UploadService.enableFinalizationNotifications(MelribexApplication.getAppContext());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        getFragmentManager().beginTransaction().commit();

        // Launch time is reported once per attach, because the attach timestamp is reset to -1
        // after use. Example: attach at 1,000 ms and this resume at 3,500 ms report 2,500 ms,
        // named first_main_page_time when the app version changed.
        if (MelribexApplication.getInstance().attachTimeMillis != -1) {
            final long main_page_duration = System.currentTimeMillis() - MelribexApplication.getInstance().attachTimeMillis;
            MelribexApplication.getInstance().attachTimeMillis = -1;

            LaunchTimeEvent launchTimeEvent = new LaunchTimeEvent(MelribexApplication.getInstance().hasVersionChanged() ? "first_main_page_time" : "main_page_time");
            launchTimeEvent.durationMillis = main_page_duration;
            launchTimeEvent.send();
        }

        // A login or logout happened while paused. If a detail view is open, it runs its pending
        // login action and the relaunch waits for onDetailDismissed; otherwise the activity
        // relaunches now for the new state.
        if (loggedIn != AuthApi.isLoggedIn()) {
            if (isDetailVisible()) {
                if (detailFragment != null)
                    detailFragment.runPendingLoginAction();
                return;
            }
            relaunchMain();
            return;
        }

        // Same launcher duplicate check as onCreate; getIntent() can be null here because
        // handleIntent clears it.
        if (!isTaskRoot()) {
            if (getIntent() != null && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                // Another launcher instance is already running in this task
                finish();
                return;
            }
        }



        handleIntent(getIntent());

        NotificationsHelper.sendPushToken(FirebaseInstanceId.getInstance().getToken(), false);

        new NotificationsHelper(getApplicationContext()).cancelNotification(1111);

        // Coming back to the main screen clears the resume reminder, refreshes the A/B flags and
        // clears the app icon badge.
        ResumeMelribexService.cancelResumeReminder(getApplicationContext());

        ByteDanceABTest.getInstance().refresh();

        BadgeUtils.clearBadge();

        // Bound until pause, so each resume subscribes afresh to badge changes.
        NotificationBadgeManager.getInstance().badgeRelay
                .compose(bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(haveBadge -> bottomBar.setNotificationsIcon(haveBadge ? 1 : 0));

        // When logged out, the filtered source is empty, so combineLatest completes without
        // emitting. When logged in, nothing is emitted until the notifications tab has a non-zero
        // width, which the bubble positioning needs; after that, each counts value yields one 1.
        final Observable<Integer> updateObs = Observable.combineLatest(
                Observable.just(loggedIn).filter(Lambdas::isTrue),
                RxView.preDraws(bottomBar.notificationsTab, () -> true).map(t -> bottomBar.notificationsTab.getWidth()).filter(t -> t > 0).first(),
                NotificationBadgeManager.getInstance().counts,
                (ll, width, l) -> null)
                .flatMap(l -> Observable.just(1));

        // Values flow into tabRelay only until pause; the next resume builds a new chain.
        updateObs.compose(bindUntilEvent(ActivityEvent.PAUSE)).subscribe(tabRelay);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // On the first launch with a pending facebook connect, facebook login runs instead of the
        // startup dialogs and initialLaunch stays true, so the next onPostResume shows them as an
        // initial launch and then clears the flag.
        if (initialLaunch && pendingFacebookConnect) {
            pendingFacebookConnect = false;

            facebookApi.logIn(this);
        } else {
            MainActivityStartupDialog.showStartupDialogs(this, initialLaunch);
            initialLaunch = false;
        }

        if (fromCreation) {
            // Prompt to set an avatar if necessary.
            SetAvatarDialogFragment.showForViewers(getSupportFragmentManager());
            fromCreation = false;
            // The null check matters because handleIntent in onResume clears the activity's
            // intent.
            if (getIntent() != null) {
                getIntent().removeExtra(EXTRA_FROM_CREATION);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The settings overflow item is made visible every time the menu is prepared.
        Menus.setVisible(menu, R.id.menu_item_settings_overflow, true);

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for a running instance goes through handleIntent, as the current one does
        // in onResume.
        handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // facebookApi sees every result first, whatever the request code.
        facebookApi.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_SMART_LOCK: {
                if (resultCode == RESULT_OK) {
                    // An OK result carries the chosen credential as a parcelable extra and signs
                    // in with the field loginHelper, which only the logged-out path sets.
                    CredentialSmartLockHelper.loginWithCredential((Credential) data.getParcelableExtra("com.google.android.gms.credentials.Credential"), this.loginHelper, this);
                } else {
                    Log.e(TAG, "SmartLock Credential Read: NOT OK");
                }

                break;
            }

            case REQ_SHARE:
                // A share result without data is ignored; otherwise its SHARE_TEXT opens
                // TweetDialogFragment.
                if (data == null) {
                    break;
                }
                String shareText = data.getStringExtra("SHARE_TEXT");
                TweetDialogFragment.newInstance(shareText).show(getSupportFragmentManager(), "TWITTER");
                break;
        }
    }

    @Override
    public final void onDetailDismissed() {
        // This is where the relaunch deferred by onResume happens, keeping the active tab.
        if (loggedIn != AuthApi.isLoggedIn()) {
            // user has logged in or logged out in the details view.
            finish();
            new Starter(this).withTab(bottomBar.getActiveTab()).start();
        }
    }

    @Override
    public final TrackingGlobalsProvider getTrackingProvider() {
        // Returns the active tab's fragment as the tracking provider; a tab outside the four cases
        // gives null.
        switch (bottomBar.getActiveTab()) {
            case Home:
                return feedFragment;
            case Explore:
                return exploreFragment;
            case MyProfile:
                return myProfileFragment;
            case Notification:
                return notificationsFragment;
        }
        return null;
    }

    /**
     * The new instance reads the login state afresh in onCreate and so picks the matching layout,
     * while the tab extra returns the user to the same tab.
     */
    final void relaunchMain() {
        finish();

        new Starter(this)
                .withTab(bottomBar.getActiveTab())
                .start();
    }



    public final void setLoadingIndicator(boolean loading) {
        // Loading spins the home icon forever at one linear turn per 800 ms, but only if the bar
        // has a rotation animation; stopping is left to the bar.
        if (loading) {
            if (this.bottomBar.homeRotation != null) {
                this.bottomBar.homeRotation.setFillAfter(true);
                this.bottomBar.homeRotation.setRepeatCount(Animation.INFINITE);
                this.bottomBar.homeRotation.setInterpolator(new LinearInterpolator());
                this.bottomBar.homeRotation.setDuration(800);
                this.bottomBar.homeTab.icon.startAnimation(this.bottomBar.homeRotation);
            }
        } else {
            this.bottomBar.stopHomeRotation();
        }
    }


    /**
     * Turns on the plus button that onCreate disabled.
     */
    public final void enablePlusButton(){
        bottomBar.setPlusButtonEnabled(true);
    }



    private MainFragment switchTab(final Tab tab) {
        MainFragment targetFragment =  null;
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();


        // tabChanged is taken before setActiveTab, and the impression event is flushed while the
        // old tab is still active. Example: Home to Explore flushes, pushes globals and sends the
        // explore properties; Home to Home neither flushes nor pushes but still sends
        // TabClickedEvent.
        final boolean tabChanged = tab != bottomBar.getActiveTab();
        if (bottomBar.getActiveTab() == Tab.Home && tab != Tab.Home || bottomBar.getActiveTab() == Tab.MyProfile && tab != Tab.MyProfile) {
            StaggeredFeedGridImpressionMetricsHelper.getInstance().sendEvent(false);
        }

        bottomBar.setActiveTab(tab);

        if (tabChanged) {
            MetricsGlobals.pushGlobals();
        }

        updateMetrics();


        new TabClickedEvent(tab).send();

        if (tab == Tab.Home) {

            // Each switch to home makes a logged-in dual feed refresh its feed state.
            Optional.of(feedFragment)
                    .filter((Predicate<MainFragment>) feedFragment -> LoggedInDualFeedFragment.class.isInstance(feedFragment))
                    .map((Function<MainFragment, LoggedInDualFeedFragment>) feedFragment -> LoggedInDualFeedFragment.class.cast(feedFragment))
                    .ifPresent((Consumer<LoggedInDualFeedFragment>) fragment -> fragment.refreshFeedState());

            targetFragment = feedFragment;
        } else if (tab == Tab.Explore) {
            MetricsGlobals.trackUserProperty("Tab", "Explore");
            MetricsGlobals.trackUserProperty("Location", "Explore");

            ScreenShownEvent screenShownEvent = new ScreenShownEvent();
            screenShownEvent.properties.put("Screen", "Explore");
            screenShownEvent.send();

            targetFragment=exploreFragment;
        } else if (tab == Tab.Notification) {
            targetFragment = notificationsFragment;
            // Opening notifications marks activity as read and refreshes the badge.
            Prefs.setUnreadActivity(false);
            NotificationBadgeManager.getInstance().refreshBadge();
        } else if (tab == Tab.MyProfile) {
            targetFragment = myProfileFragment;
        }

        // The target fragment is shown and every other one is hidden in the same transaction.
        final MainFragment[] fragments = {feedFragment, exploreFragment, notificationsFragment, myProfileFragment};
        for (MainFragment fragment : fragments) {

            if (fragment == targetFragment) {
                transaction.show(fragment);
            } else
                transaction.hide(fragment);
        }

        transaction.commit();

        targetFragment.onScreenHidden();
        return targetFragment;
    }

    private void handleIntent(final Intent intent) {
        if (intent != null) {
            Stream.of(new MainFragment[]{feedFragment,
                     exploreFragment,
                     notificationsFragment,
                     myProfileFragment})
               .map((Function<MainFragment, MainFragment>) fragment -> MainFragment.class.cast(fragment))
               .filter((Predicate<MainFragment>) fragment -> MainFragment.isTrackingDisabled())
               .findFirst()
               .ifPresent((Consumer<MainFragment>) fragment -> new StringBuilder().append(fragment.getClass().getName()).append(" handled an intent"));
        }
        // Clearing the intent makes later getIntent() calls return null, which the null checks in
        // onResume and onPostResume guard against.
        setIntent(null);
    }

    @Override
    public final boolean shouldTrackEvent() {
        return false;
    }

    /**
     * An existing user is taken to the destination in loginLocation; loggedIn still holds the old
     * state, so destinations other than MAIN are followed by a relaunch on the next onResume. A
     * new authenticated user gets a Smart Lock credential saved when one can be built, then a
     * relaunch; a new user who is not authenticated only has the loading dialog hidden.
     */
    private void handleAuthResponse(UserApi.AuthResponse authResponse) {
        onLoginFinished();
        if (!authResponse.newUser) {
            switch (loginLocation) {
                case MAIN_TO_CREATION:
                    // startCreation checks the login again and now launches creation.
                    startCreation();
                    break;
                case MAIN_TO_INBOX:
                    DirectMessageInboxActivity.start((Context) this);
                    break;
                case MAIN_TO_FIND_FRIENDS:
                    // The facebook find-friends setting chooses between the friend-following and
                    // suggested-users screens.
                    if (Prefs.isFindFriendsFacebookEnabled()) {
                        Activities.startActivity(this, FollowFriendsActivity.newIntent(this, LoginLocationType.NOT_LOGIN, "Navigation Bar - Explore"));
                    } else {
                        Activities.startActivity(this, SuggestedUsersActivity.createIntent(this, LoginLocationType.NOT_LOGIN));
                    }
                    break;
                case MAIN:
                    relaunchMain();
                    break;
            }

        } else if (authResponse.authenticated) {
            Credential credential = CredentialSmartLockHelper.buildCredential(authResponse.loginName, authResponse.user);
            if (credential != null) {
                CredentialSmartLockHelper.saveCredential(this, googleApiClient, credential);
            }
            relaunchMain();
        }
    }

    /**
     * The layout's toolbar becomes the action bar.
     */
    private void setUpViews() {
        configureActionBar(false, false);
    }

    /**
     * A login started from this screen has ended; its progress dialog goes away.
     */
    private void onLoginFinished() {
        hideLoadingDialog();
    }

    private void showLoginPrompt(String prompt, LoginLocationType locationType) {
        new RegistrationPromptSeenEvent().setRegistrationPrompt(prompt).send();
        LoginDialogFragment dialogFragment = LoginDialogFragment.newInstance(locationType);
        dialogFragment.show(getSupportFragmentManager(), TAG);
        // The dialog's responses reach handleAuthResponse until the dialog is destroyed.
        dialogFragment.authRelay.compose(dialogFragment.bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(authResponse -> handleAuthResponse(authResponse));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the shared callbacks object no longer calls this activity.
        DetectAppFocusActivityLifecycleCallbacks.getInstance().listeners.remove(this);
    }

    /**
     * Builds the intent that opens this activity with ACTION_MAIN and optional extras and flags;
     * start() launches it with the chosen enter animation.
     */
    public static class Starter {
        public final Intent intent;

        /**
         * Stays 0 unless withSlideInFromBottom sets it; passed to the transition along with an
         * exit animation of 0.
         */
        private int enterAnimation = 0;

        private final Context context;

        public Starter(Context context) {
            this.context = context;
            this.intent = new Intent(context, MainActivity.class);
            this.intent.setAction(Intent.ACTION_MAIN);
        }

        public final Starter withTab(final Tab tab) {
            intent.putExtra(EXTRA_ACTIVATED_TAB, tab);
            return this;
        }

        public final Starter withSubLocation(final String subLocation) {
            // Empty sub-locations are not stored; onCreate hands the value to the activated tab's
            // fragment.
            if (!Strings.isEmpty(subLocation)) {
                intent.putExtra(EXTRA_SUB_LOCATION, subLocation);
            }
            return this;
        }

        /**
         * Brings an existing MainActivity to the front, closing the screens above it.
         */
        public final Starter clearTop() {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return this;
        }

        public final Starter withFromCreation() {
            intent.putExtra(EXTRA_FROM_CREATION, true);
            return this;
        }

        public final Starter withSlideInFromBottom() {
            // Starts in a new task after clearing the existing one, so this activity becomes its
            // root, sliding in from the bottom.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            enterAnimation = R.anim.fg_slide_in_from_bottom;
            return this;
        }

        public final void start() {
            Activities.startActivityWithTransition(context, intent, enterAnimation, 0);
        }
    }
}
