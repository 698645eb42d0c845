/*
 * Lists the signed-in user's hidden melribexes, 50 per page, from GetUserFlipagramsCommand with
 * userId "self" and status "HIDDEN". loadFlipagrams is the only loader, and it shares cursor,
 * hasMore, loading and firstPage with the adapter's near-end prefetch and with pull-to-refresh.
 * The first result after a start or a refresh clears the list before rows are appended. While the
 * screen is resumed, bus events append newly uploaded hidden items, open a share sheet for a newly
 * created melribex, and share to the destination the user picks. Row actions go through
 * HiddenMelribexDetailViewClickAdapter, which calls onDeleted to drop a row.
 */
package com.dalviza.melribex.activity.melribex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.client.command.GetUserFlipagramsCommand;
import com.dalviza.melribex.dialog.ShareMelribexDialog;
import com.dalviza.melribex.http.HttpClient;
import com.dalviza.melribex.http.HttpCommand;
import com.dalviza.melribex.model.CloudMelribex;
import com.dalviza.melribex.model.Melribex;
import com.dalviza.melribex.service.MelribexUploadService;
import com.dalviza.melribex.util.MelribexEvents;
import com.dalviza.melribex.util.OneTimeEvent;
import com.dalviza.melribex.util.Toasts;
import com.dalviza.melribex.util.UserManager;
import com.dalviza.melribex.view.ObjectAdapter;
import com.dalviza.melribex.view.UploadStatusView;
import com.dalviza.melribex.view.detail.HiddenMelribexDetailView;
import com.dalviza.melribex.widget.MelribexShareHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HiddenMelribexActivity extends RxBaseActivity
        implements HiddenMelribexDetailViewClickAdapter.AdapterProvider,
        HiddenMelribexDetailViewClickAdapter.OnMelribexDeletedListener {

    private ListView                                          listView;
    private ObjectAdapter<Melribex>                          adapter;
    private HttpClient                                        httpClient;
    private ProgressBar                                       progressBar;
    private String                                            cursor;
    private boolean                                           hasMore;
    private SwipeRefreshLayout                                swipeRefreshLayout;
    /**
     * Starts true so the first successful result clears the list before appending; a refresh sets
     * it again.
     */
    private boolean                                           firstPage = true;
    /**
     * True from a request until its onFinish; the getView prefetch checks it so it does not start
     * a second load.
     */
    private boolean                                           loading;
    private HiddenMelribexDetailView.Listener                detailListener;
    private EventBus                                          eventBus = MelribexApplication.getInstance().eventBus;
    private MelribexShareHelper                              shareHelper;
    /** Set while a share sheet opened here waits for a destination. */
    private boolean                                           sharing;
    /**
     * Lets the created-event handler act only when setIfChanged reports the event as new.
     */
    private OneTimeEvent<MelribexEvents.MelribexCreatedEvent> melribexCreatedOnce = new OneTimeEvent<>();
    private UploadStatusView                                  uploadStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_flipagrams);
        // Runs the generated binder, which attaches the floating action button's click handler.
        ButterKnife.bind(this);
        configureActionBar(false, true);
        adapter = new ObjectAdapter<Melribex>(Melribex.class) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Prefetch starts when five or fewer rows remain from this one. For example, 50
                // items at position 46 leaves 4. A row bound in that range while hasMore is
                // true starts a load only if none is pending.
                int remaining = adapter.getCount() - position;
                if (remaining <= 5 && hasMore && !loading) {
                    loadFlipagrams();
                }

                // The listener is set only on newly created rows because it never changes, so
                // recycled rows already carry it.
                HiddenMelribexDetailView v = (HiddenMelribexDetailView) convertView;
                CloudMelribex f = (CloudMelribex) getItem(position);
                if (v == null) {
                    v = new HiddenMelribexDetailView(HiddenMelribexActivity.this);
                    v.setListener(detailListener);
                }
                v.setMelribex(f);
                v.setTag(position);
                return v;
            }
        };
        shareHelper = new MelribexShareHelper(HiddenMelribexActivity.this, "Hidden");
        View emptyView = findViewById(R.id.emptyHiddenMelribexView);

        progressBar = (ProgressBar) findViewById(R.id.hiddenFlipagramsLoading);
        // The spinner shows and the list stays invisible until the first result arrives.
        progressBar.setVisibility(View.VISIBLE);
        uploadStatusView = (UploadStatusView) findViewById(R.id.uploadStatus);
        uploadStatusView.setRespondToEvent(false);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor and firstPage makes the next result replace the whole list
                // with the first page.
                cursor = null;
                swipeRefreshLayout.setRefreshing(true);
                firstPage = true;
                loadFlipagrams();
            }
        });

        listView = (ListView) findViewById(R.id.hiddenFlipagramsList);
        listView.setVisibility(View.INVISIBLE);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.INVISIBLE);
        emptyView.findViewById(R.id.callToAction).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty state's call to action just closes this screen.
                finish();
            }
        });

        httpClient = MelribexApplication.getInstance().httpClient;
        // The activity is both the adapter provider and the deletion listener of this click
        // adapter.
        detailListener = new HiddenMelribexDetailViewClickAdapter(HiddenMelribexActivity.this, httpClient, this);
        ((HiddenMelribexDetailViewClickAdapter)detailListener).deletedListener = this;
        loadFlipagrams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both bus registrations are paired with unregistrations in onPause, so the event handlers
        // here run only while the screen is resumed.
        eventBus.register(this);

        HiddenMelribexDetailViewClickAdapter hiddenMelribexDetailViewClickAdapter = (HiddenMelribexDetailViewClickAdapter) detailListener;
        hiddenMelribexDetailViewClickAdapter.eventBus.register(hiddenMelribexDetailViewClickAdapter);

        // Turned off in onCreate, the upload status view reacts to events only between onResume
        // and onPause.
        uploadStatusView.setRespondToEvent(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventBus.unregister(this);
        HiddenMelribexDetailViewClickAdapter hiddenMelribexDetailViewClickAdapter = (HiddenMelribexDetailViewClickAdapter) detailListener;
        hiddenMelribexDetailViewClickAdapter.eventBus.unregister(hiddenMelribexDetailViewClickAdapter);
        // A share sheet left open belongs to the paused screen.
        ShareMelribexDialog.dismissDialog();
    }

    /**
     * Adds an uploaded melribex at the end of the list, but only if it is not public and no row
     * already has its cloud id. Every row's cloud id is dereferenced.
     */
    public void onEventMainThread(MelribexUploadService.UploadSucceededEvent event) {
        // The duplicate scan runs before the public check, so it covers public uploads too, which
        // are then not added.
        int totalItems = adapter.getCount();
        boolean append = true;
        for(int i=0; i<totalItems; i++) {
            if(((Melribex) adapter.getItem(i)).getCloudId().equals(event.melribex.getCloudId())) {
                append = false;
                break;
            }
        }
        if(!event.isPublic && append) {
            adapter.add(event.melribex);
        }
    }

    private void loadFlipagrams() {
        // Cleared again in onFinish, which lets getView prefetch once this request ends.
        loading = true;
        GetUserFlipagramsCommand command = new GetUserFlipagramsCommand();
        // The command shows no error of its own beyond the offline notice; handleError shows a
        // toast.
        command.userId = "self";
        command.afterCursor = cursor;
        // Page size; prefetch starts when five or fewer rows remain of what has loaded so far.
        command.limit = 50;
        command.status = "HIDDEN";
        command.callbacks = new GetUserFlipagramsCommand.Callbacks() {

            @Override
            public void onResult(List<com.dalviza.melribex.api.melribex.Melribex> results, String affinity, boolean hasMoreFlipagrams) {
                // The platform models are converted to CloudMelribex, which getView and onDeleted
                // rely on.
                List<Melribex> flipagrams = CloudMelribex.fromPlatform(results);
                cursor = affinity;
                hasMore = hasMoreFlipagrams;

                // Only the first page clears the list. For example, after a refresh the result
                // clears the rows and adds up to 50, and later pages append after them.
                if (firstPage) {
                    firstPage = false;
                    adapter.clear();
                }
                adapter.addAll(flipagrams);

                // Reveals the list and hides the spinner on the first success; later pages repeat
                // this harmlessly.
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                setTitle(R.string.fg_string_hidden_flipagrams);
            }

            @Override
            public final void handleError(Throwable e) {
                Toasts.showNetworkError();
                // firstPage is untouched, so a refresh that fails still replaces the list once a
                // later load succeeds.
            }

            @Override
            public void onFinish(boolean didAdvance) {
                super.onFinish(didAdvance);
                // Ending the request re-enables the prefetch and stops the pull-to-refresh
                // spinner.
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        };
        httpClient.execute((HttpCommand) command);
    }

    public void onEventMainThread(MelribexEvents.MelribexCreatedEvent event) {
        // The sticky copy is removed from the bus before the event is handled.
        eventBus.removeStickyEvent(MelribexEvents.MelribexCreatedEvent.class);
        if (melribexCreatedOnce.setIfChanged(event) && UserManager.getInstance().isLoggedIn()) {
            // The event's melribex must be a CloudMelribex for this conversion.
            shareHelper.setMelribex(((CloudMelribex) event.melribex).toPlatform());
            // The check above already requires a login, so the share sheet is always shown here.
            // (A logged-out user would have been sent to the post-creation registration prompt,
            // ShareMelribexActivity, which is not part of the build.)
            sharing = true;
            ShareMelribexDialog.show(shareHelper.getShareDestinations(), this);
        }
    }

    public void onEventMainThread(ShareMelribexDialog.ShareDestinationSelectedEvent event) {
        if(sharing) {
            // The flag is cleared before sharing, so a repeated selection event does not share a
            // second time.
            sharing = false;
            shareHelper.shareTo(event.destination);
        }
    }

    @Override
    public final ObjectAdapter<Melribex> getAdapter() {
        return adapter;
    }

    public static void start(Context c) {
        Intent i = new Intent(c, HiddenMelribexActivity.class);
        c.startActivity(i);
    }

    @Override
    public final void onDeleted(String cloudId) {
        // The loop keeps the last matching index and removes only that row. A cloudId with no
        // match leaves the index at -1, and nothing is removed.
        int itemIndex = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Melribex melribex = (Melribex) adapter.getItem(i);
            if (melribex.getCloudId().equals(cloudId)) {
                itemIndex = i;
            }
        }
        if (itemIndex != -1) {
            adapter.remove(itemIndex);
        }
    }
}
