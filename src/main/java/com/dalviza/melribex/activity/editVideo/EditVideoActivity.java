/*
 * Lets the user adjust one video frame of a melribex: it plays the frame's video, offers length
 * controls, duplicate and delete buttons, and returns RESULT_OK after saving on accept or
 * RESULT_CANCELED without saving on cancel. Most logic sits in static helpers that take the
 * activity and are called by separate listener classes and by EditVideoController. Those helpers
 * share the activity's fields: the atomic flags that coordinate pausing and seeking, and the
 * counters that onDestroy reports to Analytics. The frame is found by index from the launching
 * intent, so the activity must be started through start().
 */
package com.dalviza.melribex.activity.editVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.R;
import com.dalviza.melribex.ActionBarTitle;
import com.dalviza.melribex.ActionBarSubtitle;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.model.FrameData;
import com.dalviza.melribex.model.VideoInfo;
import com.dalviza.melribex.util.DrawableUtils;
import com.dalviza.melribex.util.Analytics;
import com.dalviza.melribex.view.TextureVideoView;
import com.dalviza.melribex.view.VideoScaleType;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Edits one video frame of the melribex; the frame is picked by the FRAME_NUMBER extra and looked
 * up again on each access.
 */
public class EditVideoActivity extends BaseActivity {
   /**
    * Set by onPause and cleared by onResume; while it is true, seekToStart stops the playback loop
    * but does not touch the player.
    */
   final AtomicBoolean paused = new AtomicBoolean(false);
   final AtomicBoolean ready = new AtomicBoolean(true);
   /**
    * True while a seekTo(0) issued by seekToStart is in flight; seekPending records that another
    * rewind was requested during that time.
    */
   final AtomicBoolean seeking = new AtomicBoolean(false);
   final AtomicBoolean seekPending = new AtomicBoolean(false);
   /**
    * Wall-clock time in milliseconds at which the current seek to the start began.
    */
   long seekStartTime = 0;
   /**
    * Usage counters reported to Analytics in onDestroy.
    */
   int startAdjustCount = 0, lengthAdjustCount = 0, duplicateCount = 0;
   RelativeLayout rootLayout;
   TextureVideoView videoView;
   TextView startTimeText;
   SeekBar seekBar;
   TextView lengthText;
   LinearLayout lengthLayout;
   RelativeLayout buttonBar;
   ImageView menuButton;
   FrameLayout minusTextLayout;
   TextView minusText;
   FrameLayout plusTextLayout;
   TextView plusText;
   /**
    * Initial text colors of the minus and plus labels, read in onCreate before any change.
    */
   int minusTextColor;
   int plusTextColor;
   int grayColor;

   private Button duplicateButton;

   private Button deleteButton;

   EditVideoController controller;

   ViewTreeObserver.OnGlobalLayoutListener layoutListener;

   final Runnable progressRunnable = new PlaybackRunnable(this);

   MediaPlayer.OnSeekCompleteListener seekCompleteListener = new StartSeekCompleteListener(this);


   public EditVideoActivity() {
      // The controller and layout listener get a reference to this activity before onCreate has
      // run, so they must not touch views until the layout is inflated.
      controller = new EditVideoController(new ControllerCallback(this));

      layoutListener = new ButtonBarLayoutListener(this);
   }

   // Converts milliseconds to seconds, rounding up.
   static long toSecondsRoundedUp(long millis) {
      // Adding 999 before truncating rounds any partial second up: 1001 ms becomes 2000 ms, which
      // is 2 s, while 1000 ms becomes 1999 ms, which is still 1 s.
      return TimeUnit.MILLISECONDS.toSeconds(999L + millis);
   }

   static String formatStartTime(EditVideoActivity activity, long millis) {
      // Splits the value into whole minutes and the seconds left over within the minute: 125000 ms
      // gives 2 minutes and 125000 % 60000 = 5000 ms, which is 5 seconds.
      return activity.getString(R.string.fg_string_start_min_sec,
            TimeUnit.MILLISECONDS.toMinutes(millis),
            TimeUnit.MILLISECONDS.toSeconds(millis % TimeUnit.SECONDS.toMillis(60L)));
   }

   static void setDuration(EditVideoActivity activity, long millis) {
      // Writes straight into the frame held by the melribex; nothing is persisted until
      // saveMelribex runs.
      activity.getFrame2().durationMillis = millis;
   }

