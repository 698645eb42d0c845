/*
 * Shows the frames of one melribex in a grid and lets the user remove, edit, drag to reorder,
 * sort, re-crop and add frames. onCreate loads the melribex from the saved bundle or the intent
 * and builds an adapter that reads frames straight from it. Each change mutates the melribex, then
 * calls saveMelribex and refresh, which resets the title and redraws the grid. Results from child
 * screens arrive in onActivityResult. Picked URIs go to PrepareMediaItemsFragment, which reports
 * back through onPrepareStart, onProgress and onFramesReady and ends in addFrames. Two pieces of
 * state shape the UI: openMenu (which of the two bottom menus is open) and dragState (the order
 * previewed during a drag).
 */
package com.dalviza.melribex.activity.editMoment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.PreviewActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.addmoments.AddMomentsActivity;
import com.dalviza.melribex.cache.CachedImageView;
import com.dalviza.melribex.concurrent.ImageLoader;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.fragment.PrepareMediaItemsFragment;
import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.FrameInfo;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.model.VideoInfo;
import com.dalviza.melribex.tracking.EditAttempted;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.Bundles;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.ViewSync;
import com.dalviza.melribex.view.BottomSheetListItem;
import com.dalviza.melribex.view.PhotoGridItemUtil;
import com.dalviza.melribex.widget.GridItemView;

import com.dalviza.melribex.view.Coachmark;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Presents a screen where the user can do the following:
 * - View the selected photos and videos.
 * - Sort and re-arrange selected photos.
 * - Add/Edit/Remove selected photos.
 */
