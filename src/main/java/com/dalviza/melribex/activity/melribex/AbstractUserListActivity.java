/*
 * Pages users into a list for the melribex whose id arrives in the intent or saved state. Loading
 * is guarded by the atomic loading flag together with hasMorePages and pageCursor: loadNextPage
 * starts a fetch only when more pages remain and no fetch is running. It is called from onCreate,
 * from onResume and from getView once a row near the end of the list is drawn, and the subclass's
 * callbacks append the users and clear the flag.
 */
package com.dalviza.melribex.activity.melribex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.activity.user.UserListItemView;
import com.dalviza.melribex.activity.user.UserListItemViewListenerAdapter;
import com.dalviza.melribex.api.user.AuthApi;
import com.dalviza.melribex.api.user.User;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.login.LoginDialogFragment;
import com.dalviza.melribex.login.LoginLocationType;
import com.dalviza.melribex.metrics.events.registration.RegistrationPromptSeenEvent;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.view.ObjectAdapter;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Base screen that pages through the users tied to one melribex. Subclasses supply fetchUsers,
 * and their callbacks must update pageCursor, hasMorePages and loading.
 */
public abstract class AbstractUserListActivity extends RxBaseActivity {

    /**
     * The same key is written by start and by onSaveInstanceState, so a recreated activity finds
     * the id under the name it was first started with.
     */
    private static final String melribexIdKey = ActivityConstants.extraName("MELRIBEX_ID");
    private String melribexId;


    private ListView userList;
    ProgressBar progressBar;


    private HttpClient httpClient;


    AtomicBoolean loading;
    boolean hasMorePages;
    String pageCursor;

    ObjectAdapter<User> userAdapter;
    private UserListItemViewListenerAdapter itemListener;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.layout_list_of_users);
        configureActionBar(false, true);

        userList = (ListView) findViewById(R.id.userList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        Bundle extras = Bundles.getActivityExtras(this, inState);

        melribexId = extras.getString(melribexIdKey);

        httpClient = MelribexApplication.getInstance().httpClient;
        // Starting state: no fetch running, more pages assumed, and a null cursor for the first
        // page.
        loading = new AtomicBoolean(false);
        hasMorePages = true;
        pageCursor = null;

        // Following needs a logged-in user; otherwise a login dialog is shown instead, and its
        // auth result hides the loading dialog. That subscription ends when the dialog fragment is
        // destroyed.
        itemListener = new UserListItemViewListenerAdapter(this) {

            @Override
            public final void onFollowClicked(UserListItemView view) {
                if (!AuthApi.isLoggedIn()) {
                    new RegistrationPromptSeenEvent()
                            .setRegistrationPrompt("Like Activity")
                            .send();
                    LoginDialogFragment fragment = LoginDialogFragment.newInstance(LoginLocationType.LIKE_ACTIVITY);
                    fragment.show(getSupportFragmentManager(), "Fg/BaseActivity");
                    fragment.authRelay
                            .compose(fragment.bindUntilEvent(FragmentEvent.DESTROY))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> hideLoadingDialog());
                } else {
                    super.onFollowClicked(view);
                }
            }

            @Override
            public final void onUnfollowClicked(UserListItemView view) {
                super.onUnfollowClicked(view);
            }
        };

        userAdapter = new ObjectAdapter<User>(User.class) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                UserListItemView userView = (UserListItemView) convertView;
                // Only newly created views get the listener; recycled views keep the one set when
                // they were made.
                if (userView == null) {
                    userView = new UserListItemView(AbstractUserListActivity.this);
                    userView.setListener(itemListener);
                }
                userView.setUser(userAdapter.getItem(position));

                // Prefetches near the end: with 20 items loaded, drawing any of positions 15 to 19
                // calls loadNextPage. Repeated calls while a page is loading do nothing, because
                // of the guard in loadNextPage.
                if (position >= userAdapter.getCount() - 5) {
                    loadNextPage();
                }
                return userView;
            }
        };
        userList.setAdapter(userAdapter);

        loadNextPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Right after onCreate a fetch is usually still running, so this call is then a no-op; it
        // matters when the activity resumes later with pages left.
        loadNextPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(melribexIdKey, melribexId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the list screen activityClass for the users of the melribex melribexId.
     */
    public static void start(Context context, Class<? extends AbstractUserListActivity> activityClass, String melribexId) {
        context.startActivity(new Intent(context, activityClass).putExtra(melribexIdKey, melribexId));
    }

    protected static void showErrorToast() {
        Toasts.showNetworkError();
    }

    private void loadNextPage() {
        // compareAndSet lets only one caller switch loading from false to true and start a fetch.
        // loading stays true until the subclass resets it, and once hasMorePages is false no
        // further fetch starts.
        if (hasMorePages && loading.compareAndSet(false, true)) {
            progressBar.setVisibility(View.VISIBLE);
            fetchUsers(httpClient, melribexId, pageCursor);
        }
    }

    protected abstract void fetchUsers(HttpClient httpClient, String melribexId, String pageCursor);
}
