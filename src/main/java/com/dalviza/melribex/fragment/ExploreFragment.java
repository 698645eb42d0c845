package com.dalviza.melribex.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.CloudMelribexDetailActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.TopArtistActivity;
import com.dalviza.melribex.TopSongActivity;
import com.dalviza.melribex.activity.channel.ChannelActivity;
import com.dalviza.melribex.activity.hashtags.HashtagSearchActivity2;
import com.dalviza.melribex.activity.profile.RegisterStartActivity;
import com.dalviza.melribex.activity.search.SearchActivity;
import com.dalviza.melribex.dm.inbox.DirectMessageInboxActivity;
import com.dalviza.melribex.main.MainFragment;
import com.dalviza.melribex.model.User;
import com.dalviza.melribex.navigation.DeepLinkManager;
import com.dalviza.melribex.tracking.CustomDimension;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.MelribexWebView;

import de.greenrobot.event.EventBus;

public class ExploreFragment extends MainFragment implements View.OnClickListener, MelribexWebView.Callbacks {
    private MelribexWebView webView;
    private DeepLinkManager deepLinkManager;
    private EventBus eventBus;

    private ProgressBar progressBar;
    private TextView messageText;
    private Button retryButton;

    private User user = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The shared application event bus is stored here but only registered in onStart. Login
        // events therefore arrive only while the fragment is started.
        this.eventBus = MelribexApplication.getInstance().eventBus;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        deepLinkManager = DeepLinkManager.getInstance();

        webView = (MelribexWebView) rootView.findViewById(R.id.web_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        messageText = (TextView) rootView.findViewById(R.id.message_text);
        retryButton = (Button) rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        webView.setEnableDeepLinks(true);
        webView.setEnableInternalWebviewLinks(true);
        // Setting this fragment as callbacks routes page finish, error and URL override decisions
        // to the methods at the end of this class.
        webView.setCallbacks(this);

        // Runs on every view creation, so a re-created view reloads the page rather than restoring
        // it.
        loadExploreUrl();

        return rootView;
    }

    /**
     * When this fragment is hidden, any nested player fragment is popped off the child back stack.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The activity check keeps getChildFragmentManager from being used while the fragment is
        // detached.
        if (hidden && this.getActivity() != null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            if (childFragmentManager.findFragmentByTag("player") != null) {
                // When a fragment tagged "player" exists, this pops the top entry of the child
                // back stack.
                childFragmentManager.popBackStack();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        getMainActivity().setActionBarOptions(BaseActivity.ActionBarLogo.Hide, BaseActivity.ActionBarBackButton.Hide);
        getMainActivity().setTitle(R.string.fg_string_explore);

        getMainActivity().setMenuItemVisible(R.id.menu_item_find_friends, false);
        getMainActivity().setMenuItemVisible(R.id.menu_item_search, true);
        getMainActivity().setMenuItemVisible(R.id.menu_item_direct_messages, true);
        getMainActivity().setMenuItemVisible(R.id.menu_item_refresh, true);
        // The log-in item is made visible only for a logged-out user. For a logged-in user its
        // visibility is left unchanged here.
        if (!UserManager.getInstance().isLoggedIn()) {
            getMainActivity().setMenuItemVisible(R.id.menu_item_log_in, true);
        }
    }

    @Override
    public final void onMainFragmentSelected() {
        super.onMainFragmentSelected();
        getMainActivity().refreshActionBar();
    }

    @Override
    public final void onMainFragmentReSelected() {
        super.onMainFragmentReSelected();
        getMainActivity().refreshActionBar();
        // Runs script inside the loaded page to scroll its article element to the top. It has an
        // effect only if the page defines $.
        webView.loadUrl("javascript: $('article').scrollTop(0)");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_refresh) {
            Tracking.track("ActionBar", "Refresh", "Explore", new CustomDimension[0]);
            loadExploreUrl();
            return true;
        } else if (item.getItemId() == R.id.menu_item_search) {
            SearchActivity.start(getActivity());
            return true;
        } else if (item.getItemId() == R.id.menu_item_direct_messages) {
            // A logged-out user is sent to registration with the Direct_Message entry point
            // instead of the inbox. The item counts as handled either way.
            if (!UserManager.getInstance().isLoggedIn())
                RegisterStartActivity.start(getActivity(), R.string.fg_string_get_your_account, RegisterStartActivity.EntryPoint.Direct_Message);
            else {
                Tracking.track("ActionBar", "DirectMessages", "Explore", new CustomDimension[0]);
                DirectMessageInboxActivity.start(getActivity());
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this);
        // The paused flag follows the start/stop lifecycle, with false from onStart to onStop.
        webView.paused = false;
    }

    @Override
    public void onStop() {
        webView.paused = true;
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        if (v == retryButton) {
            // Clearing the error state first shows the progress bar and web view again while the
            // reload runs.
            setErrorState(false);
            loadExploreUrl();
        }
    }

    private void loadExploreUrl() {
        String url = MelribexWebView.getUrl(R.string.fg_url_explore2).toString();
        webView.loadUrl(url);
    }

    /**
     * EventBus delivers this on the main thread. The first login only records the user without
     * reloading, because the page was already loaded when the view was created. A later event
     * reloads only when the id differs: with user 5 stored, an event for 5 does nothing, while an
     * event for 8 stores 8 and reloads. A null user is ignored.
     */
    public void onEventMainThread(UserManager.UserLoggedInEvent userLoggedInEvent) {
        if (null != userLoggedInEvent.user) {
            if (null == user) {
                user = userLoggedInEvent.user;
            } else if (!user.getId().equals(userLoggedInEvent.user.getId())) {
                user = userLoggedInEvent.user;
                loadExploreUrl();
            }
        }
    }

