/*
 * Lets the user pick an audio track for the shared preview and choose where playback starts within
 * it. The system content chooser and FindMusicActivity both return through onActivityResult, which
 * passes the picked AudioInfo and content Uri to ProcessAudioTask. That task prepares the audio
 * off the main thread, then stores it on the PreviewController's melribex with offset 0 and loads
 * it into the previewer. The PreviewController comes from the host activity and is shared state:
 * seeks, clears and selections all write to it and call save(). showAudioInfo switches the layout
 * between the picker buttons and the selected-track panel.
 */
package com.dalviza.melribex.fragment.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.FindMusicActivity;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.PreviewController;
import com.dalviza.melribex.R;
import com.dalviza.melribex.concurrent.PrepareAudioTask;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.util.Audio;
import com.dalviza.melribex.util.AudioInfo;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Strings;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.BottomSheetListItem;

import java.util.concurrent.TimeUnit;

public class AudioOptionsFragment extends ToolbarFragment
{
  /**
   * Panel with the two picker buttons, shown only while no track is selected.
   */
  private View audioSelectionOptions;

  /**
   * Panel with the title, start and length labels and the seek bar, shown only while a track is
   * selected.
   */
  private View selectedAudioOptions;

  private TextView audioStartWordLabel;

  private TextView audioStartLabel;

  private TextView selectedAudioLabel;

  private SeekBar audioStartSeekBar;

  private TextView audioLengthLabel;

  private BottomSheetListItem myMusicButton;

  private BottomSheetListItem findMusicButton;

  private ImageView cancelSelectionButton;

  /**
   * Set by whichever picker button was tapped, then stamped onto the resulting AudioInfo and the
   * controller's tracking.
   */
  private String trackingMusicSource;
  private PreviewController previewController;

