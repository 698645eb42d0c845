/*
 * Shows a React Native root view for a named module, using the host BaseActivity's ReactNative
 * instance and creating that instance on first use. onCreate resolves the module name, launch
 * options and configuration from the arguments, with defaults. It also stamps launchOptions with a
 * per-view id that survives state saves. Lifecycle and visibility callbacks report visibility both
 * to the metrics module and as an fg:visibilityChanged event tagged with that id. The
 * configuration bundle drives the toolbar title, colors and shadow, which are reapplied each time
 * the options menu is prepared; shareUrl toggles the share item.
 */
package com.dalviza.melribex.reactnative;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.annimon.stream.Optional;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.home.MainFragment;
import com.dalviza.melribex.navigation.BranchIO;
import com.dalviza.melribex.reactnative.metrics.ReactMetricsPackage;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.Menus;
import com.facebook.react.ReactRootView;

public class ReactFragment extends MainFragment {

    // Share data; the share menu item is shown while shareUrl is set.
    public String shareUrl = null;
    public String shareTitle = null;
    public String shareText = null;

    /**
     * Random per instance unless restored. It is sent both in launchOptions and in visibility
     * events, so those events can be matched to this view.
     */
    String viewId;
    private String moduleName = null;
    private Bundle launchOptions = null;
    private Bundle configuration = null;

    private ReactRootView reactRootView;

    public static Bundle createArguments(String moduleName, @Nullable Bundle launchOptions, @Nullable Bundle configuration) {
        Bundle args = new Bundle();
        args.putString("moduleName", moduleName);
        args.putBundle("launchOptions", launchOptions);
        args.putBundle("configuration", configuration);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle savedOrDefaultState = Bundles.getActivityExtrasOrEmpty(getActivity(), savedInstanceState);
        // A recreated fragment reuses its saved id. Otherwise it gets a new Strings.randomId()
        // value.
        viewId = Bundles.getString(savedOrDefaultState, "viewId", Strings.randomId());

        // Without arguments the defaults are module NodeReactMobile, empty launch options and an
        // empty configuration.
        moduleName = Optional.ofNullable(getArguments())
            .map(args -> args.getString("moduleName"))
            .orElse("NodeReactMobile");
        launchOptions = Optional.ofNullable(getArguments())
            .map(args -> args.getBundle("launchOptions"))
            .orElseGet(() -> new Bundle());
        // The React application receives the view id as one of its launch options.
        launchOptions.putString("viewId", viewId);

        configuration = Optional.ofNullable(getArguments())
                .map(args -> args.getBundle("configuration"))
                .orElseGet(() -> new Bundle());
    }