    /**
     * true shows the message and retry button and hides the progress bar and web view; false does
     * the reverse. INVISIBLE keeps each view's layout space, so the layout does not shift.
     */
    private void setErrorState(boolean error) {
        messageText.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
        retryButton.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
        progressBar.setVisibility(error ? View.INVISIBLE : View.VISIBLE);
        webView.setVisibility(!error ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public final void onPageStarted(WebView webView) {
    }

    @Override
    public final void onPageLoadStarted() {
    }

    @Override
    public final void onPageFinished(WebView webView) {
        // GONE hides the bar until setErrorState(false) shows it again on the next retry.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onError(int errorCode) {
        setErrorState(true);
    }

    /**
     * Returning false lets the web view load the URL itself; returning true means the URL was
     * handled here and the web view skips it.
     */
    @Override
    public final boolean shouldOverrideUrl(String url) {
        if (url.startsWith(Prefs.getBaseUrl())) {
            return false;
        }
        if (url.startsWith("melribex://playFeaturedMelribex")) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("melribexId");
            CloudMelribexDetailActivity.openAndPlay(getActivity(), id);
            return true;
        }
        // This check must come before the general channels branch. Otherwise "popular", as the
        // last path segment, would fail Long.parseLong and the link would be swallowed.
        if (url.startsWith("melribex://channels/popular")) {
            Intent channelIntent = new Intent(getActivity(), ChannelActivity.class);
            startActivity(channelIntent);
            return true;
        }
        if (url.startsWith("melribex://channels")) {
            Uri uri = Uri.parse(url);
            String channelId = uri.getLastPathSegment();
            Intent intent = new Intent(getActivity(), ChannelActivity.class);
            try {
                intent.putExtra("EXTRA_CHANNEL_ID", Long.parseLong(channelId));
            } catch (NumberFormatException e) {
                // A non-numeric channel id still returns true, so the link is consumed without
                // opening anything.
                return true;
            }
            startActivity(intent);
            return true;
        }
        if (url.startsWith("melribex://hashtag")) {
            Uri uri = Uri.parse(url);
            String hashtag = uri.getLastPathSegment();
            Intent intent = new Intent(getActivity(), HashtagSearchActivity2.class);
            intent.putExtra("EXTRA_HASHTAG", hashtag);
            startActivity(intent);
            return true;
        }
        if (url.startsWith("melribex://music")) {
            startActivity(new Intent(getActivity(), TopArtistActivity.class));
            return true;
        }
        if (url.startsWith("melribex://topsongs") && url.endsWith("melribex://topsongs")) {
            startActivity(new Intent(getActivity(), TopSongActivity.class));
            return true;
        }
        if (url.startsWith("melribex://topsongs")) {
            Uri uri = Uri.parse(url);
            // When trackId is absent, getQueryParameter gives null and that null is put into the
            // intent as is.
            String songId = uri.getQueryParameter("trackId");
            Intent intent = new Intent(getActivity(), TopSongActivity.class);
            intent.putExtra("BUNDLE_TRACK_ID", songId);
            startActivity(intent);
            return true;
        }
        // Any other URL is handed to DeepLinkManager, and its return value decides whether the web
        // view loads it.
        return deepLinkManager.openUri(getActivity(), Uri.parse(url));
    }
}