public class EditMomentsActivity extends BaseActivity implements View.OnClickListener, View.OnDragListener,
        View.OnLongClickListener, PrepareMediaItemsFragment.Callbacks {
    /**
     * The order picked in the sort menu; it survives recreation under the "sort" key and is sent
     * to tracking when Next is pressed.
     */
    private enum Sort {
        OLD_TO_NEW, NEW_TO_OLD, SELECTION_ORDER, SHUFFLE
    }

    /**
     * Sorts by info.dateTaken ascending, and a null date counts as Long.MAX_VALUE, so undated
     * frames go last; dates 5, null, 3 sort to 3, 5, null.
     */
    private static final Comparator<FrameData> dateTakenComparator = new Comparator<FrameData>() {
        @Override
        public int compare(FrameData lhs, FrameData rhs) {
            return Long.valueOf(lhs.info.dateTaken != null ? lhs.info.dateTaken : Long.MAX_VALUE).compareTo(rhs.info.dateTaken != null ? rhs.info.dateTaken : Long.MAX_VALUE);
        }
    };

    /**
     * Full reverse of the date order, so undated frames (treated as Long.MAX_VALUE) now come
     * first: 5, null, 3 becomes null, 5, 3.
     */
    private static final Comparator<FrameData> reverseDateTakenComparator = Collections.reverseOrder(dateTakenComparator);

    /**
     * Sorts by info.selectionOrder ascending, and a null order counts as Integer.MAX_VALUE, so
     * frames without one go last.
     */
    private static final Comparator<FrameData> selectionOrderComparator = new Comparator<FrameData>() {
        @Override
        public int compare(FrameData lhs, FrameData rhs) {
            return Integer.valueOf(lhs.info.selectionOrder != null ? lhs.info.selectionOrder : Integer.MAX_VALUE).compareTo(rhs.info.selectionOrder != null ? rhs.info.selectionOrder : Integer.MAX_VALUE);
        }
    };

    private Resources resources;
    /**
     * Starts as SELECTION_ORDER; onCreate sets it again from the saved bundle or resets it on a
     * fresh launch.
     */
    private Sort sort = Sort.SELECTION_ORDER;
    private PrepareMediaItemsFragment mediaItemsFragment;

    private GridView mediaGrid;
    private BaseAdapter adapter;
    /**
     * The two bottom panels; the toggle methods keep at most one of them visible and record it in
     * openMenu.
     */
    private View sortMenu;
    private View fitMenu;
    private Button sortButton;
    private Button fitButton;
    private Button addMomentsButton;
    /**
     * The panel now visible, or null; touchListener and both toggle methods read it to decide
     * whether a tap opens, closes or swaps a menu.
     */
    private View openMenu;

    private Drawable arrowUpIcon;
    private Drawable arrowDownIcon;
    private Drawable addIcon;

    private Vibrator vibrator;

    /**
     * While a menu is open, this swallows touches on the grid and its cells. It consumes DOWN so
     * the same gesture's UP also arrives here, and on UP it closes whichever menu is open. Because
     * it returns true, the view's own click and long-click handling does not run, so a tap meant
     * to dismiss a menu does not also edit, remove or start a drag. With no menu open it returns
     * false and normal handling goes on.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (openMenu != null) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (openMenu.equals(fitMenu)) {
                            toggleFitMenu();
                        } else if (openMenu.equals(sortMenu)) {
                            toggleSortMenu();
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Both are built in onCreate and attached to each new grid cell; they find their frame through
     * the R.id.position tag that getView writes on every bind.
     */
    private View.OnClickListener removeClickListener;
    private View.OnClickListener editClickListener;

    private BottomSheetListItem sortOldestToNewest;
    private BottomSheetListItem sortNewestToOldest;
    private BottomSheetListItem sortSelection;
    private BottomSheetListItem sortShuffle;
    private BottomSheetListItem fitOriginal;
    private BottomSheetListItem fitSquare;

    /**
     * Non-null only from a long click until a drop or drag end; getView reads it to draw the grid
     * in the order the drop would produce.
     */
    private DragState dragState;

    /**
     * fromPosition is the grid index where the drag began, toPosition the index of the cell the
     * drag is over now.
     */
    private static class DragState {
        int fromPosition;
        int toPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_moments);

        configureActionBar(ActionBarLogo.Hide, ActionBarBackButton.Show);

        resources = getResources();
        // Used only to buzz when a drag starts.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // The fragment turns picked URIs into frames and reports back through the
        // PrepareMediaItemsFragment.Callbacks methods at the end of this class.
        mediaItemsFragment = PrepareMediaItemsFragment.findOrCreate(this);
        mediaGrid = (GridView) findViewById(R.id.gridMedia);
        sortMenu = findViewById(R.id.sortMenu);
        fitMenu = findViewById(R.id.fitMenu);
        sortButton = (Button) findViewById(R.id.btnSort);
        fitButton = (Button) findViewById(R.id.btnFit);
        addMomentsButton = (Button) findViewById(R.id.btnAddMoments);

        sortOldestToNewest = (BottomSheetListItem) findViewById(R.id.btnSortOldestToNewest);
        sortNewestToOldest = (BottomSheetListItem) findViewById(R.id.btnSortNewestToOldest);
        sortSelection = (BottomSheetListItem) findViewById(R.id.btnSortSelection);
        sortShuffle = (BottomSheetListItem) findViewById(R.id.btnSortShuffle);
        fitOriginal = (BottomSheetListItem) findViewById(R.id.btnFitOriginal);
        fitSquare = (BottomSheetListItem) findViewById(R.id.btnFitSquare);

        // The screen starts with both menus closed.
        openMenu = null;

        // All three icons are scaled to 18dp; arrowUp marks a closed menu and arrowDown an open
        // one, which the toggle methods swap.
        int iconSize = Graphics.dpToPx(18);
        arrowUpIcon = Graphics.scale(resources.getDrawable(R.drawable.fg_ic_arrow_up), iconSize, iconSize);
        arrowDownIcon = Graphics.scale(resources.getDrawable(R.drawable.fg_ic_arrow_down), iconSize, iconSize);
        addIcon = Graphics.scale(resources.getDrawable(R.drawable.fg_ic_red_plus), iconSize, iconSize);
        Graphics.setCompoundIcon(sortButton, arrowUpIcon);
        Graphics.setCompoundIcon(fitButton, arrowUpIcon);
        Graphics.setCompoundIcon(addMomentsButton, addIcon);

        // After recreation the melribex and sort order come from the bundle written in
        // onSaveInstanceState. A first launch reads the melribex from the intent and starts in
        // selection order.
        if (savedInstanceState != null) {
            restoreInstanceMelribex(savedInstanceState);
            sort = (Sort) savedInstanceState.getSerializable("sort");
        } else {
            loadMelribexFromIntent();
            sort = Sort.SELECTION_ORDER;
        }

        // True only for a bundle written by onSaveInstanceState. It lets the intent's add-moments
        // or launch-activity action run on first creation and stops it running again after a
        // rotation.
        final boolean recreated = savedInstanceState != null && savedInstanceState.getBoolean("recreated");

        // Returns before the adapter and listeners exist, so adapter stays null on this path.
        // onResume checks hasMelribex before it touches the adapter.
        if (!hasMelribex()) {
            // Records the intent's data URI and action, or "unknown" when there is no intent, to
            // help trace how the screen was reached without a melribex.
            Tracking.track("Melribex Is Null",
                    "uri", getIntent() != null ? getIntent().getData() : "unknown",
                    "action", getIntent() != null ? getIntent().getAction() : "unknown");
            // OK cancels and closes the screen, and the dialog cannot be dismissed any other way.
            if (Dialogs.canShow(this)) {
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(R.string.fg_string_an_unexpected_error)
                        .setPositiveButton(R.string.fg_string_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        })
                        .show();
            }
            return;
        }

        // One cell per frame; positions in the grid map to frame indexes except while a drag
        // preview shifts them.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Reports an empty grid rather than failing when no melribex is loaded.
                return hasMelribex() ? melribex.frameCount() : 0;
            }

            @Override
            public Object getItem(int i) {
                // Returns the frame itself, so any change to it is a change to the melribex.
                return melribex.getFrame(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int index, View existing, ViewGroup viewGroup) {
                // existing is the recycled cell or null; a cell is built only when null and
                // otherwise rebound.
                GridItemView itemView = GridItemView.class.cast(existing);

                if (itemView == null) {
                    // Built once per cell: the main image, a remove button at top right, an edit
                    // button at bottom right and a duration badge at bottom left that stays hidden
                    // until a video is bound. Each of these gets touchListener, so any tap closes
                    // an open menu first.
                    itemView = new GridItemView(/* context */ EditMomentsActivity.this);

                    itemView.setOnLongClickListener(EditMomentsActivity.this);
                    itemView.setOnDragListener(EditMomentsActivity.this);

                    itemView.setMainView(new CachedImageView(EditMomentsActivity.this));
                    itemView.setOnTouchListener(touchListener);
                    itemView.setOnClickListener(editClickListener);

                    ImageButton removeButton = new ImageButton(EditMomentsActivity.this);
                    removeButton.setImageResource(R.drawable.fg_ic_circle_x);
                    removeButton.setBackgroundColor(resources.getColor(android.R.color.transparent));
                    removeButton.setOnClickListener(removeClickListener);
                    removeButton.setOnTouchListener(touchListener);
                    itemView.setTopRightView(removeButton);

                    ImageButton editButton = new ImageButton(EditMomentsActivity.this);
                    editButton.setImageResource(R.drawable.fg_ic_pencil_white);
                    editButton.setBackgroundColor(resources.getColor(android.R.color.transparent));
                    editButton.setOnClickListener(editClickListener);
                    editButton.setOnTouchListener(touchListener);
                    itemView.setBottomRightView(editButton);

                    RelativeLayout durationLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_camcorder_duration, null);
                    durationLayout.setVisibility(View.INVISIBLE);
                    itemView.setBottomLeftView(durationLayout);
                }

                // Layout runs on every bind so the cell fits the grid's current column count.
                PhotoGridItemUtil.layoutGridItem(itemView, mediaGrid, 1, mediaGrid.getNumColumns(), true);

                // Position tags are rewritten on every bind because recycled cells move between
                // positions; the click listeners and onDrag read them.
                itemView.setTag(R.id.position, index);
                itemView.topRightView.setTag(R.id.position, index);
                itemView.bottomRightView.setTag(R.id.position, index);

                int actualIndex;
                // The cell under the drag target is drawn as an empty slot: its image and URL tag
                // are cleared and its buttons hidden, marking where the dragged frame would land.
                if (dragState != null && dragState.toPosition == index) {
                    itemView.getMainView(CachedImageView.class).setImageDrawable(null);
                    itemView.mainView.setTag(null);

                    ViewSync.clearSyncTag(itemView.getMainView(CachedImageView.class));

                    itemView.topRightView.setVisibility(View.INVISIBLE);
                    itemView.bottomRightView.setVisibility(View.INVISIBLE);
                } else {
                    itemView.topRightView.setVisibility(View.VISIBLE);
                    itemView.bottomRightView.setVisibility(View.VISIBLE);

                    // While dragging, shift the items between the drag source and target by one
                    if (dragState != null) {
                        // Example with fromPosition 1 and toPosition 4: cells 1 to 3 show frames 2
                        // to 4 and cell 4 is the empty slot. Dragging back with from 4 and to 1:
                        // cells 2 to 4 show frames 1 to 3 and cell 1 is empty.
                        if (index >= dragState.fromPosition && index < dragState.toPosition) {
                            actualIndex = index + 1;
                        } else if (index <= dragState.fromPosition && index > dragState.toPosition) {
                            actualIndex = index - 1;
                        } else {
                            actualIndex = index;
                        }
                    } else {
                        actualIndex = index;
                    }

                    FrameData frame = melribex.getFrame(actualIndex);

                    Uri uri = frame.info.originalUri;
                    if(frame.info instanceof VideoInfo) {
                        itemView.bottomLeftView.setVisibility(View.VISIBLE);

                        // Total length of the video's clips in whole seconds; 125 seconds gives
                        // minutes 2 and seconds 5, shown as "2:05". Locale.US keeps the digits
                        // ASCII.
                        long videoDurationSeconds = Clip.toDurationSeconds(frame.info.as(VideoInfo.class).clips);
                        int minutes = (int) (videoDurationSeconds / 60);
                        int seconds = (int) (videoDurationSeconds % 60);
                        TextView durationText = (TextView) itemView.getBottomLeftView(RelativeLayout.class).findViewById(R.id.duration);
                        durationText.setText(String.format(Locale.US, "%d:%02d", minutes, seconds));
                    } else {
                        itemView.bottomLeftView.setVisibility(View.INVISIBLE);
                    }

                    // The URI is stored on the image view, and the loader draws it with the
                    // frame's crop, rotation, preview quality and text overlays.
                    itemView.mainView.setTag(R.id.url, uri);
                    ImageLoader.load(itemView.getMainView(CachedImageView.class), uri,
                            frame.crop, frame.rotation,
                            Prefs.getPreviewQuality(), frame.frameTexts(melribex));

                    // Puts a one-time coachmark about long-press rearranging on the second cell,
                    // only when there are more than two frames; showOnce is keyed by
                    // "EditMomentsActivity".
                    if (index == 1 && adapter.getCount() > 2) {
                        new Coachmark(/* context */ EditMomentsActivity.this, "EditMomentsActivity",
                                getResources().getColor(R.color.fg_color_melribex_red),
                                getResources().getColor(android.R.color.white))
                                .showOnce()
                                .addTarget(new Coachmark.Target(itemView)
                                        .setDirection(Coachmark.Target.Direction.North)
                                        .highlight()
                                        .setText(R.string.fg_string_long_press_to_rearrange)
                                        .setTextColor(getResources().getColor(android.R.color.white)))
                                .show();
                    }
                }

                return itemView;
            }
        };

        mediaGrid.setAdapter(adapter);
        // Long clicks on cells start the drag in onLongClick.
        mediaGrid.setLongClickable(true);

        sortButton.setOnClickListener(this);
        fitButton.setOnClickListener(this);
        addMomentsButton.setOnClickListener(this);

        sortOldestToNewest.setOnClickListener(this);
        sortNewestToOldest.setOnClickListener(this);
        sortSelection.setOnClickListener(this);
        sortShuffle.setOnClickListener(this);
        fitOriginal.setOnClickListener(this);
        fitSquare.setOnClickListener(this);

        // Taps on empty grid space also close an open menu.
        mediaGrid.setOnTouchListener(touchListener);

        // Asks for confirmation first. On Yes it reads the button's position tag, removes that
        // frame, saves and redraws; No does nothing.
        removeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new AlertDialog
                        .Builder(EditMomentsActivity.this)
                        .setMessage(R.string.fg_string_are_you_sure)
                        .setPositiveButton(R.string.fg_string_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int position = Integer.valueOf(view.getTag(R.id.position).toString());
                                melribex.removeFrame(position);

                                saveMelribex();
                                refresh();
                            }
                        })
                        .setNegativeButton(R.string.fg_string_no, null)
                        .show();
            }
        };

        // Checks that the frame's file still exists. If it is gone, the user sees an error and the
        // frame is dropped from the list and the grid redrawn; onPause saves the change later.
        // Otherwise it opens EditMomentActivity on this melribex's data URI. That activity gets
        // the frame's own order value, not its grid position.
        editClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = Integer.valueOf(view.getTag(R.id.position).toString());
                FrameData frameData = melribex.getFrame(position);

                File file = new File(frameData.info.file.getAbsolutePath());

                if (!file.exists()) {
                    Dialogs.show(EditMomentsActivity.this, R.string.fg_string_error, R.string.fg_string_error_loading_image);

                    melribex.getFrames().remove(frameData);
                    refresh();

                } else {
                    EditMomentActivity.Builder builder = new EditMomentActivity.Builder(EditMomentsActivity.this,
                            melribex.getDataUri());
                    builder.frameNumber = frameData.order;
                    builder.launch();
                }
            }
        };

        updateTitle();

        // ADD_MOMENTS opens the picker at once. LAUNCH_ACTIVITY saves first so the child sees
        // current state, then starts the class named by EXTRA_ACTIVITY_CLASS with every extra
        // passed on, under request code 3, which the default branch of onActivityResult handles.
        Intent intent = getIntent();
        if (intent != null && ActivityConstants.ACTION_ADD_MOMENTS.equals(intent.getAction()) && !recreated) {
            openAddMoments();
        } else if (intent != null && ActivityConstants.ACTION_LAUNCH_ACTIVITY.equals(intent.getAction()) && !recreated) {
            Bundle extras = intent.getExtras();
            saveMelribex();
            Intent activityIntent = new Intent(this, (Class<?>) extras.getSerializable(ActivityConstants.EXTRA_ACTIVITY_CLASS)).putExtras(extras);
            startActivityForResult(activityIntent, 3);
        }
    }

    @Override
    protected void onResume() {
        if (hasMelribex()) {
            // The first call only checks for null; the second reloads again and works on the
            // frames of that result.
            if (reloadManagedMelribex() == null) {
                MelribexApplication.logException(new IllegalStateException("onResume:reloadManagedMelribex is null"));
            } else {
                // Drops frames whose info or file is null and counts them. The i-- after each
                // removal keeps the element that slid into slot i from being skipped: [a, bad,
                // bad, c] ends as [a, c] with a count of 2.
                final Integer removed = reloadManagedMelribex().withFrames(new LocalMelribex.FramesCallback() {
                    @Override
                    public Object call(List<FrameData> frames) {
                        int invalidImageRemoved = 0;
                        for (int i = 0; i < frames.size(); i++) {
                            FrameData frameData = frames.get(i);
                            if (frameData.info == null || frameData.info.file == null) {
                                frames.remove(i--);
                                invalidImageRemoved++;
                            }
                        }

                        return invalidImageRemoved;
                    }
                });

                // Only when something was dropped is the melribex saved and the user told how
                // many.
                if (removed > 0) {
                    saveMelribex();

                    if (Dialogs.canShow(this)) {
                        Dialogs.show(this, getString(R.string.fg_string_there_was_a_problem_processing_x_photos, removed));
                    }
                }

                adapter.notifyDataSetChanged();
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Saves every time the screen leaves the foreground, so edits not yet saved elsewhere,
        // such as the missing-file removal, are stored.
        saveMelribex();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveInstanceMelribex(outState);
        // Lets onCreate tell a recreation from a first launch so the intent action does not run
        // twice.
        outState.putBoolean("recreated", true);
        outState.putSerializable("sort", sort);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Next is always shown here; onNextClicked handles it.
        setMenuItemVisible(R.id.menu_item_next, true);

        return true;
    }

    @Override
    protected final boolean onNextClicked() {
        // With no frames the user is asked to add one and nothing else happens.
        if (melribex.frameCount() <= 0) {
            Dialogs.show(this, R.string.fg_string_please_add_at_least_one_photo);
        } else {

            /**
             * Tracks edits and the sort order used during editing.
             */
            Tracking.track("Editing Completed",
                    "Photos Added", Tracking.countPhotos(melribex),
                    "Editing Videos Added", Tracking.countVideos(melribex),
                    "Sorting Used", sort.name(),
                    "Formatting Used", Prefs.getFitMode() == 0 ? "Original" : "Square");

            EditAttempted.Sorting_Used.track(sort.name());

            saveMelribex();

            // PreviewActivity gets the saved melribex's data URI; its OK result under 1234 is
            // passed back to this screen's caller.
            Intent intent = new Intent(this, PreviewActivity.class).setData(melribex.getDataUri());
            startActivityForResult(intent, 1234);

            // Clears any progress dialog left from media preparation before leaving.
            dismissProgressDialog();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled child reloads the stored melribex. The screen closes if that leaves no
        // melribex or no frames.
        if (resultCode == RESULT_CANCELED) {
            reloadManagedMelribex();
            if (!(hasMelribex() && melribex.frameCount() != 0)) {
                finish();
                return;
            }
        }

        // Code 1 reloads and redraws. Code 1234 is the preview finishing. Add-moments (2), the
        // launched activity (3) and any other code fall to the default branch, which applies
        // whatever title, caption, frames and URIs the result carries.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    reloadManagedMelribex();
                    refresh();
                    break;
                }
                case 1234: {
                    // Passes the preview's result URI on to this screen's caller and closes.
                    setResult(RESULT_OK, new Intent().setData(data.getData()));
                    finish();
                    break;
                }
                default: {
                    if (data != null) {
                        // overflow is just another name for melribex; each change below is made on
                        // the current melribex.
                        LocalMelribex overflow = melribex;

                        if (data.hasExtra(ActivityConstants.EXTRA_TITLE)) {
                            // A title object is created first if the melribex has none, so the
                            // text assignment below has a target.
                            if (!overflow.hasTitle()) {
                                overflow.title = TextInfo.getTitle();
                            }

                            overflow.title.text = data.getStringExtra(ActivityConstants.EXTRA_TITLE);
                        }

                        // The caption is changed in place through setText rather than replaced.
                        if (data.hasExtra(ActivityConstants.EXTRA_CAPTION)) {
                            overflow.caption.setText(data.getStringExtra(ActivityConstants.EXTRA_CAPTION));
                        }

                        if (data.hasExtra(ActivityConstants.EXTRA_FRAMES)) {
                            // Ready-made frames are appended with zero errors. If both the result
                            // and the grid are empty, the screen is cancelled and closes.
                            FrameInfo[] frames = Bundles.castArray(FrameInfo.class, data.getParcelableArrayExtra(ActivityConstants.EXTRA_FRAMES));
                            if (frames.length == 0 && adapter.getCount() == 0) {
                                /**
                                 * Resulting Melribex has no photos, kill the activity.
                                 */
                                setResult(RESULT_CANCELED);
                                finish();

                            } else {
                                addFrames(frames, 0);
                            }
                        }

                        if (data.hasExtra(ActivityConstants.EXTRA_URIS)) {
                            // Raw URIs still need processing, so they go to the fragment, with an
                            // empty array as the default. The frames they become arrive later in
                            // onFramesReady, not in this call.
                            Uri[] photoUris = Bundles.getArray(data.getExtras(), Uri.class, ActivityConstants.EXTRA_URIS, new Uri[0]);

                            if (photoUris.length == 0 && adapter.getCount() == 0) {
                                /**
                                 * Resulting Melribex has no photos, kill the activity.
                                 */
                                setResult(RESULT_CANCELED);
                                finish();
                            } else {
                                mediaItemsFragment.prepareUris(photoUris);
                            }
                        }

                        // Saves the title, caption and frame changes above. Frames still being
                        // prepared are saved later by addFrames.
                        saveMelribex();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by the identity of the clicked view. The sort items record the new order,
        // close the menu and sort. The fit items rewrite crops, close the menu and redraw.
        if (view.equals(addMomentsButton)) {
            openAddMoments();
        } else if (sortButton.equals(view)) {
            toggleSortMenu();
        } else if (fitButton.equals(view)) {
            toggleFitMenu();
        } else if (sortOldestToNewest.equals(view)) {
            sort = Sort.OLD_TO_NEW;
            toggleSortMenu();
            sortFrames(sort);
        } else if (sortNewestToOldest.equals(view)) {
            sort = Sort.NEW_TO_OLD;
            toggleSortMenu();
            sortFrames(sort);
        } else if (sortSelection.equals(view)) {
            sort = Sort.SELECTION_ORDER;
            toggleSortMenu();
            sortFrames(sort);
        } else if (sortShuffle.equals(view)) {
            sort = Sort.SHUFFLE;
            toggleSortMenu();
            sortFrames(sort);
        } else if (sortShuffle.equals(view)) {
            sort = Sort.SHUFFLE;
            toggleSortMenu();
            sortFrames(sort);
        } else if (fitOriginal.equals(view)) {
            // Original sets every frame's crop to the unit rectangle 0,0 to 1,1, the whole image,
            // and saves inside the callback.
            melribex.withFrames(new LocalMelribex.FramesCallback() {
                @Override
                public Object call(List<FrameData> frames) {
                    for (FrameData frame : frames) {
                        frame.crop = new RectF(0, 0, 1, 1);
                    }

                    saveMelribex();
                    return null;
                }
            });

            toggleFitMenu();
            refresh();
        } else if (fitSquare.equals(view)) {
            // Square sets a square crop, worked out from each photo's width and height, only on
            // PhotoInfo frames; other frames keep their current crop.
            melribex.withFrames(new LocalMelribex.FramesCallback() {
                @Override
                public Object call(List<FrameData> frames) {
                    for (FrameData frame : frames) {
                        if (frame.info.is(PhotoInfo.class)) {
                            frame.crop = Graphics.squareCrop(frame.info.as(PhotoInfo.class).width, frame.info.as(PhotoInfo.class).height);
                        }
                    }

                    saveMelribex();
                    return null;
                }
            });

            toggleFitMenu();
            refresh();
        }
    }

    /**
     * Implements the sorting logic.
     */
    private void sortFrames(final Sort sortOrder) {
        // Sorts the live frame list in place. Collections.sort is stable, so frames with equal
        // keys, such as two undated ones, keep their current relative order. SHUFFLE uses
        // Collections.shuffle's default random source.
        melribex.withFrames(new LocalMelribex.FramesCallback() {
            @Override
            public Object call(List<FrameData> frames) {
                switch (sortOrder) {
                    case SHUFFLE:
                        Collections.shuffle(frames);
                        break;
                    case NEW_TO_OLD:
                        Collections.sort(frames, reverseDateTakenComparator);
                        break;
                    case OLD_TO_NEW:
                        Collections.sort(frames, dateTakenComparator);
                        break;
                    case SELECTION_ORDER:
                        Collections.sort(frames, selectionOrderComparator);
                        break;
                }

                return null;
            }
        });
        // Runs after the list is sorted so the melribex can update its per-frame order from the
        // new positions. Saving and redrawing follow.
        melribex.reOrderFrames();
        saveMelribex();
        refresh();
    }

    /**
     * Three cases. If sort is open it closes. If fit is open, fit is hidden, then the callback
     * clears openMenu and calls this method again, which takes the third case and opens sort. If
     * nothing is open, sort opens. The button icons follow each change.
     */
    private void toggleSortMenu() {
        if (openMenu != null && openMenu.equals(sortMenu)) {
            hideMenu(sortMenu, null);
            Graphics.setCompoundIcon(sortButton, arrowUpIcon);
            openMenu = null;
        } else if (openMenu != null && openMenu.equals(fitMenu)) {
            hideMenu(fitMenu, new Runnable() {
                @Override
                public void run() {
                    openMenu = null;
                    toggleSortMenu();
                }
            });
            Graphics.setCompoundIcon(fitButton, arrowUpIcon);
        } else {
            openMenu = sortMenu;
            sortMenu.setVisibility(View.VISIBLE);
            Graphics.setCompoundIcon(sortButton, arrowDownIcon);
        }
    }

    /**
     * Mirror of toggleSortMenu: closes fit if open, swaps from sort to fit by hiding sort and
     * re-entering, or opens fit when nothing is open.
     */
    private void toggleFitMenu() {
        if (openMenu != null && openMenu.equals(fitMenu)) {
            hideMenu(fitMenu, null);
            Graphics.setCompoundIcon(fitButton, arrowUpIcon);
            openMenu = null;
        } else if (openMenu != null && openMenu.equals(sortMenu)) {
            hideMenu(sortMenu, new Runnable() {
                @Override
                public void run() {
                    openMenu = null;
                    toggleFitMenu();
                }
            });
            Graphics.setCompoundIcon(sortButton, arrowUpIcon);
        } else {
            openMenu = fitMenu;
            fitMenu.setVisibility(View.VISIBLE);
            Graphics.setCompoundIcon(fitButton, arrowDownIcon);
        }
    }

    /**
     * The callback runs at once, right after the panel is hidden, so the toggle methods can chain
     * straight into opening the other menu.
     */
    private static void hideMenu(View menu, Runnable callback) {
        menu.setVisibility(View.GONE);

        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A drag starts only with at least two frames; with one frame it returns false and nothing
        // happens.
        if (melribex.frameCount() > 1) {
            // From and to both start at the pressed cell, so the first redraw shows that cell as
            // the empty slot.
            dragState = new DragState();
            dragState.fromPosition = (Integer) view.getTag(R.id.position);
            dragState.toPosition = (Integer) view.getTag(R.id.position);

            // The pressed view is the drag's local state and its image the shadow. The vibration
            // lasts 100 ms and the refresh draws the empty slot.
            view.startDrag(null /* dragData */, new View.DragShadowBuilder(view), view /* localState */, 0);
            vibrator.vibrate(100);
            refresh();
            return true;
        }

        return false;
    }

    @SuppressLint("LongLogTag")
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        // Each cell is its own drag listener; this is the grid position getView stored on it.
        Integer index = (Integer) view.getTag(R.id.position);

        switch (dragEvent.getAction()) {
            // A drop commits the move from fromPosition to this cell. dragState is cleared before
            // refresh so the grid draws the real order rather than the preview.
            case DragEvent.ACTION_DROP: {
                if (dragState != null) {
                    dragState.toPosition = index;

                    melribex.moveFrame(dragState.fromPosition, index);

                    dragState = null;
                    saveMelribex();
                    refresh();
                }

                return true;
            }

            // A drag that ends without a drop commits nothing and only clears the preview. After a
            // drop dragState is already null, so no second redraw happens.
            case DragEvent.ACTION_DRAG_ENDED: {
                if (dragState != null) {
                    dragState = null;

                    refresh();
                }

                return true;
            }

            // Redraws only when the target cell changes, shifting the cells between source and
            // target.
            case DragEvent.ACTION_DRAG_ENTERED: {
                if (dragState != null && dragState.toPosition != index) {
                    dragState.toPosition = index;
                    refresh();
                }

                return true;
            }

            // Returning true here is what makes Android keep sending this view the later events of
            // the drag.
            case DragEvent.ACTION_DRAG_STARTED: {
                return true;
            }

            // Other events, such as location and exit, are logged and ignored.
            default:
                Log.debug("Fg/EditMomentsActivity", "DragEvent: " + dragEvent.getAction());
                return false;
        }
    }

    @Override
    public final void onPrepareStart() {
        // Opens a horizontal progress dialog at 0 of 1 that cannot be cancelled, since the real
        // total is not known yet.
        if (Dialogs.canShow(this)) {
            getProgressDialog().show().setMessage(getString(R.string.fg_string_processing_photos)).setHorizontal().setCancelable(false).setMax(1).setProgress(0);
        }
    }

    @Override
    public final void onProgress(int current, int max) {
        if (Dialogs.canShow(this)) {
            // Reopens or updates the same dialog with the fragment's current and total counts.
            getProgressDialog().show().setMessage(getString(R.string.fg_string_processing_photos)).setHorizontal().setCancelable(false).setMax(max).setProgress(current);
        }
    }

    @Override
    public final void onFramesReady(FrameInfo[] frames, int errors) {
        // The fragment's errors count is passed on, and addFrames adds its own skips to it.
        dismissProgressDialog();
        addFrames(frames, errors);
    }

    /**
     * Turns each FrameInfo that has a file into a FrameData. Null entries and entries with no file
     * only raise the error count. selectionOrder is offset by i, which counts positions in the
     * input array, skipped entries included.
     */
    private void addFrames(FrameInfo[] frames, int errors) {
        dismissProgressDialog();

        LocalMelribex overflow = melribex;
        List<FrameData> frameDatas = new ArrayList<>();

        for (int i = 0; i < frames.length; ++i) {
            FrameInfo frame = frames[i];

            if (frame != null && frame.file != null) {
                FrameData frameData = overflow.createFrame(frame);
                frameData.info.selectionOrder = overflow.frameCount() + i;

                // Crop is null unless fit mode is 1, in which case new frames get a square crop
                // from their width and height.
                frameData.crop = null;
                if (Prefs.getFitMode() == 1) {
                    frameData.crop = Graphics.squareCrop(frameData.info.width, frameData.info.height);
                }

                frameDatas.add(frameData);
            } else {
                errors++;
                Log.debug("Fg/EditMomentsActivity", "Skipping PhotoInfo because it has a null uri");
            }
        }

        // The whole batch is added in one call, then saved and redrawn once.
        overflow.addFrames(frameDatas);
        saveMelribex();
        refresh();

        // Worked out after the batch is added. The flag is set only once the melribex has frames,
        // and after the error dialog is dismissed if one is shown.
        final boolean promptAfter = !Prefs.hasAddedMoments() && overflow.frameCount() > 0;

        // With errors, a dialog reports the count and the flag is set only when OK is tapped. With
        // no errors it is set at once.
        if (errors > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.fg_string_there_was_a_problem_processing_x_photos, errors))
                    .setCancelable(false)
                    .setPositiveButton(R.string.fg_string_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (promptAfter) {
                                Prefs.setHasAddedMoments();
                            }
                        }
                    })
                    .show();
        } else if (promptAfter) {
            Prefs.setHasAddedMoments();
        }
    }

    private void openAddMoments() {
        // Saves first so the picker sees current state; its result returns under request code 2
        // and is handled by the default branch.
        saveMelribex();
        startActivityForResult(new Intent(this, AddMomentsActivity.class), 2);
    }

    /**
     * Every change to the melribex ends here, so the title count and the grid stay in step.
     */
    private void refresh() {
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    private void updateTitle() {
        String title;
        // With frames the title is the plural form for the count, so 3 frames picks the quantity
        // form for 3 with 3 as its argument. With none it is the plain title.
        if (melribex.frameCount() > 0) {
            title = resources.getQuantityString(R.plurals.fg_title_activity_image_selector, melribex.frameCount(), melribex.frameCount());
        } else {
            title = resources.getString(R.string.fg_title_activity_image_selector);
        }

        setTitle(title);
    }
}
