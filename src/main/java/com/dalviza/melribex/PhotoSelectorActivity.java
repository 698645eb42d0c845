/*
 * Lets the user build a slideshow by adding photos from several sources, then reorder, crop,
 * duplicate or delete them in a grid before moving on to a preview. A single Slideshow instance is
 * shared by the grid adapter, the click and drag handlers and a content observer that refreshes
 * the UI and writes the slideshow to the database whenever it changes. Photo URIs returned by
 * picker activities go through ProcessPhotoInfoFragment, whose completion callback appends frames.
 * The next action hands the slideshow to ProcessFramesFragment, whose completion callback starts
 * the preview screen. The loading dialog's progress is driven by both fragments' callbacks.
 */
package com.dalviza.melribex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.dalviza.melribex.concurrent.ImageLoadTask;
import com.dalviza.melribex.concurrent.ImageManipulationManager;
import com.dalviza.melribex.db.MelribexDao;
import com.dalviza.melribex.dialog.LoadingDialog;
import com.dalviza.melribex.dialog.PhotoSourceDialog;
import com.dalviza.melribex.fragment.ProcessFramesFragment;
import com.dalviza.melribex.fragment.ProcessPhotoInfoFragment;
import com.dalviza.melribex.model.PhotoData;
import com.dalviza.melribex.model.PhotoInfo;
import com.dalviza.melribex.model.Slideshow;
import com.dalviza.melribex.util.Android;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.ViewSync;
import com.dalviza.melribex.view.PhotoGridItemUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.senab.bitmapcache.CacheableImageView;

