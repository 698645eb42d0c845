/*
 * Lets the user pick photos from a paged feed and hands them back as downloaded file URIs. Two
 * fragments with no views do the network work, each found by tag or added once. The feed fragment
 * reports through onBeforeRequestFeed, onFeedResult, onError and onAfterRequest. Each page it
 * returns fills the grid adapter, and the page's next_url decides whether scrolling to the end
 * asks for more. Tapping toggles selection and the title count, and Done passes the selected large
 * URLs to the download fragment, whose onFinish ends the activity with RESULT_OK.
 */
package com.dalviza.melribex;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.dalviza.melribex.concurrent.HttpImageLoadTask;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.fragment.DownloadFilesFragment;
import com.dalviza.melribex.fragment.InstagramFeedFragment;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.ObjectAdapter;
import com.dalviza.melribex.view.PhotoGridItemUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.senab.bitmapcache.CacheableImageView;

public class InstagramPhotoActivity extends BaseActivity implements DownloadFilesFragment.Callbacks, InstagramFeedFragment.Callbacks {
    private static final String TAG = InstagramPhotoActivity.class.getSimpleName();

    /** Result extra holding the URIs of the downloaded photos. */
    public static final String EXTRA_URIS = "uris";
    /**
     * Page size sent only with the first feed request; later pages are fetched from the next_url
     * the feed returned.
     */
    private static final int BATCH_SIZE = 25;