  /**
   * audioInfo is stored only when non-null, so a null here makes onCreateView read null and open
   * in picker mode.
   */
  public static AudioOptionsFragment newInstance(final AudioInfo audioInfo, String trackingMusicSource)
  {
    final AudioOptionsFragment fragment = new AudioOptionsFragment();
    final Bundle arguments = new Bundle();
    if (audioInfo != null) {
      arguments.putParcelable("audioInfo", audioInfo);
    }
    arguments.putString("trackingMusicSource", trackingMusicSource);
    fragment.setArguments(arguments);
    return fragment;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    View view = inflater.inflate(R.layout.fragment_audio_options, container, false);
    audioSelectionOptions = view.findViewById(R.id.audioSelectionOptions);
    selectedAudioOptions = view.findViewById(R.id.selectedAudioOptions);
    audioStartWordLabel = (TextView) view.findViewById(R.id.lblAudioStartWord);
    audioStartLabel = (TextView) view.findViewById(R.id.lblAudioStart);
    selectedAudioLabel = (TextView) view.findViewById(R.id.lblSelectedAudio);
    audioStartSeekBar = (SeekBar) view.findViewById(R.id.seekAudioStart);
    audioLengthLabel = (TextView) view.findViewById(R.id.lblAudioLength);
    myMusicButton = (BottomSheetListItem) view.findViewById(R.id.btnMyMusic);
    findMusicButton = (BottomSheetListItem) view.findViewById(R.id.btnFindMusic);
    cancelSelectionButton = (ImageView) view.findViewById(R.id.cancelSongSelection);

    // The host activity must implement PreviewControllerProvider, or this cast throws
    // ClassCastException.
    previewController = PreviewController.PreviewControllerProvider.class.cast(getActivity()).getController();
    Graphics.tint(selectedAudioLabel, Styles.iconColor());
    Graphics.setDrawableSize(selectedAudioLabel, Graphics.dpToPx(12), Graphics.dpToPx(12));
    Graphics.tint(cancelSelectionButton, Styles.iconColor());

    myMusicButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        trackingMusicSource = "My Music";
        // Both pickers use request code 1234, and onActivityResult does not check the code, so any
        // RESULT_OK result is processed as audio.
        startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), getString(R.string.fg_string_choose_audio_source)), 1234);
      }
    });

    findMusicButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        trackingMusicSource = "Find Music";
        startActivityForResult(new Intent(getActivity(), FindMusicActivity.class), 1234);
      }
    });

    cancelSelectionButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Clears the controller's audio first, then shows the picker panel again.
        previewController.clearAudio2();
        showAudioInfo(null, 0);
      }
    });

    // Moves the audio start one second back (start labels) or forward (length label)
    View.OnClickListener audioSeekListener = new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        final int progress = audioStartSeekBar.getProgress();
        int newProgress = progress;
        if (v == audioStartLabel || v == audioStartWordLabel)
        {
          // Steps back only when a full second remains, so the start never goes negative; a
          // progress of 500 stays at 500.
          if (newProgress > 999) {
            newProgress -= 1000;
          }
        }
        else if (newProgress < audioStartSeekBar.getMax() - 1000)
        {
          // Steps forward only while more than one second is left before the end; with a max of
          // 30000, 28000 becomes 29000 but 29500 stays put.
          newProgress += 1000;
        }
        // setProgress fires onProgressChanged, which refreshes the start label; the preview is
        // stopped before the new start is stored and persisted.
        audioStartSeekBar.setProgress(newProgress);
        previewController.stopPreview2();
        previewController.setAudioStart2(newProgress);
        previewController.save();
      }
    };

    audioStartLabel.setOnClickListener(audioSeekListener);
    audioStartWordLabel.setOnClickListener(audioSeekListener);
    audioLengthLabel.setOnClickListener(audioSeekListener);

    audioStartSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      // Last progress seen during a drag, committed to the controller only when the touch ends, so
      // a drag writes once instead of on every move.
      private long trackedProgress;

      @Override
      public void onProgressChanged(
        final SeekBar seekBar,
        final int progress,
        final boolean fromUser)
      {
        // Runs for programmatic changes too, from showAudioInfo and the label taps, so the start
        // label always follows the bar.
        trackedProgress = seekBar.getProgress();
        audioStartLabel.setText(formatDuration(trackedProgress));
      }

      @Override
      public void onStartTrackingTouch(final SeekBar seekBar)
      {
        trackedProgress = seekBar.getProgress();
        previewController.stopPreview2();
      }

      @Override
      public void onStopTrackingTouch(final SeekBar seekBar)
      {
        // Commits the start and saves only on release.
        previewController.setAudioStart2(trackedProgress);
        previewController.save();
      }
    });

    // This class puts the controller's current audioInfo and trackingMusicSource into outState, so
    // after re-creation the selected track is shown again.
    if (savedInstanceState == null) savedInstanceState = getArguments();

    // The fragment must come from newInstance so that arguments exist when there is no saved
    // state.
    trackingMusicSource = savedInstanceState.getString("trackingMusicSource");
    AudioInfo audioInfo = savedInstanceState.getParcelable("audioInfo");
    if (audioInfo != null)
    {
      // The restored track gets the restored source applied again, since the two are saved under
      // separate keys.
      audioInfo.setSource(trackingMusicSource);
    }
    PreviewController controller = previewController;
    // The seek position comes from the controller's current audio offset, or 0 when no melribex
    // or audio is set.
    showAudioInfo(audioInfo, controller.melribex != null && controller.melribex.audioInfo != null ? controller.melribex.audioInfo.offset : 0L);

    return view;
  }

  @Override
  public void onSaveInstanceState(final Bundle outState)
  {
    // The track comes from the controller, not from the fragment's views, so an unsaved seek is
    // still kept as the controller's current offset.
    outState.putString("trackingMusicSource", trackingMusicSource);
    outState.putParcelable("audioInfo", previewController.melribex != null ? previewController.melribex.audioInfo : null);
    // Playback is stopped whenever state is saved.
    previewController.stopPlayback();
    super.onSaveInstanceState(outState);
  }

  /**
   * A null audioInfo shows the picker panel, and offset is then ignored; otherwise the track panel
   * is filled and the seek bar is positioned at offset milliseconds.
   */
  private void showAudioInfo(final AudioInfo audioInfo, final long offset)
  {
    if (audioInfo != null)
    {
      audioSelectionOptions.setVisibility(View.GONE);
      selectedAudioOptions.setVisibility(View.VISIBLE);
      selectedAudioLabel.setText(R.string.fg_string_add_music);

      // A blank title shows the unknown string; a title with no artist shows the title alone;
      // otherwise "Title - Artist".
      if (Strings.isBlank(audioInfo.title))
      {
        selectedAudioLabel.setText(getString(R.string.fg_string_unknown));
      }
      else
      {
        if (TextUtils.isEmpty(audioInfo.artistName))
        {
          selectedAudioLabel.setText(audioInfo.title);
        }
        else
        {
          selectedAudioLabel.setText(audioInfo.title + " - " + audioInfo.artistName);
        }
      }

      // The duration is read from the file in milliseconds, so the seek bar's units are
      // milliseconds and the 1000-step taps move one second.
      final int audioDuration = Audio.getDurationMillis(Uri.fromFile(audioInfo.file));
      audioStartSeekBar.setMax(audioDuration);
      audioLengthLabel.setText(formatDuration(audioDuration));
      audioStartLabel.setText(formatDuration(offset));
      audioStartSeekBar.setProgress((int) offset);
    }
    else
    {
      audioSelectionOptions.setVisibility(View.VISIBLE);
      selectedAudioOptions.setVisibility(View.GONE);
      selectedAudioLabel.setText(R.string.fg_string_add_music);
    }
  }

  /**
   * Integer division truncates toward zero, so 61999 ms gives 61 followed by the seconds suffix
   * string.
   */
  private String formatDuration(final long duration)
  {
    long durationInSeconds = duration / TimeUnit.SECONDS.toMillis(1);
    return durationInSeconds + getString(R.string.fg_string_second);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Assumes data is non-null on success; its "info" extra is used when present and non-null,
    // otherwise a blank AudioInfo is filled by preparation from data.getData().
    if (resultCode == Activity.RESULT_OK) {
      AudioInfo info;
      if (data.hasExtra("info") && data.getParcelableExtra("info") != null) {
        info = data.getParcelableExtra("info");
      } else {
        info = new AudioInfo();
      }
      info.setSource(trackingMusicSource);
      new ProcessAudioTask().execute(info, data.getData());
    }
  }

  /**
   * Takes params {AudioInfo, Uri}: onPreExecute shows a progress dialog, doInBackground prepares
   * the audio, and onPostExecute applies or rejects the result on the main thread.
   */
  private class ProcessAudioTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object... params) {
      return prepareAudio(params);
    }

    @Override
    protected void onPostExecute(Object result) {
      // Null when the activity was gone or preparation threw.
      AudioInfo info = (AudioInfo)result;
      // Nothing is applied, not even hiding the progress, if the activity can no longer show
      // dialogs.
      if (Dialogs.canShow(getActivity())) {
        ((BaseActivity) getActivity()).hideProgress();
        AudioOptionsFragment audioOptions = AudioOptionsFragment.this;
        // Gets the controller again if the fragment's view was never created since this fragment
        // instance was made.
        if (audioOptions.previewController == null) {
          audioOptions.previewController = PreviewController.PreviewControllerProvider.class.cast(audioOptions.getActivity()).getController();
        }
        if (audioOptions.previewController.previewer != null) {
          AudioInfo audioInfo = null;
          if (info != null) {
            // Select the prepared audio in the preview, starting at its beginning
            PreviewController sharedInstance = audioOptions.previewController;
            final String source = audioOptions.trackingMusicSource;
            Log.debug("Fg/PreviewController", "selectAudio(" + info + ", " + source + ")");
            // The track is stored with offset 0 and saved before loading, so a failed load below
            // must clear it again.
            sharedInstance.melribex.audioInfo = info;
            sharedInstance.melribex.audioInfo.offset = 0L;
            sharedInstance.save();
            // A null result from loadAudio means the previewer could not use the file; the audio
            // is cleared and audioInfo stays null to trigger the error path.
            if (sharedInstance.previewer.loadAudio(info.file) == null) {
              Log.e("Fg/PreviewController", "AudioTrack was null, had to clear audio: " + info.file);
              sharedInstance.clearAudio2();
              audioInfo = null;
            } else {
              sharedInstance.previewer.seekAudio(0L);
              long offset = sharedInstance.melribex.audioInfo.offset;
              sharedInstance.tracking.setMusicSource(source);
              audioInfo = sharedInstance.melribex.audioInfo;
            }
            audioOptions.previewController.save();
            // Offset 0 matches the stored offset; a null audioInfo here shows the picker panel.
            audioOptions.showAudioInfo(audioInfo, 0);
          }
          // Reached both when preparation returned null and when loading failed; clears and saves
          // the controller, then shows an error dialog.
          if (audioInfo == null) {
            audioOptions.previewController.clearAudio2();
            audioOptions.previewController.save();
            Dialogs.showMessage(audioOptions.getActivity(), R.string.fg_string_error, R.string.fg_string_unable_to_use_audio);
          }
        }
      }
    }

    @Override
    protected void onPreExecute() {
      Activity activity = AudioOptionsFragment.this.getActivity();
      // The progress dialog is shown only when an activity is attached and can show dialogs.
      if (activity != null && Dialogs.canShow(activity)) {
        ((BaseActivity) activity).progress().show().setIndeterminate(true).setMessage(AudioOptionsFragment.this.getString(R.string.fg_string_processing_audio));
      }
    }

    /**
     * Returns null when the fragment is detached; any Throwable from PrepareAudioTask.prepare is
     * logged and also yields null, which onPostExecute treats as failure.
     */
    private AudioInfo prepareAudio(Object[] args) {
      AudioInfo audioInfo = null;
      Activity activity = AudioOptionsFragment.this.getActivity();
      if (activity == null) return null;
      try {
        audioInfo = PrepareAudioTask.prepare((AudioInfo) args[0], (Uri) args[1]);
      } catch (Throwable e) {
        Log.wtf("Fg/AudioOptionsFragment", "WTF", e);
      }
      return audioInfo;
    }
  }
}