public class PhotoSelectorActivity
    extends BaseActivity
    implements
      ProcessFramesFragment.Callbacks,
      ProcessPhotoInfoFragment.Callbacks,
      PhotoSourceDialog.PhotoSourceDialogListener,
      View.OnClickListener,
      View.OnDragListener,
      AdapterView.OnItemLongClickListener,
      AdapterView.OnItemClickListener,
      View.OnLongClickListener,
      View.OnTouchListener
{
  private static final String TAG = PhotoSelectorActivity.class
      .getSimpleName();

  /**
   * Request codes for startActivityForResult, matched in onActivityResult; the preview screen is
   * started with the literal 1234 instead of a named constant.
   */
  private static final int REQUEST_SCALE_PHOTO = 300;
  private static final int REQUEST_SELECT_IG_PHOTO = 400;
  private static final int REQUEST_IG_AUTH = 500;
  private static final int REQUEST_CAMERA_QUICK_SHOT = 600;
  private static final int REQUEST_CAMERA = 700;
  private static final int REQUEST_MULTI_GALLERY = 800;

  /* --- Class Inners --------------------------------------------------- */

  private static class DragState {
    int originalPosition;
    int dragPosition;
  }

  /* --- Member Variables ----------------------------------------------- */

  private Resources res;

  private ProcessFramesFragment processFramesFragment;
  private ProcessPhotoInfoFragment processPhotoInfoFragment;

  private Prefs prefs;
  private Vibrator vibrator;
  private MelribexDao melribexDao;
  private BroadcastReceiver imageProcessed;

  /**
   * The slideshow being edited; the adapter, the observer and every handler read it, and
   * swapMelribex replaces it.
   */
  private Slideshow melribex;

  private GridView gridview;

  private View toolBar;
  private Button btnAdd;
  private ImageButton btnCrop;
  private ImageButton btnDuplicate;
  private ImageButton btnTrash;

  private Animation slideUpAnimation;
  private Animation slideDownAnimation;

  private MenuItem nextItem;

  private DragState dragState;
  private BaseAdapter adapter;

  /**
   * Index of the highlighted frame, or -1 when none is selected and the toolbar is hidden.
   */
  private int selectedFrame = -1;

  private static final String STATE_MELRIBEX_URI = "melribexId";
  private static final String STATE_LAST_CAMERA_FILE = "lastCameraFile";

  /**
   * Registered on the slideshow so any change to it updates the title, the next item and the grid,
   * then persists it.
   */
  private ContentObserver melribexPersistenceObserver = null;

  /**
   * True while the duplicate button is held after a long click; ACTION_UP clears it, which stops
   * the repeating duplication.
   */
  private AtomicBoolean isDuplicateHeldDown = new AtomicBoolean(false);

  /**
   * Target file handed to the camera app; kept in saved state so the photo can still be found if
   * the activity is recreated before the result arrives.
   */
  private File lastCameraFile = null;

  /* --- Activity Lifecycle Methods ------------------------------------- */

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_photo_selector);
    setupActionBar(true);

    res = getResources();
    slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.fg_slide_up);
    slideDownAnimation = AnimationUtils.loadAnimation(this, R.anim.fg_slide_down);
    prefs = Prefs.getInstance(this);
    melribexDao = new MelribexDao(this);
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

    toolBar = findViewById(R.id.toolBar);
    gridview = (GridView) findViewById(R.id.gridview);
    btnAdd = (Button) findViewById(R.id.btnAdd);
    btnCrop = (ImageButton) findViewById(R.id.btnCrop);
    btnDuplicate = (ImageButton) findViewById(R.id.btnDuplicate);
    btnTrash = (ImageButton) findViewById(R.id.btnTrash);

    // The fragments carry no UI and are looked up by tag first, so instances that survive
    // recreation keep their work and only missing ones are added.
    final FragmentManager fm = getSupportFragmentManager();
    processFramesFragment = (ProcessFramesFragment)fm.findFragmentByTag("processFramesFragment");
    processPhotoInfoFragment = (ProcessPhotoInfoFragment)fm.findFragmentByTag("processPhotoInfoFragment");

    if (processFramesFragment == null) {
      processFramesFragment = new ProcessFramesFragment();
      fm.beginTransaction().add(processFramesFragment, "processFramesFragment").commit();
    }

    if (processPhotoInfoFragment == null) {
      processPhotoInfoFragment = new ProcessPhotoInfoFragment();
      fm.beginTransaction().add(processPhotoInfoFragment, "processPhotoInfoFragment").commit();
    }

    // The Handler is created on the UI thread, so onChange runs there and can touch views
    // directly.
    melribexPersistenceObserver = new ContentObserver(new Handler()) {
      @Override
      public void onChange(boolean selfChange) {
        // The one-argument form delegates to the two-argument one so both notification paths do
        // the same work.
        onChange(selfChange, null);
      }

      @Override
      public void onChange(boolean selfChange, Uri uri) {
        updateWindowTitle();

        if (nextItem != null) {
          // A slideshow needs at least two frames before the next step is offered.
          nextItem.setEnabled(melribex.frameCount() > 1);
        }

        adapter.notifyDataSetChanged();

        // The database write runs on a background pool so saving does not block the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
          @Override
          public void run() {
            melribexDao.updateMelribex(melribex);
          }
        });
      }
    };

    // Redraws the grid when image processing finishes, so thumbnails produced in the background
    // are picked up; registered only between onResume and onPause.
    imageProcessed = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        adapter.notifyDataSetChanged();
      }
    };

    // A recreated activity reloads its slideshow from the saved URI; a fresh start creates a new
    // persisted slideshow, empties the video work directory and immediately asks for a photo
    // source.
    if (savedInstanceState != null) {
      Uri melribexUri = savedInstanceState.getParcelable(STATE_MELRIBEX_URI);

      if (savedInstanceState.containsKey(STATE_LAST_CAMERA_FILE)) {
        lastCameraFile = new File(savedInstanceState.getString(STATE_LAST_CAMERA_FILE));
      }

      melribex = melribexDao.readMelribex(melribexUri);
    } else if (melribex == null) {
      melribex = new Slideshow();
      melribex.setState(1);
      // The instance returned by the DAO replaces the local one, so later calls use the persisted
      // object.
      melribex = melribexDao.createMelribex(melribex);

      File file = IO.getVideoWorkDirectory(this);
      IO.rmDir(file);
      file.mkdirs();

      PhotoSourceDialog dialog = new PhotoSourceDialog();
      dialog.show(getSupportFragmentManager(), PhotoSourceDialog.class.getName());
    }

    btnAdd.setOnClickListener(this);
    btnCrop.setOnClickListener(this);
    btnDuplicate.setOnClickListener(this);
    btnDuplicate.setOnLongClickListener(this);
    btnDuplicate.setOnTouchListener(this);
    btnTrash.setOnClickListener(this);

    gridview.setOnItemClickListener(this);
    gridview.setOnItemLongClickListener(this);

    // Registering before the adapter exists is fine because the observer only runs on a later
    // change.
    melribex.registerObserver(melribexPersistenceObserver);

    adapter = new BaseAdapter() {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // Casting a null convertView yields null, which is what triggers creating a new cell.
        CacheableImageView gridImageItem = CacheableImageView.class.cast(convertView);

        if (gridImageItem == null) {
          gridImageItem = new CacheableImageView(PhotoSelectorActivity.this);
          gridImageItem.setClickable(false);
          // Each cell is its own drag listener; onDrag identifies the cell through the position
          // tag set below.
          gridImageItem.setOnDragListener(PhotoSelectorActivity.this);
        }

        PhotoGridItemUtil.setLayoutProperties(PhotoSelectorActivity.this, gridImageItem, PhotoSelectorActivity.this.gridview);

        // The tag must be refreshed on every call because cells are recycled across positions.
        gridImageItem.setTag(position);

        // The cell under the drag stays empty to show where the frame will land.
        if (dragState != null && dragState.dragPosition == position) {
          gridImageItem.setImageDrawable(null);
          ViewSync.clearExpecting(gridImageItem);
        } else {
          if (position == selectedFrame) {
            gridImageItem.setBackgroundResource(R.drawable.fg_selected_item);
          } else {
            gridImageItem.setBackgroundResource(R.drawable.fg_unselected_item);
          }

          // While dragging, the cells between the origin and the target show their neighbours so
          // the grid previews the move. Example: dragging from 1 to 4 makes cells 1, 2 and 3 show
          // frames 2, 3 and 4, with cell 4 blank; dragging from 4 to 1 makes cells 2, 3 and 4 show
          // frames 1, 2 and 3, with cell 1 blank.
          int dataPosition = position;

          if (PhotoSelectorActivity.this.dragState != null) {
            if (position >= PhotoSelectorActivity.this.dragState.originalPosition &&
                position < PhotoSelectorActivity.this.dragState.dragPosition)
            {
              dataPosition++;
            } else if (position <= PhotoSelectorActivity.this.dragState.originalPosition &&
                       position > PhotoSelectorActivity.this.dragState.dragPosition)
            {
              dataPosition--;
            }
          }

          PhotoData frame = melribex.getFrame(dataPosition);
          // Thumbnails are loaded asynchronously from the frame's "thumbnail" cache file.
          ImageLoadTask.load(frame.cacheFile(PhotoSelectorActivity.this, "thumbnail"), gridImageItem);
        }

        return gridImageItem;
      }

      @Override
      public int getCount() {
        return melribex.frameCount();
      }

      @Override
      public Object getItem(int position) {
        return melribex.getFrame(position);
      }

      @Override
      public long getItemId(int position) {
        return position;
      }
    };

    gridview.setAdapter(adapter);

    updateWindowTitle();
  }

  @Override
  protected void onResume() {
    super.onResume();
    ImageManipulationManager.registerProcessCompleteReceiver(this, imageProcessed);
  }

  @Override
  protected void onPause() {
    super.onPause();
    ImageManipulationManager.unRegisterProcessCompleteReceiver(this, imageProcessed);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Only the slideshow's URI is saved; onCreate reads the slideshow back from the database with
    // it.
    outState.putParcelable(STATE_MELRIBEX_URI, melribex.getDataUri());

    if (lastCameraFile != null) {
      outState.putString(STATE_LAST_CAMERA_FILE, lastCameraFile.getAbsolutePath());
    }

    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    super.onCreateOptionsMenu(menu);

    nextItem = menu.findItem(R.id.menu_item_next);
    nextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    nextItem.setVisible(true);
    // The menu can be built before or after the observer runs, so the enabled state is computed
    // here as well.
    nextItem.setEnabled(melribex != null && melribex.frameCount() > 1);

    return true;
  }

  @Override
  public void onBackPressed() {
    // Back first clears a selection; only when nothing is selected does it go through the exit
    // confirmation.
    if (selectedFrame != -1) {
      hideSelectedItemToolbar();
    } else {
      confirmExit(new Runnable() {
        public void run() {
          PhotoSelectorActivity.super.onBackPressed();
        }
      });
    }
  }

  @Override
  protected boolean onNavigateUp(MenuItem item) {
    confirmExit(new Runnable() {
      public void run() {
        PhotoSelectorActivity.this.finish();
      }
    });

    return true;
  }

  @Override
  protected boolean onActionBarMenuNext(MenuItem item) {
    // Progress and completion come back through the onProcessFrames callbacks below.
    processFramesFragment.processImages(melribex);
    return true;
  }

  /* --- Intent Handling ------------------------------------------------ */

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // A cancelled preview reloads the slideshow from the database by id and swaps it in so the
    // grid shows what is stored.
    if (resultCode == RESULT_CANCELED) {
      switch (requestCode) {
        case 1234:
          swapMelribex(melribexDao.readMelribex(melribex.id));
          break;
      }
    } else if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case REQUEST_CAMERA_QUICK_SHOT: {
          Tracking.trackEvent(this, "Creation", "AddPhotos", "MultiCamera");

          // Camera, gallery and picker screens all return their photos as a Parcelable array under
          // "uris", which is turned into Uri[] and handed to the photo info fragment.
          Uri[] uris = Android.parcelableArray(Uri.class, intent.getParcelableArrayExtra("uris"));
          processPhotoInfoFragment.processUris(uris);
          break;
        }

        case REQUEST_CAMERA: {
          Tracking.trackEvent(this, "Creation", "AddPhotos", "Camera");

          if (lastCameraFile != null && lastCameraFile.exists()) {
            // The captured file goes to the image manipulation manager as well as the info
            // fragment; the broadcast it sends later redraws the grid.
            ImageManipulationManager.processFile(this, Uri.fromFile(lastCameraFile));
            processPhotoInfoFragment.processUris(Uri.fromFile(lastCameraFile));

            // Clear the last camera file now that it has been processed.
            lastCameraFile = null;
          } else {
            alert(R.string.fg_string_error, R.string.fg_string_there_was_a_problem_camera);
          }

          break;
        }

        case REQUEST_MULTI_GALLERY: {
          Tracking.trackEvent(this, "Creation", "AddPhotos", "Album");

          Uri[] uris = Android.parcelableArray(Uri.class, intent.getParcelableArrayExtra("uris"));
          processPhotoInfoFragment.processUris(uris);
          break;
        }

        // The preview finished: its data URI is passed back to this activity's caller and the
        // activity closes.
        case 1234:
          setResult(RESULT_OK, new Intent().setData(intent.getData()));
          finish();
          break;

        case REQUEST_SCALE_PHOTO:
          // Cropping edits the frame through its own screen, so the slideshow is reloaded from the
          // database to pick up the change.
          swapMelribex(melribexDao.readMelribex(melribex.id));
          break;

        case REQUEST_SELECT_IG_PHOTO: {
          Tracking.trackEvent(this, "Creation", "AddPhotos", "Instagram");

          Uri[] uris = Android.parcelableArray(Uri.class, intent.getParcelableArrayExtra("uris"));
          processPhotoInfoFragment.processUris(uris);
          break;
        }

        case REQUEST_IG_AUTH:
          // After a successful sign-in the user goes straight on to the photo picker.
          startActivityForResult(new Intent(this, InstagramPhotoActivity.class), REQUEST_SELECT_IG_PHOTO);
          break;
      }
    }
  }

  /* --- Event Handling ------------------------------------------------- */

  @Override
  public void onClick(View v) {
    if (v.equals(btnAdd)) {
      PhotoSourceDialog dialog = new PhotoSourceDialog();
      dialog.show(getSupportFragmentManager(), PhotoSourceDialog.class.getName());
    } else if (v.equals(btnCrop)) {
      // Crop, duplicate and delete act on the selected frame and do nothing when selectedFrame is
      // -1.
      if (selectedFrame != -1) {
        Intent scaleIntent = new Intent(this, ScaleAndCropActivity.class);
        scaleIntent.setData(melribex.getFrame(selectedFrame).getDataUri());
        startActivityForResult(scaleIntent, REQUEST_SCALE_PHOTO);
      }
    } else if (v.equals(btnDuplicate)) {
      if (selectedFrame != -1) {
        duplicateSelectedFrame(false);
      }
    } else if (v.equals(btnTrash)) {
      if (selectedFrame != -1) {
        new AlertDialog.Builder(this)
            .setMessage(R.string.fg_string_are_you_sure)
            .setCancelable(true)
            .setPositiveButton(R.string.fg_string_yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Rechecked because the selection can be cleared while the dialog is open.
                if (selectedFrame != -1) {
                  melribex.removeFrame(selectedFrame);
                }

                // After removal, no frames means the toolbar closes; otherwise the selection is
                // clamped to the last frame. Example: with three frames and frame 2 selected,
                // deleting it leaves two frames and selectedFrame becomes 1.
                if (melribex.frameCount() == 0) {
                  hideSelectedItemToolbar();
                } else if (selectedFrame >= melribex.frameCount()) {
                  selectedFrame = melribex.frameCount() - 1;
                }
              }
            }
        ).setNegativeButton(R.string.fg_string_no, null).show();
      }
    }
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Reordering needs at least two frames; returning false leaves the long press unhandled.
    if (melribex.frameCount() > 1) {
      dragState = new DragState();
      dragState.originalPosition = position;
      dragState.dragPosition = position;

      // The touched view is passed as the drag's local state, and the shadow is drawn from it.
      view.startDrag(null, new View.DragShadowBuilder(view), view, 0);
      vibrator.vibrate(100);

      // Redraws so the picked-up cell appears empty at once.
      adapter.notifyDataSetChanged();

      return true;
    }

    return false;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (v.equals(btnDuplicate)) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
          // Releasing the button ends a repeat started by onLongClick; returning false lets the
          // normal click and long-click handling continue.
          isDuplicateHeldDown.set(false);
      }
    }

    return false;
  }

  @Override
  public boolean onLongClick(View v) {
    if (v.equals(btnDuplicate)) {
      // The flag keeps a second long click from starting another repeat chain while one is
      // running.
      if (!isDuplicateHeldDown.get()) {
        isDuplicateHeldDown.set(true);
        duplicateSelectedFrame(true);
      }
    }

    return false;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Tapping with no selection opens the toolbar, tapping the selected frame closes it, and
    // tapping another frame moves the highlight.
    if (selectedFrame == -1) {
      showSelectedItemToolbar(position);
    } else if (selectedFrame == position) {
      hideSelectedItemToolbar();
    } else {
      selectedFrame = position;
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public boolean onDrag(View view, DragEvent event) {
    boolean consumed = true;
    // Each cell's position tag comes from getView.
    Integer position = Integer.class.cast(view.getTag());

    switch (event.getAction()) {
      case DragEvent.ACTION_DRAG_ENTERED:
        // Entering a new cell moves the blank target there and re-renders the shifted preview.
        if (PhotoSelectorActivity.this.dragState.dragPosition != position) {
          PhotoSelectorActivity.this.dragState.dragPosition = position;
          adapter.notifyDataSetChanged();
        }
        break;

      case DragEvent.ACTION_DRAG_ENDED:
        // Ending a drag without a drop clears the state; after a drop it is already null, so
        // nothing is redrawn twice.
        if (PhotoSelectorActivity.this.dragState != null) {
          PhotoSelectorActivity.this.dragState = null;
          adapter.notifyDataSetChanged();
        }
        break;

      case DragEvent.ACTION_DROP:
        dragState.dragPosition = position;
        // The drop commits the move to the slideshow, whose change notification then persists it.
        PhotoSelectorActivity.this.melribex.moveFrame(dragState.originalPosition, position);
        PhotoSelectorActivity.this.dragState = null;
        adapter.notifyDataSetChanged();
        break;

      case DragEvent.ACTION_DRAG_STARTED:
        break;

      default:
        consumed = false;
        Log.d(TAG, "DragEvent: " + event.getAction());
    }

    return consumed;
  }

  @Override
  public void onPhotoSourceSelected(String tag) {
    Resources resources = getResources();

    // The chosen source is identified by comparing the tag with the localized source names.
    if (tag.equals(resources.getString(R.string.fg_string_instagram))) {
      // Without a stored Instagram token the user is sent to sign in first; REQUEST_IG_AUTH then
      // leads on to the picker.
      if (prefs.hasIgAccessToken()) {
        startActivityForResult(new Intent(this, InstagramPhotoActivity.class), REQUEST_SELECT_IG_PHOTO);
      } else {
        startActivityForResult(new Intent("com.dalviza.melribex.InstagramAuthActivity.AUTHENTICATE"), REQUEST_IG_AUTH);
      }
    } else if (tag.equals(resources.getString(R.string.fg_string_gallery))) {
      startActivityForResult(new Intent(this, GalleryActivity.class), REQUEST_MULTI_GALLERY);
    } else if (tag.equals(resources.getString(R.string.fg_string_multishot_camera))) {
      startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_CAMERA_QUICK_SHOT);
    } else if (tag.equals(resources.getString(R.string.fg_string_camera))) {
      // The output file is created and remembered before launching, because the camera writes the
      // photo there and returns no data.
      lastCameraFile = IO.getPublicPhotoFile();
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
          .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(lastCameraFile));
      startActivityForResult(intent, REQUEST_CAMERA);
    }
  }

  @Override
  public void onProcessFramesStart() {
    // Starting frame processing shows a determinate dialog sized to the number of frames; later
    // updates replace the maximum with the total reported by the fragment.
    showLoadingDialog(R.string.fg_string_preparing_preview)
        .setIndeterminate(false)
        .setMax(melribex.frameCount())
        .setProgress(0);
  }

  @Override
  public void onProcessFramesContinue() {
    showLoadingDialog(R.string.fg_string_preparing_preview)
      .setIndeterminate(false)
      .setMax(10)
      .setProgress(0);
  }

  @Override
  public void onProcessFramesUpdate(int current, int total) {
    showLoadingDialog(R.string.fg_string_preparing_preview)
      .setIndeterminate(false)
      .setMax(total)
      .setProgress(current);
  }

  @Override
  public void onProcessFramesError(Throwable error) {
    hideLoadingDialog();
    alert(error);
  }

  @Override
  public void onProcessFramesComplete() {
    hideLoadingDialog();

    // The preview is started with request code 1234, whose result is handled in onActivityResult.
    startActivityForResult(new Intent(this, PreviewActivity.class)
        .setData(melribex.getDataUri()), 1234);

    Tracking.trackEvent(this, "Creation", "PhotosSelected", melribex.frameCount());
  }

  @Override
  public void onProcessPhotoInfoStart() {
    // Photo info progress starts at 0 of 1 until the fragment reports the real total.
    showLoadingDialog(R.string.fg_string_processing_photos)
        .setIndeterminate(false)
        .setMax(1)
        .setProgress(0);
  }

  @Override
  public void onProcessPhotoInfoContinue() {
    showLoadingDialog(R.string.fg_string_processing_photos)
        .setIndeterminate(false)
        .setMax(1)
        .setProgress(0);
  }

  @Override
  public void onProcessPhotoInfoUpdate(int current, int total) {
    showLoadingDialog(R.string.fg_string_processing_photos)
        .setIndeterminate(false)
        .setMax(total)
        .setProgress(current);
  }

  @Override
  public void onProcessPhotoInfoError(Throwable error) {
    hideLoadingDialog();
    alert(error);
  }

  @Override
  public void onProcessPhotoInfoComplete(PhotoInfo[] infos) {
    hideLoadingDialog();

    // Frames are added between startChanges and endChanges, in the order the infos arrive, each
    // with the crop suggested for its photo.
    melribex.startChanges();

    for (PhotoInfo info : infos) {
      PhotoData frame = melribex.createFrame(info.uri);
      frame.crop = info.defaultCrop;
      melribex.addFrame(frame);
    }

    melribex.endChanges();
  }

  /* --- Utility Methods ------------------------------------------------ */

  private void hideSelectedItemToolbar() {
    // The listener is replaced on every call so the animation always runs the current callbacks.
    // The selection is cleared when the slide starts so the highlight disappears at once, while
    // the toolbar stays visible until the slide ends.
    slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        selectedFrame = -1;
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        toolBar.setVisibility(View.GONE);
      }
    });

    toolBar.startAnimation(slideDownAnimation);
  }

  private void showSelectedItemToolbar(final int position) {
    // The toolbar becomes visible before the animation so the slide-up is drawn; the selection is
    // set when it starts.
    slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        toolBar.setVisibility(View.VISIBLE);
        selectedFrame = position;
        adapter.notifyDataSetChanged();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }
    });

    toolBar.setVisibility(View.VISIBLE);
    toolBar.startAnimation(slideUpAnimation);
  }

  /**
   * Shared setup for every loading dialog: a non-cancellable dialog sized to the frame count,
   * whose max and progress the callers then override.
   */
  private synchronized LoadingDialog showLoadingDialog(int message) {
    return super.showLoadingDialog()
        .setIcon(android.R.drawable.ic_dialog_info)
        .setMax(melribex.frameCount())
        .setProgress(0)
        .setMessage(getString(message))
        .setCanBeCanceled(false);
  }

  /**
   * Moves the observer from the old slideshow to the new one, makes it current, stores it and
   * redraws the grid.
   */
  private void swapMelribex(Slideshow newMelribex) {
    if (melribex != null) {
      try {
        melribex.unregisterObserver(melribexPersistenceObserver);
      } catch (IllegalStateException e) {
        // The observer was not registered; nothing to undo.
      }
    }

    newMelribex.registerObserver(melribexPersistenceObserver);
    this.melribex = newMelribex;
    melribexDao.updateMelribex(melribex);
    adapter.notifyDataSetChanged();
  }

  private void duplicateSelectedFrame(boolean repeat) {
    // The index must lie between 0 and frameCount - 1; with three frames only 0, 1 and 2 are
    // duplicated.
    if (selectedFrame >= 0 && selectedFrame <= melribex.frameCount() - 1) {
      melribex.duplicateFrame(selectedFrame);

      // When repeating, each round waits 500 ms on the application's executor and then duplicates
      // again while the button is still held and a frame is selected, vibrating on each repeat.
      if (repeat) {
        ExecutorService executor = MelribexApplication.getApplication(PhotoSelectorActivity.this).getExecutorService();
        executor.execute(new Runnable() {
          @Override
          public void run() {
            try {
              Thread.sleep(500L);
            } catch (InterruptedException error) {
              Log.e(TAG, "Error while duplicating", error);
              return;
            }

            // The next round runs on the UI thread, where the grid adapter reads the frames.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (isDuplicateHeldDown.get() && selectedFrame >= 0) {
                  vibrator.vibrate(100);
                  duplicateSelectedFrame(true);
                }
              }
            });
          }
        });
      }
    }
  }

  private void confirmExit(final Runnable runnable)
  {
    // With frames present the user must confirm; yes deletes the stored slideshow and finishes
    // without running the given action, which runs directly only when there are no frames.
    if (melribex.frameCount() > 0) {
      new AlertDialog.Builder(this)
          .setMessage(R.string.fg_string_reset_and_start_over)
          .setIcon(android.R.drawable.ic_dialog_info)
          .setPositiveButton(R.string.fg_string_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              melribexDao.deleteMelribex(melribex.id);
              Tracking.trackEvent(PhotoSelectorActivity.this, "Creation", "CancelCreation");
              finish();
            }
          }).setNegativeButton(R.string.fg_string_no, null).show();
    } else {
      runnable.run();
    }
  }

  private void updateWindowTitle() {
    String title;
    // A non-empty slideshow shows a plural title with the frame count; an empty one uses the plain
    // title.
    if (melribex.frameCount() > 0) {
      title = res.getQuantityString(R.plurals.fg_title_activity_image_selector, melribex.frameCount(), melribex.frameCount());
    } else {
      title = res.getString(R.string.fg_title_activity_image_selector);
    }

    setTitle(title);
  }
}