    /**
     * Pager-style visibility arrives here and show/hide arrives in onHiddenChanged. Both are
     * forwarded along with onResume/onPause, so one change may be reported more than once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        notifyVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        notifyVisibilityChanged(!hidden);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        reactRootView = new ReactRootView((BaseActivity) getActivity());
        // getReactNative creates the activity's shared ReactNative if this is the first fragment
        // to need it.
        reactRootView.startReactApplication(getReactNative().instanceManager, moduleName, launchOptions);
        return reactRootView;
    }

    /**
     * The React instance of the host activity, started on first use. The host must be a
     * BaseActivity.
     */
    public final ReactNative getReactNative() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Created lazily and stored on the activity, so every ReactFragment in that activity uses
        // one instance.
        if (activity.reactNative == null) {
            activity.reactNative = new ReactNative(activity);
        }
        return activity.reactNative;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("viewId", viewId);
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyVisibilityChanged(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The toolbar is restyled on every menu preparation; setConfiguration triggers this
        // through invalidateOptionsMenu.
        applyToolbarConfiguration();
        Menus.setup(menu);
        if (shareUrl != null) {
            Menus.setVisible(menu, R.id.menu_item_share, true);
        } else {
            Menus.setVisible(menu, R.id.menu_item_share, false);
        }
        // Tint the menu with the configured foreground color.
        String navigationBarForegroundColor = configuration.getString("navigationBarForegroundColor");
        // Color.parseColor accepts forms such as "#FF0000" (opaque red) and throws
        // IllegalArgumentException on strings it can't parse.
        if (!Strings.isEmpty(navigationBarForegroundColor)) {
            Menus.tintMenu(menu, Color.parseColor(navigationBarForegroundColor));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Specifically check for the share button.
        if (item.getItemId() == R.id.menu_item_share && shareUrl != null) {
            BranchIO.createShareLink(getContext(), shareUrl, shareTitle, shareText);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Both steps do nothing when the fragment is detached, when the activity has no ReactNative
     * yet, or when its React context or metrics module is null. Each Optional map stops at the
     * first null.
     */
    private void notifyVisibilityChanged(boolean visible) {
        Optional.ofNullable((BaseActivity) getActivity())
            .map(activity -> activity.reactNative)
            .map(reactNativeHost -> reactNativeHost.reactContext)
            .map(reactContext -> reactContext.getNativeModule(ReactMetricsPackage.ReactMetricsModule.class))
            .ifPresent(reactMetricsModule -> reactMetricsModule.setUiVisible(visible)
        );
        // The payload is a map such as {visible: true, viewId: <this view's id>}.
        Optional.ofNullable((BaseActivity) getActivity())
                .map(activity -> activity.reactNative)
                .ifPresent(reactNativeHost -> reactNativeHost.sendEvent("fg:visibilityChanged", ReactObjectMapper.toWritableMap(
                    "visible", visible,
                    "viewId", viewId
                    )
                ));
    }

    /**
     * Update the setup in the toolbar based on presentation options in the configuration
     */
    public void setConfiguration(Bundle configuration) {
        // Must be called while attached, since getActivity() is dereferenced directly.
        this.configuration = configuration;
        getActivity().invalidateOptionsMenu();
    }

    public void applyToolbarConfiguration() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.configureActionBar(false, true);
        Toolbar toolbar = activity.getToolbar();
        String title = configuration.getString("title");
        String navigationBarBackgroundColor = configuration.getString("navigationBarBackgroundColor");
        String navigationBarShadowColor = configuration.getString("navigationBarShadowColor");
        String navigationBarForegroundColor = configuration.getString("navigationBarForegroundColor");
        // Without a toolbar nothing is applied, including the status bar color.
        if (toolbar != null) {
            // A null title keeps the current one, while an empty string clears it.
            if (title != null) {
                toolbar.setTitle(title);
            }

            if (!Strings.isEmpty(navigationBarBackgroundColor)) {
                int color = Color.parseColor(navigationBarBackgroundColor);
                toolbar.setBackgroundDrawable(new ColorDrawable(color));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // The status bar gets the app's main color, not the configured navigation bar
                    // color.
                    window.setStatusBarColor(getResources().getColor(R.color.main_status_bar));
                }
            }

            if (!Strings.isEmpty(navigationBarForegroundColor)) {
                int color = Color.parseColor(navigationBarForegroundColor);
                toolbar.setTitleTextColor(color);
                Optional.ofNullable(((BaseActivity) getActivity()))
                    .ifPresent(baseActivity -> baseActivity.setNavigationIconColor(color));
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Only the key's presence matters: any value, even empty, gives an elevation of
                // dipToPixels(2.0f), and without the key the elevation is 0. The color itself is
                // never applied.
                boolean displayShadow = (navigationBarShadowColor != null);
                if (displayShadow) {
                    float defaultElevation = 2.0f;
                    toolbar.setElevation(Styles.dipToPixels(getContext(), defaultElevation));
                } else {
                    toolbar.setElevation(0.0f);
                }
            }
        }
    }

    public final void setBottomMargin(int bottomMargin) {
        // Needs onCreateView to have run and the root view to have margin-style layout params in
        // its parent; otherwise the root view or its params is null, or the cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) reactRootView.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
        reactRootView.setLayoutParams(params);
    }

}
