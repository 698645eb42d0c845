/*
 * Runs a screen for picking photos and videos from media sources, drilling down through folders,
 * and returning the prepared frames to the caller. A stack of opened folders decides which of
 * three views is shown: the source list, the folder list, or the media grid. Each folder is loaded
 * by a loader whose id comes from the folder on top of the stack, and results for any other folder
 * are ignored. Selected items are kept in one list, and per-folder selection counts are kept in
 * step with it. Pressing next hands the selection to a retained fragment, whose callbacks report
 * progress and finally deliver the frames that end the activity.
 */
package com.dalviza.melribex.activity.addmoments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.videopicker.VideoPickerActivity;
import com.dalviza.melribex.content.ObjectCursor;
import com.dalviza.melribex.dialog.CompositionDialogOnClickListener;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.fragment.PrepareMediaItemsFragment;
import com.dalviza.melribex.media.MediaItem;
import com.dalviza.melribex.media.MediaManager;
import com.dalviza.melribex.media.MediaPickerUI;
import com.dalviza.melribex.media.MediaProvider;
import com.dalviza.melribex.media.MediaSelectionHelper;
import com.dalviza.melribex.media.impl.ChainedMediaSelectionHelper;
import com.dalviza.melribex.media.impl.InstagramMediaProvider;
import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.model.FrameInfo;
import com.dalviza.melribex.renderer.FlipRenderer;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.ValueCounter;
import com.dalviza.melribex.view.ActivityCallback;
import com.dalviza.melribex.widget.ViewUtil;
import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMomentsActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<ObjectCursor<MediaItem>>,
        View.OnClickListener, AdapterView.OnItemClickListener, PrepareMediaItemsFragment.Callbacks {
    /**
     * Selected items in the order they were picked. Membership is tested with contains/remove, so
     * item equality decides duplicates. Its size drives the title and whether the next menu item
     * is enabled.
     */
    List<MediaItem> selectedItems = new ArrayList<MediaItem>();
    private ListView sourceList, folderList;
    private GridView mediaGrid;
    private ProgressBar loadingBar;
    /**
     * The three views that ViewUtil.showOnly switches between. At most one is meant to be visible
     * at a time.
     */
    private View[] listViews;
    private MediaManager mediaManager;
    private MediaSourceAdapter sourceAdapter;
    private MediaFolderAdapter folderAdapter;
    private MediaItemAdapter itemAdapter;
	/**
	 * Folders opened from the source list, innermost on top. An empty stack means the source list
	 * is showing. A hidden folder on top means its contents are folders, and any other folder on
	 * top means its contents are media items.
	 */
	private Stack<MediaItem> folderStack = new Stack<MediaItem>();
	private View noPhotosView;
	/**
	 * Number of selected items under each folder, keyed by folder filePath. It is shared with the
	 * source and folder adapters so they can show the counts.
	 */
	private ValueCounter folderCounts;
	private RelativeLayout videoPromoLayout;
	private Button videoPromoOkButton;
	private Button videoPromoTryItButton;
	private Button videoPromoNoThanksButton;
	private TextView primaryPromoText;
	private TextView secondaryPromoText;
	private List<ActivityCallback> activityCallbacks;
	private PrepareMediaItemsFragment prepareFragment;
	private ChainedMediaSelectionHelper selectionHelper;
	private MediaSelectionHelper.MediaSelector selector = null;
	private MediaSourceAdapter.Callbacks sourceCallbacks;

    /**
     * Loader ids are derived from the folder itself, so reopening the same folder restarts the
     * same loader. Callbacks can then tell whether a result still belongs to the folder on top of
     * the stack.
     */
    private static int loaderIdFor(MediaItem item) {
        return (item.id + item.filePath).hashCode();
    }

    @Override
    public void onLoadFinished(final Loader<ObjectCursor<MediaItem>> objectCursorLoader, final ObjectCursor<MediaItem> cursor) {
        // Results for a folder that is no longer on top are dropped, so a slow load cannot
        // overwrite the view of a newer folder.
        if (!folderStack.isEmpty() && objectCursorLoader.getId() == loaderIdFor(folderStack.peek())) {
            if (folderStack.peek().hidden) {
                folderAdapter.setCursor(cursor);
                // The selection helper gets an adapter only while the media grid is active. For
                // folder listings it is detached.
                selectionHelper.setAdapter(null);
            } else {
                itemAdapter.setCursor(cursor);
                selectionHelper.setAdapter(itemAdapter);
            }
            loadingBar.setVisibility(View.GONE);
            // The empty-state view shows for a null or empty cursor.
            noPhotosView.setVisibility((cursor != null && cursor.size() > 0) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Result of the video picker, recorded in onActivityResult and applied in onResume once the
     * activity is back in the foreground.
     */
    private Intent pendingIntent;
    private int pendingResultCode = Activity.RESULT_OK;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_moments);
        setupActionBar(ActionBarLogo.Hide, ActionBarBackButton.Show);
        mediaManager = new MediaManager();
		activityCallbacks = new ArrayList<ActivityCallback>();

	    folderCounts = new ValueCounter();
        sourceList = (ListView) findViewById(R.id.lstMediaSources);
        folderList = (ListView) findViewById(R.id.lstMediaFolders);
        mediaGrid = (GridView) findViewById(R.id.gridMedia);
		noPhotosView = findViewById(R.id.noPhotosView);
        loadingBar = (ProgressBar) findViewById(R.id.progressLoading);

        // Video promo view
        videoPromoLayout = (RelativeLayout) findViewById(R.id.videoPromo);
        videoPromoOkButton = (Button) findViewById(R.id.videoPromoOkButton);
		videoPromoTryItButton = (Button) findViewById(R.id.videoPromoTryItButton);
		videoPromoNoThanksButton = (Button) findViewById(R.id.videoPromoNoThanksButton);
        primaryPromoText = (TextView) findViewById(R.id.primaryPromoText);
        secondaryPromoText = (TextView) findViewById(R.id.secondaryPromoText);

		FragmentManager fm = getSupportFragmentManager();
		// The fragment is looked up by tag first, so a recreated activity reuses the existing
		// instance instead of adding a second one.
		prepareFragment = (PrepareMediaItemsFragment) fm.findFragmentByTag("prepareMediaitemsFrag");

		if (prepareFragment == null) {
			// Setup fragment
			prepareFragment = new PrepareMediaItemsFragment();
			fm.beginTransaction().add(prepareFragment, "prepareMediaitemsFrag").commit();
		}

		selectionHelper = new ChainedMediaSelectionHelper();

		// Adapter for the selection helper: positions are resolved through the item adapter, and
		// selecting goes through selectItem without clips.
		selector = new MediaSelectionHelper.MediaSelector() {

			@Override
			public void select(int position) {
				com.dalviza.melribex.Log.debug("FG/AddMomentsActivity", "MediaSelector selected " + position);
				MediaItem itemToSelect = (MediaItem) itemAdapter.getItem(position);

				selectItem(itemToSelect, null);
			}

			@Override
			public boolean isSelected(int position) {
				MediaItem itemToSelect = (MediaItem) itemAdapter.getItem(position);
				return selectedItems.contains(itemToSelect);
			}

			@Override
			public Context getContext() {
				return AddMomentsActivity.this;
			}
		};

        // Gives providers hooks to show messages on the UI thread, open folders in this activity,
        // and register lifecycle callbacks.
        mediaManager.setPickerUI(new MediaPickerUI() {
			@Override
			public void showMessage(final String message) {
				AddMomentsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Dialogs.showMessage(AddMomentsActivity.this, message);
					}
				});
			}

			@Override
            public void openFolder(MediaItem folder) {
                AddMomentsActivity.this.openFolder(folder);
            }

            @Override
            public Activity getActivity() {
                return AddMomentsActivity.this;
            }

			@Override
			public void addActivityCallback(ActivityCallback callback) {
				activityCallbacks.add(callback);
			}
        });

		sourceAdapter = new MediaSourceAdapter(this, sourceList, folderCounts);
        folderAdapter = new MediaFolderAdapter(this, folderList, folderCounts);
        itemAdapter = new MediaItemAdapter(this, mediaGrid, selectedItems);

        sourceList.setOnItemClickListener(this);
        folderList.setOnItemClickListener(this);
        mediaGrid.setOnItemClickListener(this);
		noPhotosView.setOnClickListener(this);

		sourceCallbacks = new MediaSourceAdapter.Callbacks() {
			@Override
			public void onLoadStarted() {
				loadingBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadFinished() {
				loadingBar.setVisibility(View.GONE);
			}
		};
		// The same callbacks object is reattached in onResume and detached in onPause, so loading
		// progress only reaches the UI while the activity is resumed.
		sourceAdapter.callbacks = sourceCallbacks;

		listViews = new View[]{sourceList, folderList, mediaGrid};

        // Show or hide the video promo
        videoPromoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // Consume touches so they don't reach the views underneath
            }
        });
        videoPromoOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPromoLayout.setVisibility(View.GONE);
            }
        });
		videoPromoTryItButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opting in turns on video and hardware codecs and records support as YES. The
				// sources are then reset and reloaded so the list is rebuilt with the new
				// settings.
				Prefs.setVideoEnabled(true);
				Prefs.setHardwareDecoderEnabled(true);
				Prefs.setHardwareEncoderEnabled(true);
				Prefs.setHardwareSupportStatus(FlipRenderer.HardwareSupportStatus.YES);
				FlipRenderer.setHardwareCodecsOn(true);
				videoPromoLayout.setVisibility(View.GONE);
				sourceAdapter.reset();
				sourceAdapter.loadMediaItems(mediaManager);
			}
        });
		videoPromoNoThanksButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opting out records support as NO, so the beta prompt below stops appearing.
				Prefs.setVideoEnabled(false);
				Prefs.setHardwareDecoderEnabled(false);
				Prefs.setHardwareEncoderEnabled(false);
				Prefs.setHardwareSupportStatus(FlipRenderer.HardwareSupportStatus.NO);
				FlipRenderer.setHardwareCodecsOn(false);
				videoPromoLayout.setVisibility(View.GONE);
				Dialogs.showMessage(AddMomentsActivity.this, R.string.fg_string_if_you_change_your_mind_video);
			}
		});

		// Let everyone know our screen is ready...
		for (ActivityCallback callback : activityCallbacks) {
			callback.onCreated();
		}

        // All promo buttons start hidden, and each branch below reveals only the buttons it needs.
        videoPromoOkButton.setVisibility(View.GONE);
        videoPromoTryItButton.setVisibility(View.GONE);
		videoPromoNoThanksButton.setVisibility(View.GONE);

        // The announcement shows once, because it marks itself shown. The beta prompt shows on
        // every creation while support is still MAYBE, and only its Try it and No thanks buttons
        // change that status.
        if(Prefs.isVideoAvailable() && !Prefs.isVideoPromoShown()) {
            Prefs.setVideoPromoShown();

            primaryPromoText.setText(R.string.fg_string_modal_video_is_here_primary);
            secondaryPromoText.setText(R.string.fg_string_modal_video_is_here_secondary);
            videoPromoOkButton.setVisibility(View.VISIBLE);
            videoPromoLayout.setVisibility(View.VISIBLE);
        } else if(Prefs.getHardwareSupportStatus() == FlipRenderer.HardwareSupportStatus.MAYBE)  {
            Prefs.setVideoPromoShown();

            primaryPromoText.setText(R.string.fg_string_modal_video_beta_primary);
            secondaryPromoText.setText("");
            videoPromoTryItButton.setVisibility(View.VISIBLE);
			videoPromoNoThanksButton.setVisibility(View.VISIBLE);
            videoPromoLayout.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onStart() {
		super.onStart();

		for (ActivityCallback callback : activityCallbacks) {
			callback.onStarted();
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the sources, the selection, the folder stack and the counts.
        // onRestoreInstanceState reads the same keys back.
        outState.putParcelableArray("sourceAdapter", sourceAdapter.getItems());
	    outState.putParcelableArray("selectedItems", selectedItems.toArray(new Parcelable[selectedItems.size()]));
	    outState.putParcelableArray("folders", folderStack.toArray(new Parcelable[folderStack.size()]));
	    outState.putParcelableArray("selectedItems", selectedItems.toArray(new Parcelable[selectedItems.size()]));
	    outState.putParcelable("folderCounts", folderCounts);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored sources make getCount non-zero, so onResume does not load them again.
        sourceAdapter.reset();
        sourceAdapter.setItems(Bundles.getParcelableList(savedInstanceState, MediaItem.class, "sourceAdapter", new MediaItem[0]));
	    selectedItems.clear();
	    selectedItems.addAll(Bundles.getParcelableList(savedInstanceState, MediaItem.class, "selectedItems", new MediaItem[0]));
	    folderStack.clear();
	    folderStack.addAll(Bundles.getParcelableList(savedInstanceState, MediaItem.class, "folders", new MediaItem[0]));
	    ValueCounter restoredCounts = (ValueCounter) savedInstanceState.getParcelable("folderCounts");
	    // Restored counts are merged into the counter the adapters already hold, rather than
	    // replacing that object.
	    folderCounts.counts.putAll(restoredCounts.counts);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
	public void onResume() {
		super.onResume();
		sourceAdapter.callbacks = sourceCallbacks;
        // On first creation, populate the root items
        if (sourceAdapter.getCount() == 0) {
	        sourceAdapter.loadMediaItems(mediaManager);
        }

		if (pendingIntent != null) {
			// A RESULT_OK with at least one clip selects the item with those clips. If the item is
			// already selected, selectItem only replaces the clips of entries with the same
			// filePath. Other results are discarded.
			if (pendingResultCode == Activity.RESULT_OK) {
				Bundle bundle = pendingIntent.getExtras();
				List<Clip> clips =
						Bundles.getParcelableList(bundle, Clip.class, VideoPickerActivity.extraVideoClips, new Clip[0]);
				MediaItem item = (MediaItem) bundle.getParcelable(VideoPickerActivity.extraMediaItem);
				// Check for a valid result
				if (!clips.isEmpty()) {
					selectItem(item, clips);

					// Show a toast for this
					LayoutInflater inflater = LayoutInflater.from(this);
					View layout = inflater.inflate(R.layout.view_video_saved_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

					Toast toast = new Toast(getApplicationContext());
					// Places the toast just below the action bar: its height plus 30 pixels from
					// the top.
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, getSupportActionBar().getHeight() + 30);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
				}
			}

			// The pending result is cleared after use so it is applied only once.
			pendingIntent = null;
			pendingResultCode = Activity.RESULT_OK;
		}

		// Reloads the top folder into the view that matches its kind, for example after returning
		// from the video picker or after a restore.
		if (folderStack != null && !folderStack.isEmpty()
                && folderStack.peek().hidden) {
            reloadFolders();
			ViewUtil.showOnly(folderList, listViews, this);

		} else if (folderStack != null && !folderStack.isEmpty()) {
            reloadItems();
            ViewUtil.showOnly(mediaGrid, listViews, this);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean foo = super.onPrepareOptionsMenu(menu);
		updateNextItemState();
		return foo;
	}

    @Override
    public void onPause() {
        super.onPause();

        sourceAdapter.callbacks = null;
    }

    @Override
    protected final boolean onUpPressed(MenuItem item) {
            onBackPressed();
            return true;
    }

    @Override
    public void onBackPressed() {
		// Back closes the promo first. With no folder open, it asks before abandoning a non-empty
		// selection or simply leaves when nothing is selected. Otherwise it pops one folder.
		if (videoPromoLayout.getVisibility() == View.VISIBLE) {
			videoPromoLayout.setVisibility(View.GONE);
		} else if (folderStack.isEmpty() && !selectedItems.isEmpty()) {
            new AlertDialog.Builder(AddMomentsActivity.this)
                .setMessage(R.string.fg_string_are_you_sure_that_you_want_to_abandon_your_selection)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(R.string.fg_string_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_CANCELED);
                        AddMomentsActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.fg_string_no, null)
                .show();
        } else if (folderStack.isEmpty() && selectedItems.isEmpty()) {
            super.onBackPressed();
        } else {
	        noPhotosView.setVisibility(View.GONE);
	        // After the pop, the view is switched without restarting a loader, so whatever cursor
	        // that view's adapter already holds is shown. Only an emptied stack reloads the
	        // sources.
	        folderStack.pop();
	        if (folderStack.isEmpty()) {
		        sourceAdapter.loadMediaItems(mediaManager);
				ViewUtil.showOnly(sourceList, listViews, this);
			} else if (folderStack.peek().hidden) {
				ViewUtil.showOnly(folderList, listViews, this);
			} else {
				ViewUtil.showOnly(mediaGrid, listViews, this);
	        }
        }
    }

	@Override
	public void onClick(View v) {
		// Tapping the empty-state view acts like back, leaving the empty folder.
		if (v.equals(noPhotosView)) {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		selectionHelper.setAdapter(null);
		super.onDestroy();
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (parent.equals(sourceList)) {
            final MediaItem item = (MediaItem) sourceAdapter.getItem(position);

            // The Instagram source only shows a policy notice, and confirming it removes the
            // source from the list.
            if (item.id.equals(InstagramMediaProvider.class.getName())) {
                // Showing pop up here about the instagram privacy policy changes
                final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.fg_string_instagram_policy_change_title);
                alert.setMessage(R.string.fg_string_instagram_policy_change_detail);
                alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs.setInstagramPolicyNoticeShown();
                        Prefs.setInstagramPolicyChanged();
                        sourceAdapter.removeItem(position);
                    }
                });
                alert.show();
            } else {
                // A selected source is opened by the provider whose id matches the item id. Any
                // other source is opened as a folder. A missing provider throws.
                if (item.selected) {
                    boolean found = false;
                    for (MediaProvider provider : mediaManager.providers) {
                        if (provider.getId().equals(item.id)) {
                            provider.openSource(item);
                            found = true;
                            break;
                        }
                    }
                    if (!found) throw new IllegalArgumentException("Unknown provider");
                } else {
                    openFolder(item);
                }
            }
        } else if (parent.equals(folderList)) {
            MediaItem item = (MediaItem) folderAdapter.getItem(position);
            // A folder picked from the folder list always opens in the media grid.
            folderStack.push(item);
            reloadItems();
	        ViewUtil.showOnly(mediaGrid, listViews, this);

        } else if (parent.equals(mediaGrid)) {
            final MediaItem item = (MediaItem) itemAdapter.getItem(position);

            // See if we can select lots of items
            manySelector.handleTapped(item);

            // Media type 3 is a video, 1 an image
            if (selectedItems.contains(item) && item.getMediaType() != 3) {
                deselectItem(item);
		        selectionHelper.onItemDeselected(selector, position);
	        } else if (item.getMediaType() == 1) {
                selectItem(item, null);
		        selectionHelper.onItemSelected(selector, position);
            } else if (item.getMediaType() == 3) {
		        List<Clip> clips = findClipsForItem(item);

		        // A video that already has clips gets a sheet with Edit, Deselect and Cancel. One
		        // without clips goes to the video picker, unless its tag is missing, its tag names
		        // wmv, or its duration is 0.
		        if (clips != null && !(clips.isEmpty())) {
			        CompositionDialogOnClickListener compositionDialogOnClickListener = new CompositionDialogOnClickListener();
			        BottomSheet.Builder builder = new BottomSheet.Builder(AddMomentsActivity.this).listener(compositionDialogOnClickListener);

			        builder.sheet(R.string.fg_string_edit, R.drawable.fg_icon_edit_pen, R.string.fg_string_edit);
			        compositionDialogOnClickListener.setListener(R.string.fg_string_edit, (dialog, which) -> VideoPickerActivity.start(this, item.uri, clips, item));

			        builder.sheet(R.string.fg_string_deselect, R.drawable.fg_icon_deselect, R.string.fg_string_deselect);
			        compositionDialogOnClickListener.setListener(R.string.fg_string_deselect, (dialog, which) -> {
						// Deselect finds the last selected entry with the same filePath, because
						// that entry may be a different instance from the grid item.
						int index = -1;
						for (int i = 0; i < selectedItems.size(); i++) {
							if (selectedItems.get(i).filePath.equals(item.filePath)) {
								index = i;
							}
						}
						deselectItem(selectedItems.get(index));
						updateNextItemState();
			        });

			        builder.sheet(R.string.fg_string_cancel, R.drawable.fg_icon_cancel, R.string.fg_string_cancel);
			        compositionDialogOnClickListener.setListener(R.string.fg_string_cancel, (dialog, which) -> dialog.dismiss());
			        builder.show();
				} else {
					if (item.tag == null || item.tag.toLowerCase().contains("wmv") || item.duration == 0) {
						new AlertDialog.Builder(AddMomentsActivity.this)
								.setMessage(R.string.fg_string_non_supported_mime_type_message)
								.setPositiveButton(android.R.string.ok, null)
								.show();
					} else {
						// The video picker result comes back through onActivityResult and is
						// applied in onResume.
						VideoPickerActivity.start(this, item.uri, clips, item);
					}
				}
            }
        }

	    // Runs after every click so the next item tracks the selection.
	    updateNextItemState();
    }

	final void updateNextItemState() {
		setMenuItemEnabled(R.id.menu_item_next, selectedItems.size() > 0);
	}

	/**
	 * Matches by filePath rather than equality. An unselected item yields an empty list, and a
	 * selected one yields its stored clips, which may be null.
	 */
	private List<Clip> findClipsForItem(MediaItem item) {
		for (MediaItem i : selectedItems) {
			if (i.filePath.equals(item.filePath)) {
				return i.clips;
			}
		}

		return new ArrayList<Clip>();
	}

    /**
     * Tapping the same grid item again and again selects many items at once. The first tap stores
     * the item and time with a count of 0, and each repeat within 5000 ms of that stored time adds
     * 1. On the 11th tap the count reaches 10, which triggers a batch and restarts the window. A
     * tap after the window resets the count to 1, and a tap on a different item (compared by
     * reference) starts over.
     */
    private class ManyMediaSelector {
        final int maxSelections = 100;
        final int burstTapCount = 10;
        final int burstWindowMillis = 5000;
        final int batchSize = 100;

        long lastTapTime = 0;
        int tapCount = 0;
        MediaItem lastTappedItem = null;

        public void handleTapped(MediaItem item) {
            if (lastTappedItem == item) {
                if ((System.currentTimeMillis() - lastTapTime) <= burstWindowMillis) {
                    tapCount++;

                    if (tapCount == burstTapCount) {
                        tapCount = 0;
                        lastTapTime = System.currentTimeMillis();
                        selectUnselectedItems();
                    }
                } else {
                    tapCount = 1;
                    lastTapTime = System.currentTimeMillis();
                }
            } else {
                lastTappedItem = item;
                tapCount = 0;
                lastTapTime = System.currentTimeMillis();
            }
        }

        /**
         * Walks the grid from position 0 and simulates a click on each unselected non-video item,
         * stopping after 100 clicks or at the end. Each click runs through onItemClick, so
         * selection, counts and the title update as for a real tap. That also calls handleTapped,
         * which moves lastTappedItem to the clicked item and zeroes the count.
         */
        final void selectUnselectedItems() {
            int selections = batchSize;
            int i = 0;

            while (selections > 0 && i < itemAdapter.getCount()) {
                MediaItem mediaItem = (MediaItem) itemAdapter.getItem(i);

                if (!selectedItems.contains(mediaItem) && mediaItem.getMediaType() != 3) {
                    // Select the item by simulating a click on its cell
                    View v = mediaGrid.getAdapter().getView(i, null, null);
                    mediaGrid.performItemClick(v, i, i);
                    selections--;
                    i++;
                } else {
                    i++;
                }
            }
        }
    }

    private ManyMediaSelector manySelector = new ManyMediaSelector();

	@Override
	public Loader<ObjectCursor<MediaItem>> onCreateLoader(int i, Bundle bundle) {
        // The loader is always built for the folder on top of the stack, so reloadFolders and
        // reloadItems must push before restarting.
        MediaItem folder = folderStack.peek();
        loadingBar.setVisibility(View.VISIBLE);
		noPhotosView.setVisibility(View.GONE);
		// The selection helper is detached while loading, and onLoadFinished reattaches it for
		// grid results.
		selectionHelper.setAdapter(null);

        for (MediaProvider provider : mediaManager.providers) {
            if (provider.getId().equals(folder.id)) {
                return provider.createLoader(this, folder);
            }
        }
        // A folder whose id matches no provider gets no loader.
        return null;
	}

	@Override
	public void onLoaderReset(Loader<ObjectCursor<MediaItem>> objectCursorLoader) {
        if (!folderStack.isEmpty() && objectCursorLoader.getId() == loaderIdFor(folderStack.peek())) {
            loadingBar.setVisibility(View.GONE);
        }
	}

	@Override
	public final void onPrepareStart() {
		LoadingDialog moreData = getLoadingDialog();
		if (moreData != null) {
			moreData
					.withMessage(getString(R.string.fg_string_processing_photos))
					.withProgressBar()
					.withCancelable(false)
					.withMax(1)
					.withProgress(0);
		}
	}

	@Override
	public final void onProgress(int progress, int max) {
		LoadingDialog moreData = getLoadingDialog();
		if (moreData != null) {
			moreData
					.withMessage(getString(R.string.fg_string_processing_photos))
					.withProgressBar()
					.withCancelable(false)
					.withMax(max)
					.withProgress(progress);
		}
	}

	@Override
	public final void onFramesReady(FrameInfo[] frames, int selectedFrameIndex) {
		dismissLoadingDialog();

		// When fewer or more frames come back than items were selected, the user is told both
		// counts before the result is returned. If no dialog can be shown, the result is returned
		// directly.
		if (frames.length != selectedItems.size() && Dialogs.canShowDialog(this)) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.fg_string_there_was_a_problem_preparing_media, frames.length, selectedItems.size()))
					.setPositiveButton(R.string.fg_string_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									finishWithResults(frames);
								}
							})
					.setCancelable(false)
					.show();
		} else {
			finishWithResults(frames);
		}
	}

	@Override
	protected final boolean onNextPressed() {
		// Starts preparation in the retained fragment. Progress and the final frames come back
		// through onPrepareStart, onProgress and onFramesReady.
		prepareFragment.prepareItems(selectedItems.toArray(new MediaItem[selectedItems.size()]));
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every registered callback sees every result, and request code 1000 is kept as the video
		// picker's result.
		for (ActivityCallback callback : activityCallbacks) {
			callback.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == 1000) {
			pendingIntent = data;
			pendingResultCode = resultCode;
		}
	}

	private void updateTitle() {
		if (!selectedItems.isEmpty()) {
			// The plural is chosen by the count, which also fills the format argument, as in "3
			// selected".
			setTitle(getResources().getQuantityString(R.plurals.fg_string_num_selected,
					selectedItems.size(), selectedItems.size()));
		} else {
			setTitle(R.string.fg_title_activity_add_moments);
		}
	}

	private void selectItem(MediaItem item, List<Clip> clips) {
		// Re-selecting an item does nothing unless clips are given. In that case only the clips of
		// entries with the same filePath are updated.
		assert item != null;

		if (!selectedItems.contains(item)) {
			item.clips = clips;
			selectedItems.add(item);

            // Background preparation is best effort: if the executor rejects the task, the item
            // stays selected anyway.
            try {
                // Attempt to prepare the item in the background
                PrepareMediaItemsFragment.prepareInBackground(item);
            } catch (RejectedExecutionException re) {
                Log.warn("FG/AddMomentsActivity", "Unable to prepare in background, ignoring", re);
            }

            // Every folder on the current stack gains one, so counts show at each level of the
            // path. For example, selecting inside A and then B adds 1 to both A and B.
            for (MediaItem folder : folderStack) {
		        folderCounts.add(folder.filePath, 1);
	        }
			sourceAdapter.notifyDataSetChanged();
            folderAdapter.notifyDataSetChanged();
            itemAdapter.notifyDataSetChanged();
			updateTitle();
            updateNextItemState();
		} else if (clips != null) {
			for (MediaItem i : selectedItems) {
				if (i.filePath.equals(item.filePath)) {
					i.clips = clips;
					itemAdapter.notifyDataSetChanged();
				}
			}
        }
	}

	private void deselectItem(MediaItem item) {
		if (selectedItems.remove(item)) {
			for (MediaItem folder : folderStack) {
				// The counts are decremented for the current stack, not for the folders that were
				// open when the item was selected.
				folderCounts.add(folder.filePath, -1);
			}
			sourceAdapter.notifyDataSetChanged();
            folderAdapter.notifyDataSetChanged();
            itemAdapter.notifyDataSetChanged();
			updateTitle();
		}
	}

	private void finishWithResults(FrameInfo[] frames) {
		try {
			ValueCounter imagePackageCounter = new ValueCounter();
			// Counts selected items by caption, and each caption is reported as an album.
			for (MediaItem i : selectedItems) {
				imagePackageCounter.add(i.caption, 1);
			}

			int numVideoFrames = Tracking.countVideoFrames(frames);
			// Photos are the frames minus the video frames. For example, 10 frames with 3 video
			// frames report 7 photos.
			JSONObject data =
					(new JSONObject())
							.put("Photos Selected", frames.length - numVideoFrames)
							.put("Photo Albums Used", imagePackageCounter.keys().size())
							.put("Photo Source", imagePackageCounter.keys())
							.put("Videos Selected", numVideoFrames)
							.put("Video Albums Used", Tracking.getVideoAlbums(selectedItems).size())
							.put("Video Source", Tracking.getVideoAlbums(selectedItems));
			for (String album : imagePackageCounter.keys()) {
				data.put(album, imagePackageCounter.get(album));
			}
			Tracking.track("Media Selected", data);
		} catch (JSONException e) {
			Log.error("FG/AddMomentsActivity", "Error gathering metrics for tracking", e);
		}

		Bundle bundle = new Bundle();
		// The caller receives the prepared frames under EXTRA_FRAME_INFOS with RESULT_OK.
		bundle.putParcelableArray(ActivityConstants.EXTRA_FRAME_INFOS, frames);
		Intent result = new Intent().putExtras(bundle);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

    private void openFolder(MediaItem folder) {
        // The folder is pushed before loading because onCreateLoader and the id checks read the
        // top of the stack.
        folderStack.push(folder);
        if (folder.hidden) {
            reloadFolders();
	        ViewUtil.showOnly(folderList, listViews, this);
        } else {
            reloadItems();
	        ViewUtil.showOnly(mediaGrid, listViews, this);
        }
    }

	private void reloadFolders() {
		// The old cursor is dropped first so the previous folder's contents are not shown while
		// the new load runs. Restarting discards any earlier load under the same id.
		folderAdapter.setCursor(null);
		getSupportLoaderManager().restartLoader(loaderIdFor(folderStack.peek()), null, this);
	}

    private void reloadItems() {
        itemAdapter.setCursor(null);
        getSupportLoaderManager().restartLoader(loaderIdFor(folderStack.peek()), null, this);
    }
}
