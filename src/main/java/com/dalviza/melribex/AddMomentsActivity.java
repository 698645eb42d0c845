/*
 * Lets the user browse media sources, their folders and media grids, pick media items, and return
 * them as prepared photo info. A stack of opened items drives navigation: opening a source or
 * folder pushes, going back pops. A hash of the top item's type and key is used as the loader id,
 * so loader callbacks for anything other than the current top are ignored. Selected items are kept
 * in a list, while a counter tallies, for each key on the navigation stack, how many selections
 * were made beneath it. Preparation runs through a fragment found or added by tag, and its
 * callbacks drive a progress dialog and then either confirm a shortfall or finish with the result.
 */
package com.dalviza.melribex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalviza.melribex.content.ItemList;
import com.dalviza.melribex.content.ItemListAdapter;
import com.dalviza.melribex.fragment.PrepareMediaCallbacks;
import com.dalviza.melribex.fragment.PrepareMediaFragment;
import com.dalviza.melribex.image.ImageLoader;
import com.dalviza.melribex.image.ThumbnailLoader;
import com.dalviza.melribex.media.MediaItem;
import com.dalviza.melribex.media.MediaSourceLoader;
import com.dalviza.melribex.media.SelectionListener;
import com.dalviza.melribex.media.selection.SelectionManager;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.ui.PermissionChecker;
import com.dalviza.melribex.ui.ProgressDialogBuilder;
import com.dalviza.melribex.util.Analytics;
import com.dalviza.melribex.util.Extras;
import com.dalviza.melribex.util.ValueCounter;
import com.dalviza.melribex.view.ActivityResultListener;
import com.dalviza.melribex.view.TypedListAdapter;
import com.dalviza.melribex.widget.ViewTransitions;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMomentsActivity extends BaseActivity
    implements LoaderManager.LoaderCallbacks<ItemList<MediaItem>>,
               View.OnClickListener,
               AdapterView.OnItemClickListener,
               PrepareMediaCallbacks {

    /**
     * Holds the media adapter only while the grid's items are loaded; it is given null during
     * loading, while folders are shown and on destroy.
     */
    private SelectionManager selectionManager;
    private SelectionListener selectionCallback = null;

    MediaSourceLoader mediaLoaderHelper;
    ListView sourcesList;
    /**
     * The three views passed to ViewTransitions.showOnly, so exactly one of sources, folders or
     * grid is shown at a time.
     */
    private View[] listViews;
    /**
     * Empty means the top-level sources list is showing; one entry is an opened source; a deeper
     * entry is a folder inside it.
     */
    private Stack<MediaItem> navigationStack;

    ListView foldersList;
    GridView mediaGrid;
    private View noPhotosView;
    ProgressBar loadingProgress;
    TypedListAdapter<MediaItem> sourceAdapter;

    /**
     * Keyed by MediaItem key. Selecting adds 1 to every item on the stack and deselecting
     * subtracts 1, so with source S and folder F open, one selection raises both S and F by 1.
     */
    ValueCounter valueCounter = new ValueCounter();

    List<ActivityResultListener> activityResultListeners;
    List<MediaItem> selectedItems = new ArrayList<MediaItem>();
    private ItemListAdapter<MediaItem> mediaAdapter;
    private ItemListAdapter<MediaItem> folderAdapter;

    /**
     * A {@link Fragment} used to prepare media stuff in the background
     */
    private PrepareMediaFragment prepareFragment;

    @Override
    protected final boolean onNavigateUpSelected(MenuItem item) {
        navigateBack();
        return true;
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    public Loader<ItemList<MediaItem>> onCreateLoader(int id, Bundle args) {
        // Requires a non-empty stack, because the loader is built for its top item; the selection
        // adapter is detached while the new data loads.
        MediaItem currentNavItem = this.navigationStack.peek();

        this.loadingProgress.setVisibility(View.VISIBLE);
        this.noPhotosView.setVisibility(View.GONE);
        selectionManager.setAdapter(null);

        return this.mediaLoaderHelper.createLoader(this, currentNavItem);
    }

    @Override
    public void onLoadFinished(Loader<ItemList<MediaItem>> loader, ItemList<MediaItem> data) {
        // Drops results for a loader that no longer matches the top item, for example when the
        // user went back before loading ended.
        if (this.navigationStack.isEmpty() || loader.getId() != getItemId(this.navigationStack.peek())) {
            return;
        }

        // Only a source opened from the sources list shows its child folders; a folder tapped in
        // the folder list always opens the media grid.
        if (this.navigationStack.size() == 1 && this.navigationStack.peek().hasChildFolders()) {
            folderAdapter.setItems(data);
            selectionManager.setAdapter(null);
        } else {
            mediaAdapter.setItems(data);
            selectionManager.setAdapter(mediaAdapter);
        }
        this.loadingProgress.setVisibility(View.GONE);
        // The empty view shows when data is null or has zero items.
        this.noPhotosView.setVisibility(data != null && data.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<ItemList<MediaItem>> loader) {
        if (this.navigationStack.isEmpty() || loader.getId() != getItemId(this.navigationStack.peek())) {
            return;
        }
        this.loadingProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the stack is non-null before any superclass code runs.
        this.navigationStack = new Stack<MediaItem>();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_moments);
        setActionBarButtons(UpButtonMode.Hide, NextButtonMode.Show);

        this.mediaLoaderHelper = new MediaSourceLoader();
        activityResultListeners = new ArrayList<ActivityResultListener>();

        sourcesList = (ListView) findViewById(R.id.lstMediaSources);
        this.foldersList = (ListView) findViewById(R.id.lstMediaFolders);
        this.mediaGrid = (GridView) findViewById(R.id.gridMedia);
        this.noPhotosView = findViewById(R.id.noPhotosView);
        loadingProgress = (ProgressBar) findViewById(R.id.progressLoading);


        // Set up the preparation fragment
        FragmentManager fm = getSupportFragmentManager();
        // Looking up the tag first reuses a fragment already held by the fragment manager instead
        // of adding a second one.
        prepareFragment = (PrepareMediaFragment) fm.findFragmentByTag("prepareMediaitemsFrag");
        if (prepareFragment == null) {
            prepareFragment = new PrepareMediaFragment();
            fm.beginTransaction().add(prepareFragment, "prepareMediaitemsFrag").commit();
        }
        selectionManager = new SelectionManager();
        this.selectionCallback = new MediaAdapter(this);

        mediaLoaderHelper.setListener(new SourceAdapter(this));
        this.sourceAdapter = new SourceListAdapter(this, MediaItem.class);
        sourcesList.setAdapter(sourceAdapter);

        loadPhotoItem(null);

        this.folderAdapter = new FolderAdapter(this);
        foldersList.setAdapter(this.folderAdapter);
        mediaAdapter = new GridAdapter(this);
        mediaGrid.setAdapter(this.mediaAdapter);

        sourcesList.setOnItemClickListener(this);
        foldersList.setOnItemClickListener(this);
        mediaGrid.setOnItemClickListener(this);

        this.noPhotosView.setOnClickListener(this);

        // Order here matches nothing else; showOnly only needs every view in the array.
        listViews = new View[] {sourcesList, foldersList, mediaGrid};
    }



    @Override
    protected void onDestroy() {
        selectionManager.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.equals(noPhotosView)) {
            navigateBack();
        }
    }

    /**
     * Three cases: at the top with a selection, ask before discarding; at the top with none,
     * cancel; otherwise pop and show the view for the new top. For example, stack [source with
     * folders, folder] pops to the source and shows the folder list. No loader is restarted, so
     * that list keeps the items it loaded when the source was opened.
     */
    private void navigateBack() {
        if (this.navigationStack.isEmpty() && !selectedItems.isEmpty()) {
            new AlertDialog.Builder(this)
                .setMessage(R.string.fg_string_are_you_sure_that_you_want_to_abandon_your_selection)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.fg_string_yes, new DiscardListener(this))
                .setNegativeButton(R.string.fg_string_no, null)
                .show();
        } else if (this.navigationStack.isEmpty() && selectedItems.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            this.noPhotosView.setVisibility(View.GONE);
            this.loadingProgress.setVisibility(View.GONE);
            this.navigationStack.pop();
            if (this.navigationStack.isEmpty()) {
                // Nothing left on the stack -- we're back to the top
                ViewTransitions.showOnly(sourcesList, this.listViews, this);
            } else if (this.navigationStack.peek().hasChildFolders()){
                // The list of folders
                ViewTransitions.showOnly(foldersList, this.listViews, this);
            } else {
                ViewTransitions.showOnly(mediaGrid, this.listViews, this);
            }
        }
    }

    /**
     * Loader id is the hash of type followed by key, e.g. type "album" with key "12" hashes
     * "album12"; reopening the same item therefore restarts the same loader.
     */
    private static int getItemId(MediaItem item) {
        return (item.getType() + item.getKey()).hashCode();
    }

    /**
     * Shows the item's drawable, image uri, thumbnail or icon resource, whichever it has first.
     */
    static void bindImage(ImageView view, MediaItem item) {
        if (item.getDrawable() != null) {
            view.setImageDrawable(item.getDrawable());
        } else if (item.getUri() != null) {
            Uri uri = item.getUri();
            // Clears the previous image before the asynchronous load so the view does not briefly
            // show an older picture.
            view.setImageDrawable(null);
            ImageLoader.loadUri(view, uri);
        } else if (item.getThumbnailId() != -1L) {
            ThumbnailLoader.load(item.getThumbnailId(), view);
        } else if (item.getIconResource() != -1) {
            view.setImageResource(item.getIconResource());
        }
    }

    private void loadPhotoItem(MediaItem item) {
        new PhotoItemLoadTask(this, item).execute();
    }

    final void openItem(MediaItem item) {
        this.navigationStack.push(item);
        if (item.hasChildFolders()) {
            folderAdapter.setItems(null);
            // restartLoader, not initLoader, so each opening fetches fresh data even if a loader
            // with this id already exists.
            getSupportLoaderManager().restartLoader(getItemId(navigationStack.peek()), null, this);
            ViewTransitions.showOnly(this.foldersList, listViews, this);
        } else {
            reloadMediaList();
            ViewTransitions.showOnly(this.mediaGrid, listViews, this);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        if (parent.equals(sourcesList)) {
            MediaItem item = sourceAdapter.getTypedItem(position);

            // Action items are handed to the loader helper and never pushed onto the navigation
            // stack.
            if (item.isActionItem()) {
                mediaLoaderHelper.performAction(item);
                return;
            }
            openItem(item);
        } else if (parent.equals(foldersList)) {
            MediaItem item = folderAdapter.getTypedItem(position);
            // A folder tap always opens the grid, whatever its own hasChildFolders says;
            // onLoadFinished applies the same rule.
            this.navigationStack.push(item);

            reloadMediaList();
            ViewTransitions.showOnly(this.mediaGrid, listViews, this);
        } else if (parent.equals(this.mediaGrid)) {
            MediaItem item = this.mediaAdapter.getTypedItem(position);

            if (selectedItems.contains(item)) {
                if (selectedItems.remove(item)) {
                    // Subtracting 1 for every stack entry undoes the increments made when the item
                    // was selected from this same location.
                    for (MediaItem mi : this.navigationStack) {
                        valueCounter.add(mi.getKey(), -1);
                    }
                    // All three adapters are refreshed because the counts shown at source, folder
                    // and grid level can all change.
                    sourceAdapter.notifyDataSetChanged();
                    folderAdapter.notifyDataSetChanged();
                    mediaAdapter.notifyDataSetChanged();
                    updateTitle();
                }

                /* get view using position and deselect */
                this.selectionManager.deselect(this.selectionCallback, position);
            }
            else {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                    try {
                        // Preparation starts as soon as an item is picked; if the executor rejects
                        // the task, the selection still goes ahead.
                        PrepareMediaFragment.prepareInBackground(new MediaItem[] {item});
                    } catch (RejectedExecutionException ree) {
                        Log.w("FG/AddMomentsActivity", "Unable to prepare in background, ignoring", ree);
                    }
                    for (MediaItem mi : this.navigationStack) {
                        valueCounter.add(mi.getKey(), 1);
                    }
                    sourceAdapter.notifyDataSetChanged();
                    folderAdapter.notifyDataSetChanged();
                    mediaAdapter.notifyDataSetChanged();
                    updateTitle();
                }

                /* get view using position and select */
                this.selectionManager.select(this.selectionCallback, position);
            }
        }

        // Next stays enabled only while at least one item is selected.
        setMenuItemEnabled(R.id.menu_item_next, selectedItems.size() > 0);
    }

    private void reloadMediaList() {
        // Clearing first keeps the previous folder's media off the grid until the new loader
        // delivers.
        mediaAdapter.setItems(null);
        getSupportLoaderManager().restartLoader(getItemId(this.navigationStack.peek()), null, this);
    }

    @Override
    protected final boolean prepareSelectedMedia() {
        prepareFragment.prepareAll(this.selectedItems);
        return true;
    }

    @Override
    public final void showProcessingStart() {
        ProgressDialogBuilder builder = getProgressDialog();
        if (builder != null) {
            // Max 1 and progress 0 act as a starting state until updateProgress supplies the real
            // total.
            builder.setMessage(getString(R.string.fg_string_processing_photos)).setIndeterminate(false)
                .setCancelable(false).setMax(1).setProgress(0);
        }
    }

    @Override
    public final void updateProgress(int progress, int totalWork) {
        ProgressDialogBuilder builder = getProgressDialog();
        if (builder != null) {
            builder.setMessage(getString(R.string.fg_string_processing_photos)).setIndeterminate(false)
                .setCancelable(false).setMax(totalWork).setProgress(progress);
        }
    }

    @Override
    public final void onMediaPrepared(PhotoInfo[] result, int errorCount) {
        updateUi();
        // A mismatch between results and selections only triggers the dialog when
        // PermissionChecker.check passes. For example, 5 selected with 3 prepared shows a message
        // built from 3 and 5, and the listener is given the partial result.
        if (result.length != selectedItems.size() && PermissionChecker.check(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddMomentsActivity.this);
            builder
                .setMessage(getString(R.string.fg_string_there_was_a_problem_preparing_media,
                                      result.length, selectedItems.size()))
                .setPositiveButton(R.string.fg_string_ok, new ConfirmPrepareListener(this, result))
                .setCancelable(false)
                .show();
        } else {
            finishWithResult(result);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every registered listener gets each result after the superclass has handled it.
        for (ActivityResultListener listener : activityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateTitle() {
        if (!selectedItems.isEmpty()) {
            setTitle(getResources().getQuantityString(R.plurals.fg_string_num_selected,
                                                      selectedItems.size(), Integer.valueOf(selectedItems.size())));
        } else {
            setTitle(R.string.fg_title_activity_add_moments);
        }
    }

    private void finishWithResult(PhotoInfo[] result) {
        try {
            // Counts selections per source. Two items from A and one from B give keys {A, B}, so
            // "Photo Albums Used" is 2, and A=2 and B=1 are added as properties.
            ValueCounter c = new ValueCounter();
            for (MediaItem item : this.selectedItems) {
                c.add(item.getSource(), 1);
            }

            JSONObject props = new JSONObject()
                .put("Photos Selected", result.length)
                .put("Photo Albums Used", c.keys().size())
                .put("Photo Source", c.keys());
            for (String mediaSource: c.keys()) {
                props.put(mediaSource, c.get(mediaSource));
            }
            Analytics.track("Media Selected", props);
        } catch (JSONException je) {
            Log.e("FG/AddMomentsActivity", "Error gathering metrics for tracking", je);
        }


        // Return result object
        Intent resultIntent = new Intent();
        resultIntent.putExtra(Extras.PHOTOS, PhotoInfo.toBundles(result));
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
}
