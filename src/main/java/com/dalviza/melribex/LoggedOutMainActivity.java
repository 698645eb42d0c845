/*
 * Hosts the main screen for logged-out users: a two-tab pager (library at position 0, explore at
 * 1), a floating add button that starts a new melribex, and flows that open shared media or an
 * unfinished melribex in the editor. onResume reads the current intent and hands media to
 * PrepareMediaItemsFragment, which reports back through onPrepareStart, onProgress and
 * onFramesReady; onFramesReady runs the pending frameCallback once, and that callback opens
 * EditMomentsActivity with request code 1234. onActivityResult uses that code to return to tab 0
 * or to suppress the next resume prompt through skipResumePrompt. onNewIntent stores each intent
 * and onResume clears it afterwards, and if the user is logged in at the end of onResume,
 * MainActivity is started and this activity finishes.
 */
package com.dalviza.melribex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;

import com.apptimize.ApptimizeVar;
import com.dalviza.melribex.activity.editMoment.EditMomentsActivity;
import com.dalviza.melribex.concurrent.Callback;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.NotificationHelper;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.dialog.TweetDialogFragment;
import com.dalviza.melribex.fragment.ExploreFragment;
import com.dalviza.melribex.fragment.LibraryFragment;
import com.dalviza.melribex.fragment.PrepareMediaItemsFragment;
import com.dalviza.melribex.gp.GooglePlusHelper;
import com.dalviza.melribex.main.MainFragment;
import com.dalviza.melribex.manager.NewMelribexController;
import com.dalviza.melribex.manager.WorkingMelribexManager;
import com.dalviza.melribex.model.FrameInfo;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.tracking.events.MelribexStartedTrackingEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.MelribexEvents;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.OneTimeEvent;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.UploadStatusView;
import com.dalviza.melribex.view.webview.WebViewPreload;
import com.dalviza.melribex.widget.MelribexShareHelper;

import de.greenrobot.event.EventBus;

import melribex.android.widget.Coachmark;

import java.util.ArrayList;
import java.util.List;

public class LoggedOutMainActivity extends AbstractMainActivity implements PrepareMediaItemsFragment.Callbacks {

    /**
     * Read once, when the class loads, from an Apptimize boolean variable that defaults to false;
     * onResume uses it to send a logged-out user on a first launch to the explore tab.
     */
    public static final boolean sendLoggedOutUserToExplore = (Boolean) ApptimizeVar.createBoolean("sendLoggedOutUserToExplore", false).value();

    private ViewPager viewPager;

    private TabLayout tabLayout;
    private UploadStatusView uploadStatusView;

    private FloatingActionButton fab;
    private Coachmark coachmark;
    /**
     * Created lazily, either in onResume or in the resume dialog, through findOrCreate; it reports
     * progress and results back to this activity through the Callbacks methods below.
     */
    PrepareMediaItemsFragment prepareMediaItemsFragment;
    /**
     * Holds the action to run on the next onFramesReady; each flow assigns it just before starting
     * preparation, so a newer flow replaces any action still pending, and onFramesReady clears it
     * after one call.
     */
    Callback<FrameInfo[]> frameCallback;

    private DeepLinkManager deepLinkManager;
    private EventBus eventBus;

    private ViewPagerAdapter pagerAdapter;

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private GooglePlusHelper googlePlusHelper;

    private MelribexShareHelper shareHelper;

    private OneTimeEvent<UserManager.UserLoggedOutEvent> userLoggedOutEvent = new OneTimeEvent<>();
    /**
     * setIfChanged on this field keeps the same created event from opening the share dialog more
     * than once.
     */
    private OneTimeEvent<MelribexEvents.MelribexCreatedEvent> melribexCreatedEvent = new OneTimeEvent<>();
    private OneTimeEvent<UserManager.UserLoggedInEvent> userLoggedInEvent = new OneTimeEvent<>();
    /**
     * Set in onActivityResult when the editor (request 1234) returns without RESULT_OK while an
     * unfinished melribex still exists; the next onResume consumes it so the resume prompt is
     * skipped exactly once.
     */
    private boolean skipResumePrompt = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoggedOutMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These helpers and the event bus are assigned before super.onCreate runs, so they are
        // already set during the base class's creation.
        googlePlusHelper = GooglePlusHelper.create(this, savedInstanceState);