   // Stops the playback loop and seeks the player back to the beginning.
   static void seekToStart(EditVideoActivity activity) {
      // The playback loop is always stopped, even when the activity is paused and no seek is
      // issued.
      activity.videoView.removeCallbacks(activity.progressRunnable);
      if (!activity.paused.get()) {
         MediaPlayer player = activity.videoView.getMediaPlayer();
         if (player != null) {
            if (player.isPlaying()) {
               player.pause();
            }
            // Only one seek runs at a time: the first caller claims the flag and seeks, and later
            // callers only mark a pending request.
            if (activity.seeking.compareAndSet(false, true)) {
               player.setOnSeekCompleteListener(activity.seekCompleteListener);
               activity.seekStartTime = System.currentTimeMillis();
               player.seekTo(0);
            } else {
               activity.seekPending.set(true);
            }
         }
      }
   }

   static void showVideoError(EditVideoActivity activity) {
      // When a dialog cannot be shown, the activity finishes at once instead of showing the error.
      if (!Dialogs.canShow(activity)) {
         activity.finish();
      } else {
         new AlertDialog.Builder(activity)
               .setMessage(R.string.fg_string_error_video)
               .setCancelable(false)
               .setPositiveButton(R.string.fg_string_ok, new ErrorDialogClickListener(activity))
               .show();
      }
   }

   // Returns the frame duration, defaulting to three seconds when none is set.
   static long getDuration(EditVideoActivity activity) {
      if (activity.getFrame2().durationMillis == null) {
         // The default is stored in the frame, so later reads and a later save see 3000 ms.
         activity.getFrame2().durationMillis = TimeUnit.SECONDS.toMillis(3L);
      }
      return activity.getFrame2().durationMillis;
   }

   static void confirmDelete(EditVideoActivity activity) {
      new AlertDialog.Builder(activity)
            .setMessage(R.string.fg_string_are_you_sure)
            .setPositiveButton(R.string.fg_string_yes, new DeleteConfirmClickListener(activity))
            .setNegativeButton(R.string.fg_string_no, null)
            .show();
   }

   static void duplicateFrame(EditVideoActivity activity) {
      // The melribex is saved both before and after the frame is duplicated, so the stored copy
      // contains the new frame.
      activity.saveMelribex();
      activity.getMelribex().duplicateFrame(activity.getFrameNumber());
      activity.saveMelribex();
      Toast.makeText(activity, R.string.fg_string_clip_duplicated, Toast.LENGTH_SHORT).show();
   }

