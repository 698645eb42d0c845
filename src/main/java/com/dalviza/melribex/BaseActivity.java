package com.dalviza.melribex;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.annimon.stream.Optional;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.dalviza.melribex.reactnative.ReactNative;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.metrics.TrackingGlobals;
import com.dalviza.melribex.metrics.TrackingGlobalsGenerator;
import com.dalviza.melribex.metrics.TrackingGlobalsProvider;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.StatusBars;
import com.dalviza.melribex.view.Menus;
import com.crashlytics.android.Crashlytics;
import com.ss.android.common.applog.AppLog;

public abstract class BaseActivity
        extends AppCompatActivity
        implements TrackingGlobalsGenerator, TrackingGlobalsProvider {

    /**
     * Starts paused until the first onResume; screenId stays empty until setScreenId is called.
     */
    public BaseActivity() {
        this.paused = true;
        this.screenId = Optional.empty();
    }

    public boolean shouldTrackEvent() {
        return true;
    }

    public Optional<String> tab() {
        return Optional.empty();
    }

    public Optional<String> location() {
        // By default the location is the simple class name, so a subclass that doesn't override
        // this reports e.g. "BasicWebViewActivity".
        return Optional.of(getClass().getSimpleName());
    }

    public Optional<String> subLocation() {
        return Optional.empty();
    }

    public Optional<String> locationId() {
        return Optional.empty();
    }

    @Override
    public boolean shouldTrack(final TrackingGlobals trackingGlobals) {
        trackingGlobals.setShouldTrackEvent(shouldTrackEvent());
        Optional.<String>empty().ifPresent(trackingGlobals::setPlaySessionId);
        Optional.<User>empty().ifPresent(trackingGlobals::setLoggedInUser);
        tab().ifPresent(trackingGlobals::setTab);
        location().ifPresent(trackingGlobals::setLocation);
        subLocation().ifPresent(trackingGlobals::setSubLocation);
        locationId().ifPresent(trackingGlobals::setLocationId);
        screenId.ifPresent(trackingGlobals::setScreenId);
        return true;
    }

    public boolean paused;

    public LoadingDialog loadingDialog;

    /** The React instance of this activity, made by the first React screen it shows. */
    public ReactNative reactNative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder().append(getClass().getSimpleName()).append(".onCreate(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(", ")
                .append(savedInstanceState).append(")");

        // We want the volume control to adjust media stream volume,
        // even when no media is active.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must follow super.onCreate, which restores fragments; this picks up a dialog from a
        // previous instance under the same tag getLoadingDialog uses, or null if there is none.
        loadingDialog = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("loadingDialog");

        AppLog.onActivityCreate(this);
    }

    @Override
    protected void onDestroy() {
        new StringBuilder().append(getClass().getSimpleName()).append(".onDestroy(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        // The dialog is hidden before the framework tears the activity down.
        if(this.loadingDialog != null) {
            hideLoadingDialog();
        }
        super.onDestroy();
    }

    @Override
    @CallSuper
    protected void onSaveInstanceState(final Bundle outState) {
        new StringBuilder().append(getClass().getSimpleName()).append(".onSaveInstanceState(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        // Workaround for bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    @CallSuper
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        new StringBuilder().append(getClass().getSimpleName()).append(".onRestoreInstanceState(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        new StringBuilder().append(getClass().getSimpleName()).append(".onActivityResult(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        super.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void onBackPressed() {
        new StringBuilder().append(getClass().getSimpleName()).append(".onBackPressed(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        // An IllegalStateException from the framework's back handling is swallowed here and never
        // reaches the caller.
        if (handleBack()) {
            return;
        }
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Subclass hook for the back key, asked before the framework handles it; return true once
     * back is consumed. The base version consumes nothing.
     */
    protected boolean handleBack() {
        return false;
    }

    @Override
    protected void onStart() {
        new StringBuilder().append(getClass().getSimpleName()).append(".onStart(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        super.onStart();
    }

    @Override
    protected void onResume() {
        new StringBuilder().append(getClass().getSimpleName()).append(".onResume(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        // Marked unpaused before super.onResume, so fragments resumed by it already see paused ==
        // false.
        this.paused = false;
        try {
            super.onResume();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        AppLog.onResume(this);
        AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);
    }

    @Override
    protected void onPause() {
        new StringBuilder().append(getClass().getSimpleName()).append(".onPause(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        // Set before super.onPause so anything paused by it sees the activity as paused.
        this.paused = true;
        super.onPause();
        AppLog.onPause(this);
        // Pairs with the registration in onResume; both must stay in these two callbacks.
        AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
    }

    @Override
    protected void onStop() {
        new StringBuilder().append(getClass().getSimpleName()).append(".onStop(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings and home fall through with true. Trash, save, report, follow and following
        // return false so another handler can consume them.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_refresh:
                handled = handleRefresh();
                break;
            case R.id.menu_item_trash:
                handled = false;
                break;
            case R.id.menu_item_next:
                handled = handleNext();
                break;
            case R.id.menu_item_skip:
                handled = handleSkip();
                break;
            case R.id.menu_item_accept:
                handled = handleAccept();
                break;
            case R.id.menu_item_done:
                handled = handleDone();
                break;
            case R.id.menu_item_save:
                handled = false;
                break;
            case R.id.menu_item_share:
                handled = handleShare();
                break;
            case R.id.menu_item_report_user:
                handled = reportUser();
                break;
            case R.id.menu_item_settings_overflow:
            case R.id.menu_item_settings:
                handled = openSettings();
                break;
            case R.id.menu_item_follow:
                handled = false;
                break;
            case R.id.menu_item_following:
                handled = false;
                break;
            case android.R.id.home:
                handled = onHomeSelected(item);
                break;
            default:
                // Ids not listed here go to the framework.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Subclass hooks for the toolbar items; return true once the item is consumed. The base
     * versions consume nothing.
     */
    public boolean handleNext() {
        return false;
    }

    /**
     * The report-user menu item; screens showing a user override this. The base version consumes
     * nothing.
     */
    protected boolean reportUser() {
        return false;
    }

    /**
     * The settings menu items; by default they open the settings screen.
     */
    protected boolean openSettings() {
        PreferencesActivity.start(this);
        return true;
    }

    /**
     * The toolbar's home (up) button; by default it acts as back.
     */
    protected boolean onHomeSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    public boolean handleAccept() {
        return false;
    }

    public boolean handleDone() {
        return false;
    }

    public boolean handleRefresh() {
        return false;
    }

    public boolean handleShare() {
        return false;
    }

    public boolean handleSkip() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new StringBuilder().append(getClass().getSimpleName()).append(".onCreateOptionsMenu(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    @CallSuper
    public boolean onPrepareOptionsMenu(final Menu menu) {
        new StringBuilder().append(getClass().getSimpleName()).append(".onPrepareOptionsMenu(")
                .append(Integer.toHexString(System.identityHashCode(this))).append(")");
        final boolean result = super.onPrepareOptionsMenu(menu);
        this.preparedMenu = menu;
        // Bound to the calling thread's looper, the main thread for menu callbacks, so the dummy
        // item is hidden after this prepare pass returns.
        final Handler mainThreadHandler = new Handler();
        // Hide the dummy menu item once the menu has been prepared
        mainThreadHandler.post(() -> {
            Menus.setItemVisible(menu, R.id.menu_dummy, false);
        });
        return result;
    }

    /** The options menu last prepared, for setMenuItemVisible. */
    private Menu preparedMenu;

    /**
     * Shows or hides an item of the options menu; subclasses call it from onPrepareOptionsMenu,
     * after the base version.
     */
    public final void setMenuItemVisible(int itemId, boolean visible) {
        Menus.setItemVisible(preparedMenu, itemId, visible);
    }

    /**
     * Tints every item of the given menu.
     */
    public static void tintMenuItems(@Nullable final Menu menu) {
        // A null menu is a no-op.
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                Menus.tintMenuItem(menu.getItem(i));
            }
        }
    }

    /**
     * With true, the window covers the status bar and the action bar, if any, is hidden; with
     * false both come back.
     */
    public final void setFullScreen(final boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (fullScreen) {
                ab.hide();
            } else {
                ab.show();
            }
        }
    }

    /**
     * Tints the back arrow of the action bar, if there is one, with the given color.
     */
    public final void setNavigationIconColor(@ColorInt final int color) {
        Optional.ofNullable(getSupportActionBar()).ifPresent(bar -> bar.setHomeAsUpIndicator(
                Graphics.tintDrawable(getResources().getDrawable(R.drawable.fg_nav_back_arrow), color)));
    }

    public final Toolbar getToolbar() {
        // Returns null if the layout has no fg_tool_bar; a wrong T fails with ClassCastException
        // where the result is assigned.
        return this.<Toolbar>findTypedView(R.id.fg_tool_bar);
    }

    public final View getToolbarAssembly() {
        return super.findViewById(R.id.fg_tool_bar_assembly);
    }

    public final void hideToolbar() {
        // Configuring first installs the toolbar as action bar, so this also throws if the layout
        // has none.
        configureActionBar(false, false);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
    }

    /**
     * Whether the action bar of an older screen shows the app logo.
     */
    public enum ActionBarLogo { Show, Hide }

    /**
     * Whether the action bar of an older screen shows the back (up) button.
     */
    public enum ActionBarBackButton { Show, Hide }

    /**
     * The older screens' form: shows the action bar, with or without the logo and the back
     * button. The layout's fg_tool_bar becomes the action bar when there is none yet; a screen
     * with neither is left as it is. Returns the action bar.
     */
    public final ActionBar configureActionBar(final ActionBarLogo logo, final ActionBarBackButton backButton) {
        if (getSupportActionBar() == null) {
            final Toolbar toolbar = (Toolbar) findViewById(R.id.fg_tool_bar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(logo == ActionBarLogo.Show);
            ab.setDisplayUseLogoEnabled(logo == ActionBarLogo.Show);
            ab.setDisplayHomeAsUpEnabled(backButton == ActionBarBackButton.Show);
            if (!ab.isShowing()) {
                ab.show();
            }
        }
        return ab;
    }

    /**
     * The older screens' form by title style: PRIMARY shows the app logo in place of the title,
     * DEFAULT and TEXT show the title; NONE clears the subtitle, the other subtitle styles keep
     * the one the screen sets. The back button shows. Returns the action bar.
     */
    public final ActionBar configureActionBar(final ActionBarSubtitle subtitle, final ActionBarTitle title) {
        final ActionBar ab = configureActionBar(title == ActionBarTitle.PRIMARY ? ActionBarLogo.Show : ActionBarLogo.Hide,
                ActionBarBackButton.Show);
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(title != ActionBarTitle.PRIMARY);
            if (subtitle == ActionBarSubtitle.NONE) {
                ab.setSubtitle(null);
            }
        }
        return ab;
    }

    public final ActionBar configureActionBar(final boolean compactToolbar, final boolean showTitle) {
        // Set up Toolbar
        final ActionBar ab;
        // Only the first call installs the toolbar; later calls just reapply the settings below.
        if (getSupportActionBar() == null) {
            // We expect the Toolbar to already exist in the View hierarchy, do
            // the following
            // 1st: get the Toolbar from the hierarchy
            // 2nd: set it as supportActionBar
            Toolbar toolbar = (Toolbar) findViewById(R.id.fg_tool_bar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            } else {
                // Every caller needs a layout containing fg_tool_bar.
                throw new IllegalStateException("This activity's layout has no " +
                        "toolbar");
            }
        }
        ab = getSupportActionBar();
        if (ab != null) {
            // Elevation is forced to zero on every call.
            ab.setElevation(0.0f);
            ab.setDisplayShowTitleEnabled(showTitle);
            ab.setDisplayHomeAsUpEnabled(!compactToolbar);
            ab.setHomeButtonEnabled(compactToolbar);
            ab.setDisplayShowCustomEnabled(!compactToolbar);

            if (compactToolbar) {
                ab.getCustomView();
            }
            if(!ab.isShowing()) {
                ab.show();
            }
        }

        // Null only if the framework still has no action bar after setSupportActionBar.
        return ab;
    }

    public final void setToolbarSpacerVisible(boolean visible) {
        // A layout without the spacer is left untouched.
        View toolbarSpacer = this.findViewById(R.id.toolbar_spacer);
        if (toolbarSpacer != null) {
            if (visible) {
                // The spacer is sized to the status bar height each time it is shown.
                toolbarSpacer.setLayoutParams(
                        LayoutParamsBuilder
                                .forParams(toolbarSpacer.getLayoutParams())
                                .height(StatusBars.getHeight(getResources()))
                                .params
                );
                toolbarSpacer.setVisibility(View.VISIBLE);
            } else {
                toolbarSpacer.setVisibility(View.GONE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findTypedView(@IdRes int id) {
        return (T) super.findViewById(id);
    }
    /// --- LOADING DIALOGS --- ///

    public final synchronized LoadingDialog getLoadingDialog() {
        // Lazily created once; hideLoadingDialog clears the field so the next call builds a new
        // one.
        if(this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog();
            // When the activity isn't usable the new dialog is kept but never added, and later
            // calls return that same instance.
            if(Dialogs.isActivityUsable(this)) {
                FragmentManager fragmentManager = this.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Looked up in the same transaction that adds the new dialog, under the tag
                // onCreate restores from.
                Fragment oldFragment = fragmentManager.findFragmentByTag("loadingDialog");
                if(oldFragment != null) {
                    fragmentTransaction.remove(oldFragment);
                }
                fragmentTransaction.add(this.loadingDialog, "loadingDialog");
                fragmentTransaction.commit();
            }
        }

        return this.loadingDialog;
    }

    /**
     * Remove the loading dialog from view.
     * <p/>
     * Errors while removing it are logged and ignored; the reference is cleared in any case.
     */
    public final synchronized void hideLoadingDialog() {
        if (loadingDialog != null) {
            try {
                FragmentManager activityFragmentManager = this.getSupportFragmentManager();
                // The reference is cleared even when no fragment manager is available.
                if (activityFragmentManager != null) {
                    loadingDialog.dismiss();
                    activityFragmentManager.beginTransaction().remove(loadingDialog).commit();
                }
            } catch (Exception internalError) {
                internalError.printStackTrace();
                Log.e("Fg/BaseActivity", "Error hiding loading dialog");
            } finally {
                // Ensure the reference to delete is deleted
                loadingDialog = null;
            }
        }
    }

    public static Optional<BaseActivity> fromActivity(Activity activity) {
        // Subclasses match too. The activity must be non-null, as getClass is called on it.
        if (BaseActivity.class.isAssignableFrom(activity.getClass())) {
            // Should be safe to cast now
            return Optional.of((BaseActivity)activity);
        }
        return Optional.empty();
    }

    /// --- TRACKING, SCREENID MANAGEMENT ---
    public Optional<String> screenId;

    public final void setScreenId(final String screenId) {
        // Read by shouldTrack, so set this before tracking runs.
        this.screenId = Optional.ofNullable(screenId);
    }
}