    private Resources res;
    private ProgressBar progressLoading;
    private GridView gridview;
    private ObjectAdapter<GridItemData> adapter;
    private DownloadFilesFragment downloadFilesFragment;
    private InstagramFeedFragment instagramFeedFragment;
    private Prefs prefs;
    private volatile String nextUrl  = null;
    /**
     * False once a page came back empty or without next_url. onScroll then stops calling
     * loadNextPage, which would otherwise start again from the first page because nextUrl is null
     * again.
     */
    private volatile boolean hasMore = true;
    /**
     * Number of items whose selected flag is true, kept in step by the click listener and shown in
     * the title.
     */
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_photo);
        configureActionBar(ActionBarLogo.Hide, ActionBarBackButton.Show);

        res = getResources();
        prefs = Prefs.getInstance(this);
        
        gridview = (GridView) findViewById(R.id.gridPhotos);
        progressLoading = (ProgressBar) findViewById(R.id.progressLoading);

        // Looking up each fragment by tag before creating it lets a recreated activity reuse the
        // instance the manager kept instead of adding a second one.
        FragmentManager fm = getSupportFragmentManager();
        downloadFilesFragment = (DownloadFilesFragment) fm
                .findFragmentByTag("downloadFilesFragment");
        instagramFeedFragment = (InstagramFeedFragment) fm
                .findFragmentByTag("instagramFeedFragment");

        if (downloadFilesFragment == null) {
            downloadFilesFragment = new DownloadFilesFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(downloadFilesFragment, "downloadFilesFragment");

            ft.commit();
        }

        if (instagramFeedFragment == null) {
            instagramFeedFragment = new InstagramFeedFragment();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(instagramFeedFragment, "instagramFeedFragment");
            ft.commit();
        }

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips the flag and moves selectedCount by one in the same direction, so
                // the count matches the selected items; the redraw applies the new background.
                GridItemData data = adapter.getObject(position);
                data.selected = !data.selected;
                selectedCount += data.selected ? 1 : -1;
                adapter.notifyDataSetChanged();
                updateWindowTitle();
            }
        });
        
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // do nothing
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Loads more when the last visible position reaches the end of the list: for
                // example, first 20 plus 5 visible equals 25 items.
                final int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount && hasMore) {
                    loadNextPage();
                }
            }
        });

        adapter = new ObjectAdapter<GridItemData>(GridItemData.class) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final CacheableImageView gridImageItem;

                // A new image view is made non-clickable so taps reach the grid's item listener; a
                // recycled one already had that done.
                if (convertView == null) {
                    gridImageItem = new CacheableImageView(InstagramPhotoActivity.this);
                    gridImageItem.setClickable(false);
                } else {
                    gridImageItem = CacheableImageView.class.cast(convertView);
                }

                PhotoGridItemUtil.layoutGridItem(gridImageItem,
                        gridview, gridview.getNumColumns());

                final GridItemData data = adapter.getObject(position);

                if (data.selected) {
                    gridImageItem.setBackgroundResource(R.drawable.fg_selected_item);
                } else {
                    gridImageItem.setBackgroundResource(R.drawable.fg_unselected_item);
                }

                HttpImageLoadTask.load(data.thumbnailUrl, gridImageItem);
                return gridImageItem;
            }
        };

        gridview.setAdapter(adapter);
        updateWindowTitle();
        loadNextPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem doneItem = menu.findItem(R.id.menu_item_done);
        doneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        doneItem.setVisible(true);

        return true;
    }

    @Override
    public boolean handleDone() {
        // Walks every adapter position rather than the visible views, so selections from all
        // loaded pages are included.
        final List<GridItemData> datas = new ArrayList<GridItemData>();

        for (int i = 0; i < gridview.getAdapter().getCount(); i++) {
            GridItemData data = GridItemData.class.cast(gridview.getItemAtPosition(i));
            if (data.selected) {
                datas.add(data);
            }
        }

        // Collections.sort is stable, so items with equal count keep their grid order.
        Collections.sort(datas, new Comparator<GridItemData>() {
            @Override
            public int compare(GridItemData lhs, GridItemData rhs) {
                return lhs.count.compareTo(rhs.count);
            }
        });

        List<String> urls = new ArrayList<String>();
        
        for (GridItemData data : datas) {
            urls.add(data.largeUrl);
        }

        downloadFilesFragment.downloadFiles(urls.toArray(new String[0]));
        return true;
    }

    @Override
    protected boolean onHomeSelected(MenuItem item) {
        setResult(RESULT_CANCELED);
        finish();

        return true;
    }
    
    /**
     * Finds the dialog by tag or shows a new one, so every download callback updates the same
     * non-cancelable dialog instead of stacking copies. A new dialog shows 0 of 100 until the
     * first onDownloadComplete sets the real total.
     */
    private LoadingDialog getProgressDialog() {
        LoadingDialog pd = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("loadingDialog");
        
        if (pd == null) {
            pd = new LoadingDialog()
                .setIcon(android.R.drawable.ic_dialog_info)
                .setIndeterminate(false)
                .setMax(100)
                .setMessage2(getString(R.string.fg_string_preparing_to_download)).setProgress(0);
            pd.setCancelable(false);
            pd.show(getSupportFragmentManager(), "loadingDialog");
        }

        return pd;
    }

    @Override
    public void onStarting() {
        getProgressDialog();
    }

    @Override
    public void onDownloadComplete(String[] urls, int current, int total) {
        // Max is reset on each call to the reported total: for example, current 3 and total 10
        // give a 3/10 bar and a message formatted with both numbers.
        getProgressDialog()
            .setMax(total)
            .setProgress(current)
            .setMessage2(getString(R.string.fg_string_download_x_of_y, current, total));
    }

    @Override
    public void onFinish(Uri[] files) {
        // dismissAllowingStateLoss lets the dialog close even after state was saved; the URIs
        // return as the EXTRA_URIS extra.
        getProgressDialog().dismissAllowingStateLoss();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_URIS, files));
        finish();
    }

    @Override
    public void onBeforeRequestFeed() {
        progressLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFeedResult(JsonNode feed) {
        JsonNode pagination = null;
        if (feed.has("pagination")) {
            pagination = feed.get("pagination");
        }

        // An empty data array ends paging without touching the adapter; below, objects without
        // images are skipped.
        ArrayNode data = ArrayNode.class.cast(feed.get("data"));
        if (data.size() == 0) {
            setNext(null, false);
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            JsonNode object = data.get(i);
            if (object.has("images")) {
                JsonNode images = object.get("images");
                GridItemData item = new GridItemData();
                item.thumbnailUrl = images.get("thumbnail").get("url").asText();
                item.largeUrl = images.get("standard_resolution").get("url").asText();
                item.id = object.get("id").asText();
                adapter.addObject(item);

                Log.d(TAG, "Adding: " + item.id);
            }
        }

        // A next_url lets paging continue from that URL; without one, hasMore turns false and
        // scrolling stops loading.
        if (pagination != null && pagination.has("next_url")) {
            setNext(pagination.get("next_url").asText(), true);
        } else {
            setNext(null, false);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable e) {
        Dialogs.createErrorDialog(this, e);
    }

    @Override
    public void onAfterRequest() {
        progressLoading.setVisibility(View.GONE);
    }

    /**
     * With a selection, the count is passed both as the plural quantity and as the format
     * argument, so 3 picks the form for 3 and inserts 3.
     */
    private void updateWindowTitle() {
        final String title;
        
        if (selectedCount > 0) {
            title = res.getQuantityString(R.plurals.fg_title_activity_instagram_photo, selectedCount, selectedCount);
        } else {
            title = res.getString(R.string.fg_title_activity_instagram_photo);
        }

        setTitle(title);
    }

    /**
     * A null nextUrl means no page has been loaded yet, so the first request asks for the recent
     * items of "self" with the stored token and BATCH_SIZE.
     */
    private void loadNextPage() {
        if (nextUrl == null) {
            instagramFeedFragment.getRecent("self", prefs.getIgAccessToken(), null, BATCH_SIZE);
        } else {
            instagramFeedFragment.getNext(nextUrl);
        }
    }

    /**
     * Synchronized so nextUrl and hasMore change as a pair.
     */
    private synchronized void setNext(String next, boolean hasMore) {
        this.nextUrl = next;
        this.hasMore = hasMore;
    }

    /**
     * One grid cell, holding the URLs for both image sizes, the feed id, a sort key that starts at
     * -1, and the flag toggled by taps.
     */
    private static class GridItemData {
        private String id;
        private String largeUrl;
        private String thumbnailUrl;
        private Integer count = -1;
        private boolean selected = false;
    }
}