   // Shows the menu button instead of the button bar when the length controls overlap it.
   static void updateButtonBar(EditVideoActivity activity) {
      // Compares positions in the parent's coordinates after layout; a bottom below the bar's top
      // means the two overlap.
      if (activity.lengthLayout.getBottom() > activity.buttonBar.getTop()) {
         activity.buttonBar.setVisibility(View.GONE);
         activity.menuButton.setVisibility(View.VISIBLE);
      } else {
         activity.buttonBar.setVisibility(View.VISIBLE);
         activity.menuButton.setVisibility(View.GONE);
      }
      // The listener is removed after this first check, so the check runs once for each
      // registration made in onResume. API 16 and below use the older method name.
      if (Build.VERSION.SDK_INT <= 16) {
         activity.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(activity.layoutListener);
      } else {
         activity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(activity.layoutListener);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_edit_video);

      setupActionBar(ActionBarSubtitle.NONE, ActionBarTitle.DEFAULT);

      initMelribex();

      // Saved state takes precedence over the intent, so edits made before a configuration change
      // are kept.
      if (savedInstanceState != null) {
         restoreMelribex(savedInstanceState);
      } else {
         loadMelribexFromIntent();
      }

      this.rootLayout = (RelativeLayout) findViewById(R.id.layout);
      this.videoView = (TextureVideoView) findViewById(R.id.videoView);
      this.startTimeText = TextView.class.cast(findViewById(R.id.startTime));
      this.seekBar = SeekBar.class.cast(findViewById(R.id.seekBar));
      this.lengthText = (TextView) findViewById(R.id.lengthText);
      this.lengthLayout = (LinearLayout) findViewById(R.id.lengthLayout);
      this.buttonBar = (RelativeLayout) findViewById(R.id.buttonBar);
      this.menuButton = (ImageView) findViewById(R.id.bugerButton);
      this.duplicateButton = (Button) findViewById(R.id.duplicate_button);
      this.deleteButton = (Button) findViewById(R.id.delete_button);


      this.minusTextLayout = (FrameLayout) findViewById(R.id.minusTextLayout);
      this.minusText = (TextView) findViewById(R.id.minusText);
      // The original colors are captured here because the labels may be recolored later, for
      // example to grayColor.
      this.minusTextColor = this.minusText.getCurrentTextColor();
      this.plusTextLayout = (FrameLayout) findViewById(R.id.plusTextLayout);
      this.plusText = (TextView) findViewById(R.id.plusText);
      this.plusTextColor = this.plusText.getCurrentTextColor();
      this.grayColor = getResources().getColor(R.color.fg_color_gray80);

      this.startTimeText.setVisibility(View.GONE);

      // Hook up event handlers
      this.minusTextLayout.setOnClickListener(new MinusClickListener(this));
      this.plusTextLayout.setOnClickListener(new PlusClickListener(this));

      this.seekBar.setOnSeekBarChangeListener(new StartSeekBarListener(this));
      this.videoView.setScaleType(VideoScaleType.CENTER_CROP);
      this.videoView.setOnPreparedListener(new VideoPreparedListener(this));
      this.videoView.setOnCompletionListener(new VideoCompletionListener(this));
      this.videoView.setOnErrorListener(new VideoErrorListener(this));
      DrawableUtils.tintImageView(this.menuButton, R.color.fg_color_gray80);

      this.menuButton.setOnClickListener(new MenuButtonClickListener(this));
      this.duplicateButton.setOnClickListener(new DuplicateClickListener(this));
      this.deleteButton.setOnClickListener(new DeleteClickListener(this));


      int size = DrawableUtils.dpToPx(24);
      int color = getResources().getColor(R.color.fg_color_black);
      DrawableUtils.setButtonIcon(duplicateButton, DrawableUtils.resize(DrawableUtils
            .tint(getResources().getDrawable(R.drawable.fg_icon_duplicate),
                  color), size, size));

      DrawableUtils.setButtonIcon(deleteButton, DrawableUtils.resize(DrawableUtils
            .tint(getResources().getDrawable(R.drawable.fg_icon_delete),
                  color), size, size));
      // The controller is loaded last, after every view and listener is in place.
      controller.load(getMelribex(), getFrameNumber());
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);

      setMenuItemVisible(R.id.menu_item_accept, true);
      return true;
   }

   @Override
   final protected boolean onCancelSelected(MenuItem item) {
      // Cancel action
      setResult(RESULT_CANCELED);
      finish();

      return true;
   }

   @Override
   final protected boolean onAcceptSelected() {
      // Only accept saves; cancel finishes without saving, so the stored melribex keeps its last
      // saved state.
      saveMelribex();

      // Activity has returned correctly with result
      setResult(RESULT_OK);
      finish();

      return true;
   }


   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      saveMelribexState(outState);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Marks the activity as paused so that seekToStart no longer drives the player.
      this.paused.set(true);
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.paused.set(false);

      // The video source is set again on each resume, taken from the frame's info, which must be a
      // VideoInfo here.
      this.videoView.setVideoUri(VideoInfo.class.cast(getFrame2().info).originalUri);
      // Registered on every resume; updateButtonBar removes it after the first layout pass.
      this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      Analytics.track("Editing Attempted",
              "Start Adjust Count", startAdjustCount,
              "Length Adjust Count", lengthAdjustCount,
              "Duplicate Count", duplicateCount
      );
   }

   public static void start(Activity activity, Uri videoUri, int frameNumber) {
      Intent i = new Intent(activity , EditVideoActivity.class);
      i.putExtra("FRAME_NUMBER", frameNumber);
      i.setData(videoUri);
      // Started for a result with request code 4; the frame index goes in FRAME_NUMBER and the
      // video URI as the intent data.
      activity.startActivityForResult(i, 4);
   }

   final int getFrameNumber() {
      // Integer.MAX_VALUE serves as the missing-extra sentinel, so an intent without FRAME_NUMBER
      // fails fast with an exception.
      final int frameNumber = getIntent().getIntExtra("FRAME_NUMBER", Integer.MAX_VALUE);
      if (frameNumber == Integer.MAX_VALUE)
         throw new IllegalStateException("use startActivityForResult to start this activity");

      return frameNumber;
   }

   final FrameData getFrame2() {
      // The frame number is read from the intent on every call.
      return getMelribex().getFrame(getFrameNumber());
   }
}
