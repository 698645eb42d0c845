/*
 * Full-screen dialog that plays a bundled tutorial video on a loop, with media controls, until the
 * user taps close or continue. Both of those dismiss it. The video comes from a raw resource URI
 * built from the package name. onPrepared turns on looping and seeks to seekPosition, starting
 * playback only when that position is 0.
 */
package com.dalviza.melribex.creation;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;

public class ReorderEditDialogFragment extends DialogFragment {

    @Bind(R.id.reorder_edit_video)      VideoView videoView;

    MediaController mediaController;

    /**
     * Resume point in milliseconds used by onPrepared. At 0 the video starts playing; any other
     * value leaves it paused at that point.
     */
    private int seekPosition = 0;

    public static ReorderEditDialogFragment newInstance() {
        return new ReorderEditDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent fullscreen theme with no title lets the dialog cover the whole screen over
        // the activity beneath.
        this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_reorder_edit, container, false);

        ButterKnife.bind(this, view);

        // Reuses the existing controller when onCreateView runs again on the same fragment
        // instance.
        if (mediaController == null) {
            // create an object of media controller
            mediaController = new MediaController(getContext());
        }
        try {
            // set the media controller in the VideoView
            videoView.setMediaController(mediaController);

            videoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.fg_reorder_edit_tutorial));

        } catch (Exception e) {
            // A failure here is only logged, and the view setup below still runs.
            Log.w("Error", e.getMessage());
            e.printStackTrace();
        }

        // Draws the video's surface above the rest of this window's content.
        videoView.setZOrderOnTop(true);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            // Loop the video and resume from the saved position
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoView.seekTo(seekPosition);
                if (seekPosition == 0) {
                    videoView.start();
                }
            }
        });
        return view;
    }

    @OnClick({R.id.reorder_edit_close, R.id.reorder_edit_continue})
    protected void onContinue(View v) {
        dismiss();
    }

}
