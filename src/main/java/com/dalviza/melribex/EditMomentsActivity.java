/*
 * Lets the user view the frames of a melribex in a grid, reorder them by sorting or dragging,
 * switch the crop mode and add new media. onCreate loads the melribex from saved state or from the
 * intent, wires the grid and the two bottom-sheet menus, and may at once launch AddMomentsActivity
 * or an activity named in the intent. Results from those screens come back through
 * onActivityResult, which either reloads the melribex or merges titles, captions, frame infos and
 * media URIs into it. URIs go to PrepareMediaItemsFragment, which reports progress through the
 * MediaProgressListener methods and ends in onFramesReady, which feeds addFrames. Sorting,
 * dragging and adding frames save the melribex and then call refreshGrid, so the stored state, the
 * title count and the grid stay in step.
 */
package com.dalviza.melribex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.DragEvent;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.dalviza.melribex.activity.addmoments.AddMomentsActivity;
import com.dalviza.melribex.analytics.AnalyticsEvents;
import com.dalviza.melribex.dialog.DialogUtils;
import com.dalviza.melribex.dialog.InstructionsDialog;
import com.dalviza.melribex.fragment.MediaProgressListener;
import com.dalviza.melribex.fragment.PrepareMediaItemsFragment;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.FrameInfo;
import com.dalviza.melribex.model.LocalMelribex;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.util.Analytics;
import com.dalviza.melribex.util.DrawableUtils;
import com.dalviza.melribex.util.IntentKeys;
import com.dalviza.melribex.util.ParcelableArrays;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.view.BottomSheetListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Screen for arranging a melribex's frames: sorting, fit mode, drag-to-reorder and adding
 * moments. It also receives media-preparation progress as a MediaProgressListener. The melribex
 * is saved before every screen it launches and on pause, so child activities and a later reload
 * see the current frames.
 */
