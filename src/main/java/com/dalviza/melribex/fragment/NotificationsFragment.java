/*
 * Shows the notifications web page inside a MelribexWebView and reloads it on every resume, on the
 * refresh menu item, and after a logged-in event arrives over EventBus. The fragment is its own
 * web view's callback target: URLs under the web base URL stay in the view, and the
 * DeepLinkManager is offered any other URL. The bus registration and the view's paused flag follow
 * onStart and onStop, so login events are received only while the fragment is started. Its action
 * bar shows a title plus the direct-messages and refresh items.
 */
package com.dalviza.melribex.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.profile.RegisterStartActivity;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.main.MainFragment;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.MelribexWebView;

import de.greenrobot.event.EventBus;

public class NotificationsFragment extends MainFragment implements MelribexWebView.Callbacks {
    /**
     * Together with the two fields below, this is set in onCreateView. onStart and onResume use
     * them, which relies on the view having been created first.
     */
    private MelribexWebView webView;

    private DeepLinkManager deepLinkManager;
    private EventBus        eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        webView = (MelribexWebView) view.findViewById(R.id.webview);

        eventBus = MelribexApplication.getBusProvider().eventBus;

        deepLinkManager = DeepLinkManager.getInstance();

        // We need to set this for internal deep link support
        webView.setEnableDeepLinks(true);

        // Combined with the deep-link setting above, this lets links open inside this view, and
        // each URL passes through shouldHandleUrl.
        webView.setEnableInternalWebviewLinks(true);

        webView.setCallbacks(this);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true. Any other item falls through to the superclass, whose result
        // is returned.
        if (item.getItemId() == R.id.menu_item_refresh) {
            Tracking.trackEvent("ActionBar", "Refresh", "Notification");
            loadNotificationsUrl();
        } else if (item.getItemId() == R.id.menu_item_direct_messages) {
            // A logged-out user is sent to registration with the direct-message entry point, and
            // only a logged-in user reaches the inbox.
            if (!UserManager.getInstance().isLoggedIn()) {
                RegisterStartActivity.start(getActivity(), R.string.fg_string_get_your_account, RegisterStartActivity.EntryPoint.Direct_Message);
            } else {
                // Track the direct messages button
                Tracking.trackEvent("ActionBar", "DirectMessages", "Notification");

                DirectMessageInboxActivity.start(getActivity());
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Cleared here and set again in onStop, so the view is marked paused exactly while the
        // fragment is stopped.
        webView.paused = false;

        // Registering in onStart and unregistering in onStop bounds the window in which
        // onEventMainThread can be called.
        eventBus.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume means that returning to the tab always fetches the current
        // notifications.
        loadNotificationsUrl();
    }

    @Override
    public void onStop() {
        webView.paused = true;

        eventBus.unregister(this);

        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // This tab hides the logo, shows its own title and exposes only the direct-messages and
        // refresh items.
        getMainActivity().setActionBarOptions(BaseActivity.ActionBarLogo.Hide, BaseActivity.ActionBarBackButton.Hide);
        getMainActivity().setTitle(R.string.fg_string_notifications);

        getMainActivity().setMenuItemVisible(R.id.menu_item_search, false);
        getMainActivity().setMenuItemVisible(R.id.menu_item_find_friends, false);
        getMainActivity().setMenuItemVisible(R.id.menu_item_direct_messages, true);
        getMainActivity().setMenuItemVisible(R.id.menu_item_refresh, true);
    }

    @Override
    public final void onMainFragmentSelected() {
        super.onMainFragmentSelected();
        getMainActivity().refreshActionBar();
    }

    @Override
    public final void onMainFragmentReSelected() {
        super.onMainFragmentReSelected();
        // Runs script in the loaded page that scrolls its article element to the top, which
        // requires the page to define $ and contain an article element.
        webView.loadUrl("javascript: $('article').scrollTop(0)");
        getMainActivity().refreshActionBar();
    }

    /**
     * greenrobot EventBus delivers UserLoggedInEvent to this method on the main thread while the
     * fragment is registered. The page is reloaded so that it reflects the logged-in user.
     */
    public void onEventMainThread(UserManager.UserLoggedInEvent event) {
        loadNotificationsUrl();
    }

    private void loadNotificationsUrl() {
        // The URL is built from a string resource by MelribexWebView.buildUrl, the same URL for
        // every reload path.
        webView.loadUrl(MelribexWebView.buildUrl(R.string.fg_url_notifications).toString());
    }

    // Callbacks
    @Override
    public final void onReloadRequested() {
        // Do nothing
    }

    @Override
    public final void onPageStarted(WebView webView) {
        // Do nothing
    }

    @Override
    public final void onPageFinished(WebView webView) {
        // Do nothing
    }

    @Override
    public final void onLoadError(int status) {
        // Load failures only show the shared error from MelribexWebView, whatever the status code.
        MelribexWebView.showLoadError(getActivity());
    }

    @Override
    public final boolean shouldHandleUrl(String url) {
        // Returning false leaves any URL that begins with the web base URL to the web view itself.
        // Other URLs go to the deep-link manager, and its boolean result is passed back.
        if (url.startsWith(Prefs.getWebBaseUrl())) {
            return false;
        }
        return deepLinkManager.handleDeepLink(getActivity(), Uri.parse(url));
    }
}