        shareHelper = new MelribexShareHelper(this, "Other");

        deepLinkManager = DeepLinkManager.getInstance();

        eventBus = MelribexApplication.getInstance().eventBus;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.fg_tool_bar);
        setSupportActionBar(toolbar);

        uploadStatusView = (UploadStatusView) findViewById(R.id.uploadStatus);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Tapping the add button marks creation as started, shows the type dialog, and starts a
        // new working melribex from its callback, tagged with the "Library" source.
        fab.setOnClickListener(view -> {
            Prefs.setCreationStarted(true);
            MelribexStartedTrackingEvent trackingEvent = MelribexStartedTrackingEvent.create("Library");
            NewMelribexController.showMelribexTypeDialog(this, trackingEvent, () -> {
                WorkingMelribexManager.getInstance().startNewMelribex(LoggedOutMainActivity.this, null, trackingEvent);
            });
        });

        // Points at the add button with its arrow facing the button; onResume shows it on a main
        // launch when there is no unfinished melribex, and the EachTime policy lets it appear on
        // every such resume.
        coachmark = new Coachmark(this, "MainActivity-fab",
                getResources().getColor(R.color.fg_color_toast_gray),
                getResources().getColor(android.R.color.white)
        )
                .setShowPolicy(Coachmark.ShowPolicy.EachTime)
                .dismissOnTouchOutside()
                .setTarget(new Coachmark.Target(fab)
                        .placement(Coachmark.Target.Direction.East)
                        .centered()
                        .arrow(Coachmark.Target.Direction.West)
                        .highlighted()
                        .circular()
                        .message(R.string.fg_string_tap_plus));

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // The order of addTab calls fixes the positions: 0 is the library (profile) tab and 1 is
        // explore, which the tracking switch, the selectTab calls and the menu check all depend
        // on.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabLayout);
        pagerAdapter.addTab(LibraryFragment.class, R.drawable.fg_icon_profile);
        pagerAdapter.addTab(ExploreFragment.class, R.drawable.fg_icon_explore);

        viewPager = (ViewPager) findViewById(R.id.tabViewPager);
        viewPager.setAdapter(pagerAdapter);

        // These two listeners keep the tabs and the pager in step in both directions, so a tap
        // switches pages and a swipe moves the tab indicator.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // -1 means no page has been selected yet; it stays -1 until the first onPageSelected.
            private int lastPage = -1;

            @Override
            public void onPageSelected(int position) {
                switch(position) {
                    case 0:
                        com.dalviza.melribex.util.Tracking.setScreen("Profile");
                        Tracking.trackEvent("Profile", "ScreenView");
                        break;
                    case 1:
                        com.dalviza.melribex.util.Tracking.setScreen("Explore");
                        Tracking.trackEvent("Explore", "ScreenView");
                        break;
                }

                // Change explore and profile tab icons to active or inactive colors
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    // tabIcons is filled in the same order as the pages, so index i tints the icon
                    // of page i: the selected one gets the active color and the rest the inactive
                    // color.
                    Graphics.tint(pagerAdapter.tabIcons.get(i), (i == position) ? Styles.activeColor() : Styles.inactiveColor());
                }

                // Selecting the page that is already current counts as a reselection, so only that
                // fragment is told.
                if (lastPage == position) {
                    pagerAdapter.getFragmentAt(position).onMainFragmentReSelected();
                } else if (lastPage != position) {
                    // On the first selection there is no previous page, so page 0, the one shown
                    // at start, is unselected; for example, a first selectTab(1) unselects the
                    // library fragment and then selects explore.
                    if (lastPage == -1) {
                        pagerAdapter.getFragmentAt(0).onMainFragmentUnSelected();
                    } else {
                        pagerAdapter.getFragmentAt(lastPage).onMainFragmentUnSelected();
                    }
                    pagerAdapter.getFragmentAt(position).onMainFragmentSelected();
                    lastPage = position;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Scroll completion is reported only once a page has been selected, and it goes to
                // the last selected page.
                if (state == ViewPager.SCROLL_STATE_IDLE && lastPage != -1) {
                    MainFragment fragment = pagerAdapter.getFragmentAt(lastPage);
                    fragment.onMainFragmentScrollComplete();
                }
            }
        });

        new WebViewPreload().preload(this);

        Dialogs.showStartupDialogs(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        eventBus.b(this);

        shareHelper.onResume();

        UserManager.getInstance().refresh();

        if (getIntent() != null) {
            Intent intent = getIntent();
            // Looked up once per resume and shared by the share, resume-prompt and coachmark
            // branches below.
            final LocalMelribex unfinishedMelribex = LocalMelribex.getUnfinishedMelribex();

            if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
                // ACTION_SEND carries a single stream Uri, while ACTION_SEND_MULTIPLE carries a
                // list that is copied into an array.
                Uri[] uris = Intent.ACTION_SEND.equals(intent.getAction())
                        ? new Uri[]{intent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM)} :
                        intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).toArray(new Uri[0]);

                // Shared media are appended to the unfinished melribex if there is one; otherwise
                // they go into a new working melribex.
                final LocalMelribex melribex = unfinishedMelribex == null
                        ? workingMelribexManager.createWorkingMelribex((WorkingMelribexManager.MelribexModificationFunction) null)
                        : unfinishedMelribex;
                final Uri[] finalUris = uris;
                // Runs after the shared media are prepared: it appends each frame, saves the
                // melribex, records the share source and opens the editor.
                frameCallback = new Callback<FrameInfo[]>() {
                    @Override
                    public final void onResult(FrameInfo[] result) {
                        for(FrameInfo f: result) {
                            melribex.addFrame(f);
                        }
                        LoggedOutMainActivity.this.melribexStore.save(melribex);
                        // The prefab label depends on how many items were shared: one Uri gives
                        // "Share Single" and, for example, three give "Share Multi".
                        MelribexStartedTrackingEvent.create("External App")
                                .prefab(finalUris.length == 1 ? "Share Single" : "Share Multi")
                                .send();

                        // Request code 1234 marks the editor launch; onActivityResult selects the
                        // library tab when it returns RESULT_OK, and it also decides
                        // skipResumePrompt otherwise.
                        startActivityForResult(new Intent(LoggedOutMainActivity.this, EditMomentsActivity.class)
                                        .setData(melribex.getDataUri())
                                        .setAction(Intent.ACTION_EDIT)
                                        .putExtra(ActivityConstants.EXTRA_FROM_MAIN, true),
                                1234);
                    }
                };
                if (prepareMediaItemsFragment == null) {
                    prepareMediaItemsFragment = PrepareMediaItemsFragment.findOrCreate(LoggedOutMainActivity.this);
                }
                // Preparation runs after frameCallback is set, because onFramesReady only acts on
                // a callback that is already in place.
                prepareMediaItemsFragment.prepareUris(finalUris);
            } else if (intent != null && intent.getData() != null && deepLinkManager.canHandle(intent.getData())) {
                deepLinkManager.handle(this, intent.getData());
            } else if (intent == null || intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
                NotificationHelper.getInstance().showPendingNotifications(this);
                if (unfinishedMelribex == null) {
                    // point the user at the add button
                    coachmark.show();
                } else {
                    // A skip requested by onActivityResult hides the prompt for this resume only
                    // and is then reset.
                    if (skipResumePrompt) {
                        skipResumePrompt = false;
                    } else {
                        Tracking.trackEvent("ResumeMelribex", "App Open Resume Prompt Impression");
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.fg_string_unfinished_melribex_resume_now_or_later)
                                .setPositiveButton(R.string.fg_string_now, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // "Now" first prepares the unfinished melribex's frames;
                                        // the tracking events and the editor start only once they
                                        // are ready.
                                        frameCallback = new Callback<FrameInfo[]>() {
                                            @Override
                                            public final void onResult(FrameInfo[] result) {
                                                Tracking.trackEvent("ResumeMelribex", "App Open Resume Prompt Action", "Resume");
                                                MelribexStartedTrackingEvent.create("App Open Resume").send();
                                                startActivityForResult(new Intent(LoggedOutMainActivity.this, EditMomentsActivity.class)
                                                                .setData(unfinishedMelribex.getDataUri())
                                                                .setAction(Intent.ACTION_EDIT)
                                                                .putExtra(ActivityConstants.EXTRA_FROM_MAIN, true),
                                                        1234);
                                            }
                                        };
                                        if (prepareMediaItemsFragment == null) {
                                            prepareMediaItemsFragment = PrepareMediaItemsFragment.findOrCreate(LoggedOutMainActivity.this);
                                        }
                                        prepareMediaItemsFragment.prepareMelribex(unfinishedMelribex);
                                        Tracking.trackEvent("Creation", "ResumeMelribex", "Yes");
                                    }
                                })
                                .setNegativeButton(R.string.fg_string_later, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Tracking.trackEvent("ResumeMelribex", "App Open Resume Prompt Action", "Resume Later");
                                    }
                                })
                                .setNeutralButton(R.string.fg_string_discard, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Tracking.trackEvent("ResumeMelribex", "App Open Resume Prompt Action", "Discard");
                                        // Discarding asks for no confirmation, and it also records
                                        // the "Discard" action first.
                                        LocalMelribex.discardUnfinishedMelribex();
                                    }
                                })
                                .show();
                    }
                }
            }
        }

        uploadStatusView.setRespondToEvent(true);

        // A caller can request a tab with the "EXTRA_ACTIVATED_TAB" int extra; -1 means no
        // request.
        int selectedTab = getIntent() != null ? getIntent().getIntExtra("EXTRA_ACTIVATED_TAB", -1) : -1;
        // a requested tab wins, then the profile tab (library),
        // then the explore tab for logged out users when enabled
        if (!restoringInstanceState) {
            // Skipped while restoring instance state, so the restored page is kept; for example,
            // with no extra, two stored melribexes and a logged-out user, tab 0 is selected.
            if (selectedTab != -1) {
                selectTab(selectedTab);
            } else if (melribexStore.count() > 0 && !UserManager.getInstance().isLoggedIn()) {
                selectTab(0);
            } else if (!UserManager.getInstance().isLoggedIn() && !MelribexApplication.wasLaunchedBefore() && sendLoggedOutUserToExplore) {
                selectTab(1);
            }
        }

        // Clearing the intent means the next onResume skips the whole intent block, so a share,
        // deep link or resume prompt is handled once until onNewIntent supplies a new intent.
        setIntent(null);
        
        // Once the user is logged in, this screen hands over to MainActivity and finishes itself.
        if (UserManager.getInstance().isLoggedIn()) {
            MainActivity.start(this);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        eventBus.unregister(this);

        shareHelper.onPause();

        uploadStatusView.setRespondToEvent(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        googlePlusHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    // show/hide menu based on selected item
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The log-in item is shown only to logged-out users who are not on the explore tab
        // (position 1).
        boolean showLogIn = !UserManager.getInstance().isLoggedIn() && viewPager.getCurrentItem() != 1;
        
        setMenuItemVisible(R.id.menu_item_settings, true);
        setMenuItemVisible(R.id.menu_item_log_in, showLogIn);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets the next onResume process it like a launch intent.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        googlePlusHelper.onActivityResult(requestCode, resultCode);

        // RESULT_OK from request 1234 (the editor) returns to the library tab, and RESULT_OK from
        // request 1235 opens a tweet dialog with the "SHARE_TEXT" extra; any other result code
        // goes to the default branch.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1234:
                        selectTab(0);
                        break;
                    case 1235:
                        TweetDialogFragment.newInstance(intent.getStringExtra("SHARE_TEXT"))
                                .show(getSupportFragmentManager(), "TWITTER");
                        break;
                }
                break;
            default:
                // if the edit activity didn't finish and the user has an unfinished melribex then don't show resume melribex prompt if we activate this activity
                skipResumePrompt = requestCode == 1234 && LocalMelribex.getUnfinishedMelribex() != null;
                break;
        }
    }

    @Override
    protected final boolean handleSessionState() {
        // Marks the session state as handled in the application before the base class does its own
        // handling.
        MelribexApplication.setSessionStateHandled(true);
        return super.handleSessionState();
    }
    
    @Override
    public final void onPrepareStart() {
        // Opens a determinate, non-cancelable progress dialog at 0 of 1, but only when Dialogs
        // reports this activity as active.
        if (Dialogs.isActive(this)) {
            progressDialog()
                    .open().message(getString(R.string.fg_string_processing_photos)).determinate().cancelable(false).max(1).progress(0);
        }
    }

    @Override
    public final void onProgress(int currentProgress, int maxProgress) {
        if (Dialogs.isActive(this)) {
            // Updates the same dialog with the real counts; for example, onProgress(3, 10) shows 3
            // of 10.
            progressDialog()
                    .open().message(getString(R.string.fg_string_processing_photos)).determinate().cancelable(false).max(maxProgress).progress(currentProgress);
        }
    }

    @Override
    public final void onFramesReady(FrameInfo[] items, int numVideos) {
        // The progress dialog is dismissed whether or not a callback is pending, so frames that
        // arrive with no pending callback are dropped.
        dismissProgressDialog();
        if (frameCallback != null) {
            // the callback is used only once
            frameCallback.onResult(items);
            frameCallback = null;
        }
    }

    public void onEventMainThread(MelribexEvents.MelribexCreatedEvent event) {
        eventBus.a(MelribexEvents.MelribexCreatedEvent.class);
        // The share dialog opens only for a created event that differs from the last one seen, and
        // only for a logged-in user.
        if (melribexCreatedEvent.setIfChanged(event) && UserManager.getInstance().isLoggedIn()) {
            shareHelper.setMelribex(event.melribex);
            ShareMelribexDialog.show(shareHelper.getShareItem(), this);
        }
    }

    public void onEventMainThread(ShareMelribexDialog.ShareDestinationSelectedEvent event) {
        // A chosen destination is used only while the share helper is waiting for one; otherwise
        // the event is ignored.
        if (shareHelper.waitingForDestination) shareHelper.shareTo(event.destination);
    }

    @Override
    public final void refresh() {
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        behavior.a(coordinatorLayout, appBarLayout, -1000, new int[2]);
    }

    @Override
    public final MainFragment getMainFragment() {
        // Resolves the fragment for the current pager position through the adapter's lookup by
        // type.
        return pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
    }

    @Override
    public final void selectTab(int tab) {
        // Posting to the content view defers the page change to a later pass of the main thread's
        // message queue instead of changing it immediately.
        findViewById(android.R.id.content).post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(tab);
            }
        });
    }
    
    @Override
    public final GooglePlusHelper getGooglePlusHelper() {
        return googlePlusHelper;
    }

    /**
     * Builds the pages from fragment classes and owns the custom tab icons; the two lists are
     * filled together, so an index refers to the same tab in both.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private TabLayout tabLayout;
        private List<Class<? extends MainFragment>> fragmentClasses;
        /**
         * Kept in page order so that the page listener can tint the icon of each position.
         */
        List<ImageView> tabIcons;

        public ViewPagerAdapter(FragmentManager fm, TabLayout tabLayout) {
            super(fm);
            fragmentClasses = new ArrayList<>();
            tabIcons = new ArrayList<>();
            this.tabLayout = tabLayout;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentAt(position);
        }

        @SuppressWarnings("ConstantConditions")
        public final MainFragment getFragmentAt(int position) {
            // Looks for an existing fragment of the tab's class in the fragment manager, so that
            // callbacks reach the instance the pager is actually showing; the first match of that
            // type wins.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                Class<? extends MainFragment> desiredType = fragmentClasses.get(position);
                for (Fragment f : fragments) {
                    if (desiredType.isInstance(f)) {
                        return desiredType.cast(f);
                    }
                }
            }

            try {
                // If none exists yet, a new instance is created by reflection, which needs an
                // accessible no-argument constructor; any failure is rethrown as a
                // RuntimeException.
                return fragmentClasses.get(position).newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public int getCount() {
            return fragmentClasses.size();
        }

        public final void addTab(Class<? extends MainFragment> type, int iconResId) {
            fragmentClasses.add(type);

            ImageView imageView = new ImageView(LoggedOutMainActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(iconResId);

            tabIcons.add(imageView);

            // The first tab added starts in the active color and every later one in the inactive
            // color, which matches the pager opening on position 0.
            if (fragmentClasses.size() == 1) {
                Graphics.tint(imageView, Styles.activeColor());
            } else {
                Graphics.tint(imageView, Styles.inactiveColor());
            }

            // Each tab shows only its icon view; there is no text title.
            tabLayout.addTab(tabLayout.newTab().setCustomView(imageView));
        }
    }
}