public class EditMomentsActivity extends BaseActivity
                                 implements View.OnClickListener,
                                            View.OnDragListener,
                                            View.OnLongClickListener,
                                            MediaProgressListener
{
    static final Comparator<FrameData> selectionComparator = new SelectionOrderComparator();
    static final Comparator<FrameData> dateComparator = new DateComparator();
    /**
     * The newest-first order is dateComparator with its order inverted, so it needs no comparator
     * class of its own.
     */
    static final Comparator<FrameData> reverseDateComparator =
                Collections.reverseOrder( dateComparator );

    GridView mediaGrid;
    View sortMenu;
    View fitMenu;

    private Button sortButton;
    private Button fitButton;
    private Button addMomentsButton;
    private BottomSheetListItem sortOldestToNewestItem;
    private BottomSheetListItem sortNewestToOldestItem;
    private BottomSheetListItem sortSelectionItem;
    private BottomSheetListItem sortShuffleItem;
    private BottomSheetListItem fitOriginalItem;
    private BottomSheetListItem fitSquareItem;
    /**
     * Holds sortMenu, fitMenu or null. The two toggle methods read it to decide whether to open,
     * close or swap menus, and it is set back to null when a menu is closed by its own button.
     */
    View openMenu;
    View.OnClickListener itemClickListener;
    Resources resources;
    private Drawable arrowUpIcon;
    private Drawable arrowDownIcon;
    private Drawable plusIcon;
    InstructionsDialog instructionsDialog;
    private Vibrator vibrator;
    /**
     * Non-null only from a long click that starts a drag until the drop or drag-end that clears
     * it. onDrag ignores drop and enter events while it is null.
     */
    DragState dragState;
    View.OnClickListener menuClickListener;
    private BaseAdapter adapter;

    /**
     * Written under "sort" in onSaveInstanceState and read back in onCreate. onDoneSelected also
     * sends it to analytics.
     */
    private SortOrder sortOrder = SortOrder.SELECTION_ORDER;
    private PrepareMediaItemsFragment mediaItemsFragment;

    /**
     * Built when the activity object is constructed, before onCreate runs. It is attached to the
     * grid only when a melribex exists.
     */
    View.OnTouchListener  gridTouchListener = new GridTouchListener(this);
    /**
     * Analytics counters that onDoneSelected reports and then resets.
     */
    Set<String> uniqueVideoIds;
    int viewCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_moments);
        configureActionBar( ActionBarSubtitle.SECONDARY, ActionBarTitle.PRIMARY );

        viewCount = 0;
        uniqueVideoIds = new HashSet<String>();
        resources = getResources();
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // Attaches the fragment that turns media URIs into FrameInfos. It reports back through
        // showProcessingStarted, updateProgress and onFramesReady.
        mediaItemsFragment = PrepareMediaItemsFragment.attach(this);

        mediaGrid = (GridView) findViewById(R.id.gridMedia);

        sortMenu = findViewById( R.id.sortMenu );
        fitMenu = findViewById( R.id.fitMenu );

        sortButton = (Button) findViewById(R.id.btnSort);
        fitButton = (Button) findViewById(R.id.btnFit);
        addMomentsButton = (Button) findViewById(R.id.btnAddMoments);

        sortOldestToNewestItem = (BottomSheetListItem)findViewById(R.id.btnSortOldestToNewest);
        sortNewestToOldestItem = (BottomSheetListItem)findViewById(R.id.btnSortNewestToOldest);
        sortSelectionItem = (BottomSheetListItem)findViewById(R.id.btnSortSelection);
        sortShuffleItem = (BottomSheetListItem)findViewById(R.id.btnSortShuffle);
        fitOriginalItem = (BottomSheetListItem)findViewById(R.id.btnFitOriginal);
        fitSquareItem = (BottomSheetListItem)findViewById(R.id.btnFitSquare);

        // No menu is open at start
        openMenu = null;

        // All three icons are scaled to the same 18dp square, converted to pixels.
        int iconBounds = DrawableUtils.dpToPx( 18 );
        arrowUpIcon = DrawableUtils.resize( resources.getDrawable( R.drawable.fg_ic_arrow_up ), iconBounds, iconBounds );
        arrowDownIcon = DrawableUtils.resize( resources.getDrawable( R.drawable.fg_ic_arrow_down ), iconBounds, iconBounds );
        plusIcon = DrawableUtils.resize( resources.getDrawable( R.drawable.fg_ic_red_plus ), iconBounds, iconBounds );

        // An up arrow marks a closed menu and a down arrow an open one. The toggle methods swap
        // them.
        DrawableUtils.setButtonIcon( sortButton, arrowUpIcon );
        DrawableUtils.setButtonIcon( fitButton, arrowUpIcon );
        DrawableUtils.setButtonIcon( addMomentsButton, plusIcon );

        // On recreation, the melribex and the sort order come from the bundle that
        // onSaveInstanceState wrote. On a fresh start, the melribex comes from the intent and
        // sorting begins in selection order.
        if( savedInstanceState != null )
        {
            restoreMelribexState( savedInstanceState );
            sortOrder = (SortOrder)savedInstanceState.getSerializable("sort");
        }
        else
        {
            loadMelribexFromIntent();
            sortOrder = SortOrder.SELECTION_ORDER;
        }

        // True only when the bundle was written by onSaveInstanceState, which always sets this
        // flag. It keeps the launch actions below from running again after the activity is
        // recreated.
        boolean recreated = (savedInstanceState != null && savedInstanceState.getBoolean("recreated"));

        // Without a melribex the adapter and click listeners are never set up. The dialog cannot
        // be cancelled, so the only way out is OK, which hands off to ActivityFinishListener.
        if( !hasMelribex() )
        {
            // Records the intent's data URI and action, or "unknown" when there is no intent, so
            // the failing entry path can be traced.
            Analytics.track("Melribex Is Null",
                          ("uri"), (getIntent() != null ? getIntent().getData() : "unknown"),
                          ("action"), (getIntent() != null ? getIntent().getAction() : "unknown"));

            if( DialogUtils.canShowDialog( this ))
            {
                new AlertDialog.Builder( this )
                            .setCancelable( false )
                            .setMessage( R.string.fg_string_an_unexpected_error )
                            .setPositiveButton( R.string.fg_string_ok,
                                                new ActivityFinishListener( this ))
                            .show();
            }
        }
        else
        {
            // The adapter is created only in this branch. refreshGrid, onResume and
            // onActivityResult use it, so they assume a melribex was present at creation.
            adapter = new MomentsAdapter(this);

            mediaGrid.setAdapter(adapter);
            mediaGrid.setLongClickable(true);

            // Handle sort / fit button clicks
            sortButton.setOnClickListener(this);
            fitButton.setOnClickListener(this);

            // Handle the "add moments" button click.
            addMomentsButton.setOnClickListener(this);

            // Handle the DropDown list item clicks
            sortOldestToNewestItem.setOnClickListener(this);
            sortNewestToOldestItem.setOnClickListener(this);
            sortSelectionItem.setOnClickListener(this);
            sortShuffleItem.setOnClickListener(this);
            fitOriginalItem.setOnClickListener(this);
            fitSquareItem.setOnClickListener(this);

            mediaGrid.setOnTouchListener(gridTouchListener);

            itemClickListener = new ItemClickListener(this);
            menuClickListener = new MenuClickListener(this);

            updateTitle();

            // ACTION_ADD_MOMENTS goes straight to AddMomentsActivity. ACTION_OPEN_ACTIVITY starts
            // the class stored in EXTRA_ACTIVITY_CLASS and passes it every original extra. Neither
            // runs on recreation.
            if( getIntent() != null &&
                IntentKeys.ACTION_ADD_MOMENTS.equals( getIntent().getAction() ) && !recreated )
            {
                openAddMoments();
            }
            else if( getIntent() != null &&
                     IntentKeys.ACTION_OPEN_ACTIVITY.equals( getIntent().getAction()) && !recreated )
            {
                Bundle extras = getIntent().getExtras();

                // The melribex is saved first so the launched activity reads current state.
                // Request code 3 is handled by the default branch of onActivityResult.
                saveMelribex();
                // Precondition: the extras must carry EXTRA_ACTIVITY_CLASS as a Class object,
                // because it is cast and used as the target component.
                startActivityForResult( new Intent(this, (Class<?>) extras.getSerializable(IntentKeys.EXTRA_ACTIVITY_CLASS))
                                            .putExtras(extras),
                                        3 );
            }
        }
    }

    @Override
    protected void onResume()
    {
        if( hasMelribex() )
        {
            // The first reloadManagedMelribex call only checks for null. withFrames is then called
            // on the result of a second call.
            if( reloadManagedMelribex() == null )
            {
                // Report the missing melribex instead of crashing.
                MelribexApplication.logException( new IllegalStateException("onResume:reloadManagedMelribex is null") );
            }
            else
            {
                // withFrames returns the callback's result, here a count of problem frames that is
                // unboxed without a null check. When the count is positive, for example 2, the
                // melribex is saved and the message is formatted with 2.
                Integer problemCount = reloadManagedMelribex().withFrames( new ProblemCountCallback( this ));

                if( problemCount > 0 )
                {
                    saveMelribex();
                    if( DialogUtils.canShowDialog( this ))
                    {
                        DialogUtils.showDialog( this,
                                             null,
                                                         getString( R.string.fg_string_there_was_a_problem_processing_x_photos,
                                                                    problemCount ),
                                             null );
                    }
                }

                // Redraws the grid so frames changed by another screen are shown when this screen
                // comes back.
                adapter.notifyDataSetChanged();
            }
        }

        super.onResume();
    }

    @Override
    protected void onPause()
    {
        saveMelribex();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Writes the three things onCreate reads back on recreation: the melribex, the "recreated"
        // flag and the sort order.
        saveMelribexState( outState );
        outState.putBoolean("recreated", true);
        outState.putSerializable("sort", sortOrder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // The next item is shown whenever the menu is prepared. Returning true lets the menu be
        // displayed.
        setMenuItemVisible( R.id.menu_item_next, true);
        return true;
    }

    @Override
    protected final boolean onDoneSelected() {
        // An empty melribex cannot be previewed. The counters below are cleared in both branches.
        if( actualMelribex().frameCount() <= 0 )
        {
            DialogUtils.showMessageDialog(this, R.string.fg_string_please_add_at_least_one_photo, null);
        }
        else
        {
            // The formatting value maps auto_crop_mode 0 to Original and any other value,
            // including the default 1, to Square.
            Analytics.track( "Editing Completed",
                          "Photos Added", Analytics.countPhotos(actualMelribex()),
                          "Editing Videos Added", Analytics.countVideos(actualMelribex()),
                          "Editing Total Original Video Length", Analytics.totalVideoLength(actualMelribex()),
                          "Sorting Used", sortOrder.name(),
                          "Formatting Used", (Prefs.getInt("auto_crop_mode", 1) == 0 ? "Original" : "Square"),
                          "Video Editor View Count", viewCount,
                          "Unique Videos Edited", uniqueVideoIds.size());

            AnalyticsEvents.Sorting_Used.track(sortOrder.name());

            saveMelribex();
            // Request 1234 comes back to onActivityResult, which forwards the preview's data URI
            // to this activity's caller and finishes.
            startActivityForResult(
                        new Intent(EditMomentsActivity.this, PreviewActivity.class)
                            .setData(actualMelribex().getDataUri()),
                        1234);

            // Closes any instructions dialog that addFrames opened and any progress dialog left
            // from media preparation before the preview takes over.
            InstructionsDialog.dismissInstructions(EditMomentsActivity.this, instructionsDialog);

            dismissProgress();
        }

        uniqueVideoIds.clear();
        viewCount = 0;

        // No need to continue processing the menu item
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // When a child activity is cancelled, the melribex is reloaded. If it is gone or has no
        // frames, this screen closes too, since there is nothing to edit. A cancel that survives
        // this check skips the switch below, because the switch runs only for RESULT_OK.
        if( resultCode == RESULT_CANCELED )
        {
            reloadManagedMelribex();
            if( !hasMelribex() || actualMelribex().frameCount() == 0 )
            {
                finish();
                return;
            }
        }

        if( resultCode == RESULT_OK )
        {
            // Requests 1 and 4 only reload and redraw, and 1234 is the preview. Request 2
            // (AddMomentsActivity), request 3 (the intent-named activity) and any other code fall
            // into default, which merges the returned extras.
            switch( requestCode )
            {
                case 1:
                    reloadManagedMelribex();
                    refreshGrid();
                    break;

                case 4:
                    reloadManagedMelribex();
                    refreshGrid();
                    break;

                case 1234:
                    // Precondition: data is non-null here, because its URI is read to build this
                    // activity's own result.
                    setResult(RESULT_OK, new Intent().setData(data.getData()));
                    finish();
                    break;

                default:
                    if( data != null )
                    {
                        LocalMelribex melribex = actualMelribex();

                        if( data.hasExtra( IntentKeys.EXTRA_TITLE ))
                        {
                            // A title object is created on demand, so a melribex without a title
                            // can still receive one.
                            if( !melribex.hasTitle() )
                            {
                               melribex.title = TextInfo.getTitle();
                            }

                            melribex.title.text = data.getStringExtra(IntentKeys.EXTRA_TITLE);
                        }

                        if( data.hasExtra( IntentKeys.EXTRA_CAPTION ))
                        {
                            // Unlike title, caption is not created on demand, so it must already
                            // exist on the melribex.
                            melribex.caption.setText(data.getStringExtra(IntentKeys.EXTRA_CAPTION));
                        }

                        if( data.hasExtra( IntentKeys.EXTRA_FRAME_INFOS ))
                        {
                            // Frame infos arrive as Bundles and are converted by
                            // FrameInfo.toFrameInfos. They are added directly with a starting
                            // error count of zero, without going through media preparation.
                            Bundle[] frameBundles =
                                   ParcelableArrays.convert(Bundle.class,
                                                                data.getParcelableArrayExtra(IntentKeys.EXTRA_FRAME_INFOS));

                            // An empty array while the grid is also empty cancels and finishes
                            // this screen. With existing frames, addFrames runs and adds nothing.
                            if( frameBundles.length == 0 && adapter.getCount() == 0 )
                            {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                            else
                            {
                                addFrames(FrameInfo.toFrameInfos(frameBundles), 0);
                            }
                        }

                        if( data.hasExtra( IntentKeys.EXTRA_MEDIA_URIS ))
                        {
                            Uri[] uris = ParcelableArrays.convert(Uri.class,
                                                                                        data.getParcelableArrayExtra(IntentKeys.EXTRA_MEDIA_URIS));
                            if( uris.length == 0 && adapter.getCount() == 0 )
                            {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                            else
                            {
                                // Media URIs still need processing, so the frames are added later,
                                // when the fragment calls onFramesReady.
                                mediaItemsFragment.prepareMedia(uris);
                            }
                        }

                        saveMelribex();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        if( view.equals( addMomentsButton ))
        {
            openAddMoments();
        }
        else if( sortButton.equals(view) )
        {
            toggleSortMenu();
        }
        else if( fitButton.equals(view) )
        {
            toggleFitMenu();
        }
        else if ( sortOldestToNewestItem.equals( view ))
        {
            // Each sort item records its order, closes the sort menu and re-sorts. The recorded
            // order is what gets saved in instance state and reported by onDoneSelected.
            sortOrder = SortOrder.OLD_TO_NEW;
            toggleSortMenu();
            sortFrames( sortOrder );
        }
        else if( sortNewestToOldestItem.equals(view))
        {
            sortOrder = SortOrder.NEW_TO_OLD;
            toggleSortMenu();
            sortFrames( sortOrder );
        }
        else if( sortSelectionItem.equals(view))
        {
            sortOrder = SortOrder.SELECTION_ORDER;
            toggleSortMenu();
            sortFrames( sortOrder );
        }
        else if( sortShuffleItem.equals(view))
        {
            sortOrder = SortOrder.SHUFFLE;
            toggleSortMenu();
            sortFrames( sortOrder );
        }
        else if( sortShuffleItem.equals(view))
        {
            sortOrder = SortOrder.SHUFFLE;
            toggleSortMenu();
            sortFrames( sortOrder );
        }
        else if( fitOriginalItem.equals(view))
        {
            // The fit items change the frames through their callback, close the fit menu and
            // redraw. They do not call saveMelribex, so the change is stored at the next save, for
            // example in onPause.
            actualMelribex().withFrames( new FitOriginalCallback( this ));

            toggleFitMenu();
            refreshGrid();
        }
        else if( fitSquareItem.equals(view))
        {
            actualMelribex().withFrames( new FitSquareCallback( this ));

            toggleFitMenu();
            refreshGrid();
        }
    }

    private void sortFrames( SortOrder order )
    {
        // The callback applies the chosen order and reOrderFrames runs after it. Saving comes last
        // so the stored melribex holds the final order.
        actualMelribex().withFrames( new SortFramesCallback( this, order ));
        actualMelribex().reOrderFrames();
        saveMelribex();
        refreshGrid();
    }

    /**
     * There are three cases. If the sort menu is open, it closes and openMenu is cleared. If the
     * fit menu is open, it is hidden, its arrow is reset and OpenSortMenuAction runs, with
     * openMenu left as fitMenu here. Otherwise the sort menu opens.
     */
    final void toggleSortMenu()
    {
        if( openMenu != null && openMenu.equals(sortMenu))
        {
            hideMenu( sortMenu, null );

            DrawableUtils.setButtonIcon( sortButton, arrowUpIcon );
            openMenu = null;
        }
        else if( openMenu != null && openMenu.equals(fitMenu))
        {
            hideMenu( fitMenu, new OpenSortMenuAction( this ));
            DrawableUtils.setButtonIcon( fitButton, arrowUpIcon );
        }
        else
        {
            openMenu = sortMenu;
            sortMenu.setVisibility( View.VISIBLE );
            DrawableUtils.setButtonIcon( sortButton, arrowDownIcon );
        }
    }

    /**
     * Mirror of toggleSortMenu with the two menus and their follow-up actions swapped.
     */
    final void toggleFitMenu()
    {
        if( openMenu != null && openMenu.equals( fitMenu ))
        {
            hideMenu( fitMenu, null );
            DrawableUtils.setButtonIcon( fitButton, arrowUpIcon );
            openMenu = null;
        }
        else if( openMenu != null && openMenu.equals( sortMenu ))
        {
            hideMenu( sortMenu, new OpenFitMenuAction( this ));
            DrawableUtils.setButtonIcon( sortButton, arrowUpIcon );
        }
        else
        {
            openMenu = fitMenu;
            fitMenu.setVisibility( View.VISIBLE );
            DrawableUtils.setButtonIcon( fitButton, arrowDownIcon );
        }
    }

    /**
     * Hides the menu at once and then runs onHide right away. A null onHide means there is no
     * follow-up.
     */
    private static void hideMenu( View menu, Runnable onHide )
    {
        menu.setVisibility( View.GONE );
        if( onHide != null )
        {
            onHide.run();
        }
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Dragging needs at least two frames. With one or none, the long click is not consumed.
        // Both positions start at the pressed cell's R.id.position tag, which must hold an
        // Integer.
        if( actualMelribex().frameCount() > 1 )
        {
            dragState= new DragState();
            dragState.fromPosition = Integer.class.cast( v.getTag(R.id.position ));
            dragState.toPosition = Integer.class.cast( v.getTag(R.id.position ));

            // dragState carries the positions, so the drag sends no ClipData, only the view as
            // local state. The grid is redrawn once the drag starts.
            v.startDrag(null, new View.DragShadowBuilder(v), v, 0);
            vibrator.vibrate(100L);

            refreshGrid();
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event)
    {
        // Each cell carries its grid position as an Integer tag. The enter case unboxes it, so the
        // tag must be set.
        Integer thisPosition = Integer.class.cast(v.getTag(R.id.position));

        boolean handled;

        switch( event.getAction() )
        {
            // Returning true for DRAG_STARTED is what lets a view receive the later events of the
            // same drag.
            case DragEvent.ACTION_DRAG_STARTED:
                handled = true;
                break;

            // A drop moves the frame from where it was picked up straight to this cell, so
            // dragging frame 0 onto cell 3 calls moveFrame(0, 3). dragState is cleared here, so
            // the DRAG_ENDED that follows changes nothing.
            case DragEvent.ACTION_DROP:
                if( dragState != null )
                {
                    dragState.toPosition = thisPosition;
                    actualMelribex().moveFrame( dragState.fromPosition, thisPosition );
                    dragState = null;

                    saveMelribex();
                    refreshGrid();
                }
                handled = true;
                break;

            // toPosition follows the hovered cell. The grid is redrawn only when that cell
            // changes, not on every enter of the same cell.
            case DragEvent.ACTION_DRAG_ENTERED:
                if( dragState != null &&
                    dragState.toPosition != thisPosition.intValue() )
                {
                    dragState.toPosition = thisPosition;
                    refreshGrid();
                }

                handled = true;
                break;

            // Reached when a drag ends without a drop on a cell. Clearing dragState ends the drag
            // and redraws the grid.
            case DragEvent.ACTION_DRAG_ENDED:
                if( dragState != null )
                {
                    dragState = null;
                    refreshGrid();
                }

                handled = true;
                break;

            default:
                new StringBuilder("DragEvent: ")
                        .append(event.getAction());
                handled = false;
                break;
        }

        return handled;
    }

    private void openAddMoments()
    {
        saveMelribex();
        // Request code 2 has no case of its own, so the result goes through the default branch
        // that merges media URIs or frame infos.
        startActivityForResult(
                new Intent(EditMomentsActivity.this, AddMomentsActivity.class),
                2);
    }

    @Override
    public final void showProcessingStarted() {
        if (DialogUtils.canShowDialog(this)) {
            // Shows a determinate bar at 0 of 1 until updateProgress supplies the real number of
            // steps.
            getDialogHelper().showProgress()
                    .setMessage(getString(R.string.fg_string_processing_photos))
                    .setCancelable(false)
                    .setIndeterminate(false).setMax(1).setProgress(0);
        }
    }

    @Override
    public final void updateProgress(int currentStep, int numberOfSteps) {
        if (DialogUtils.canShowDialog(this)) {
            // Resets the same progress dialog on each call. For example, step 3 of 10 sets max 10
            // and progress 3.
            getDialogHelper().showProgress()
                    .setMessage(getString(R.string.fg_string_processing_photos))
                    .setCancelable(false)
                    .setIndeterminate(false).setMax(numberOfSteps).setProgress(currentStep);
        }
    }

    @Override
    public final void onFramesReady(FrameInfo[] frameInfos, int errors) {
        // errors counts the items the fragment could not prepare. addFrames adds to it each info
        // it rejects.
        dismissProgress();

        addFrames(frameInfos, errors);
    }

    private void addFrames(FrameInfo[] frameInfos, int errors) {
        dismissProgress();

        LocalMelribex melribex = actualMelribex();
        List<FrameData> framesToAdd = new ArrayList<FrameData>();

        for( int i = 0; i < frameInfos.length; i++ )
        {
            FrameInfo frameInfo = frameInfos[i];
            // An info that is null or has no file is counted as an error instead of becoming a
            // frame.
            if (frameInfo != null && frameInfo.file != null) {
                FrameData frame = melribex.createFrame( frameInfo );
                // selectionOrder continues after the existing frames, using the array index. With
                // 5 frames already, infos at indexes 0, 1 and 2 get 5, 6 and 7. frameCount stays 5
                // through the loop because the frames are added only after it.
                frame.info.selectionOrder = melribex.frameCount() + i;
                frame.crop = null;

                // With auto_crop_mode 1, the default, a photo gets a square crop built from its
                // width and height. Non-photo frames, and any frame in mode 0, keep a null crop.
                if( frame.info.is(PhotoInfo.class) &&
                    Prefs.getInt( "auto_crop_mode", 1) == 1 )
                {
                    frame.crop =
                            DrawableUtils.squareCrop(frame.info.as(PhotoInfo.class).width.intValue(),
                                            frame.info.as(PhotoInfo.class).height.intValue());
                }

                framesToAdd.add( frame );
            } else {
                errors++;
            }
        }

        // Frames are added in one batch, then saved and redrawn before any dialog appears.
        melribex.addFrames( framesToAdd );
        saveMelribex();

        refreshGrid();

        // Computed after the frames are added, so instructions appear only once frames exist and
        // only if they were never seen before.
        final boolean showInstructions = !Prefs.getBoolean("fg_seen_instructions", false) &&
                melribex.frameCount() > 0;

        // With errors, the error dialog comes first and ShowInstructionsListener receives the flag
        // to act on when OK is tapped. Otherwise the instructions are marked seen and shown at
        // once.
        if( errors > 0 )
        {
            new AlertDialog.Builder( this )
                    .setMessage( getString( R.string.fg_string_there_was_a_problem_processing_x_photos,
                            errors ))
                    .setCancelable( false )
                    .setPositiveButton(R.string.fg_string_ok, new ShowInstructionsListener(this, showInstructions))
                    .show();
        }
        else if( showInstructions )
        {
            Prefs.markInstructionsSeen();
            instructionsDialog = InstructionsDialog.showInstructions(this);
        }
    }

    /**
     * Updates the title first, so the count it shows matches the redrawn grid. This needs the
     * adapter that onCreate creates only when a melribex exists.
     */
    final void refreshGrid()
    {
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    private void updateTitle() {
        // With frames, the plural string is formatted with the count, for example 3. With none,
        // the plain title is used.
        setTitle( actualMelribex().frameCount() > 0 ?
                  resources.getQuantityString(R.plurals.fg_title_activity_image_selector,
                                              actualMelribex().frameCount(),
                                              actualMelribex().frameCount()) :
                  resources.getString(R.string.fg_title_activity_image_selector));
    }
}
