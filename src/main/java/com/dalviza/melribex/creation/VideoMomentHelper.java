/*
 * Serves the options for a video already picked into a melribex: a bottom sheet offers editing,
 * which reopens ClipPickerActivity with the moment's saved working URI, mix-audio setting and
 * speed rate, or removal, which takes the moment out of the melribex, saves it as current through
 * CreationApi and tells the listener. openClipPicker starts the same activity for a fresh pick.
 */
package com.dalviza.melribex.creation;

import android.app.Activity;
import android.view.View;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMelribex;
import com.dalviza.melribex.api.creation.CreationFlipagrams;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.model.album.Album;
import com.dalviza.melribex.view.BottomSheetDialogs;

public class VideoMomentHelper {

    private Activity activity;
    private Album album;
    CreationMelribex melribex;
    OnDeselectVideoListener listener;

    public VideoMomentHelper(Activity activity, CreationMelribex melribex, Album album, OnDeselectVideoListener listener) {
        this.activity = activity;
        this.melribex = melribex;
        this.album = album;
        this.listener = listener;
    }

    public final void showOptions(final MediaItem item, final int position) {
        new BottomSheetDialogs.Builder(activity)
                .addItem(R.string.fg_string_edit_video_selection, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Runs on tap with the item and position captured when the sheet was
                        // built.
                        editMoment(item, position);
                    }
                })
                .addItem(R.string.fg_string_remove_video_selection, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The melribex is saved as current before the listener is told, and the
                        // listener may be null.
                        CreationFlipagrams.removeMoment(melribex, item);
                        CreationApi.getInstance().saveAsCurrent(melribex);
                        if (listener != null) {
                            listener.onDeselect();
                        }
                    }
                })
                .create().show();
    }

    public final void openClipPicker(MediaItem item, int position) {
        // The fourth argument is false here and true in editMoment; the working URI is null and
        // the speed rate 1f, since nothing has been saved for this pick.
        ClipPickerActivity.start(activity, item, album, false, position, null, true, 1f);
    }

    public final void editMoment(MediaItem item, int position) {
        // edit an already created moment
        CreationMoment moment = CreationFlipagrams.findMoment(melribex, item);
        ClipPickerActivity.start(activity, moment.getMediaItem(), album, true, position, moment.getWorkingUri(),
                moment.getMixAudio(), moment.getSpeedRate());
    }

    /**
     * Told after a moment is removed and the melribex saved as current.
     */
    public static interface OnDeselectVideoListener {
        public void onDeselect();
    }

}
