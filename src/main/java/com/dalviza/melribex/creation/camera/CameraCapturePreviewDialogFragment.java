/*
 * Full-screen dialog that previews one captured MediaItem taken from its arguments. For a video it
 * starts a GL surface view with a ClipGLRenderer, wraps the textures the renderer hands back in
 * Surfaces, sizes the container from the file's metadata, and plays the clip in a looping
 * ExoPlayerRenderer. For a photo it loads the image into previewImage. The close, delete and
 * download buttons are wired by the generated ViewBinder. releaseResources stops the player and
 * releases the surfaces, and it runs on pause, on close and after a confirmed delete.
 */
package com.dalviza.melribex.creation.camera;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.MediaItem;
import com.dalviza.melribex.creation.renderer.ClipGLRenderer;
import com.dalviza.melribex.creation.renderer.ExoPlayerRenderer;
import com.dalviza.melribex.creation.renderer.MelribexRendererBuilder;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.glide.GlideApp;
import com.dalviza.melribex.util.ActivityConstants;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.view.AssetView;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoAudio;
import com.google.android.exoplayer.melribex.ClipInfo.ClipInfoVideo;
import com.google.android.exoplayer.melribex.FlipTrackRenderer;
import com.google.android.exoplayer.util.Util;
import java.io.IOException;

public class CameraCapturePreviewDialogFragment extends DialogFragment {

    /**
     * Key under which newInstance stores the item and onCreate reads it back.
     */
    private static final String mediaItemKey = ActivityConstants.extraName("MEDIA_ITEM");

    /**
     * onCreateView calls methods on this without a null check, so the fragment must be created
     * through newInstance.
     */
    private MediaItem mediaItem;

    @Bind(R.id.camera_capture_preview_image)
    ImageView previewImage;

    @Bind(R.id.camera_capture_preview_download_icon)
    ImageView downloadIcon;

    @Bind(R.id.camera_capture_preview_surface_container)
    AssetView surfaceContainer;

    @Bind(R.id.camera_capture_preview_gl_view)
    GLSurfaceView glSurfaceView;

    /**
     * Set only for videos; onPause uses the null check to tell a video preview from a photo
     * preview.
     */
    private ClipGLRenderer glRenderer;
    /**
     * Non-null from a video's onCreateView until the first releaseResources, which sets it to null
     * so that later calls skip it.
     */
    ExoPlayerRenderer playerRenderer;

    /**
     * Built by the renderer listener from its textures; releaseResources releases each one that is
     * set.
     */
    Surface firstSurface;
    Surface secondSurface;
    Surface thirdSurface;
    Surface fourthSurface;
    Surface fifthSurface;

    public CameraCapturePreviewDialogFragment() {
    }

    public interface OnDeleteClickedListener {
        void onDeleteClicked();
    }

    public interface OnDownloadClickedListener {
        void onDownloadClicked();
    }

    /**
     * The owner sets these; when they are null, delete only asks for confirmation and download
     * only animates.
     */
    OnDeleteClickedListener  deleteListener;
    OnDownloadClickedListener downloadListener;

    /**
     * A dialog previewing item, which travels in the arguments under mediaItemKey.
     */
    public static CameraCapturePreviewDialogFragment newInstance(MediaItem item) {
        CameraCapturePreviewDialogFragment fragment = new CameraCapturePreviewDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(mediaItemKey, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent, title-less full-screen theme makes the dialog cover the whole screen.
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        this.mediaItem = getArguments().getParcelable(mediaItemKey);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_camera_capture_preview, container, false);
        // Fills the four view fields and click handlers; this must run before the branches below
        // touch any view.
        ButterKnife.bind(this, view);


        // media type 3 is a video, 1 is a photo
        if (mediaItem.getMediaType() == 3) {
            glRenderer = new ClipGLRenderer();
            // the second texture handed over by the renderer is not used here
            glRenderer.listener = (firstTexture, unusedTexture, secondTexture, thirdTexture, fourthTexture, fifthTexture) -> {
                firstSurface = new Surface(firstTexture);
                secondSurface = new Surface(secondTexture);
                thirdSurface = new Surface(thirdTexture);
                // The third to fifth surfaces are filled once with transparent colour; nothing
                // else in this class draws into them.
                Canvas canvas = thirdSurface.lockCanvas(null);
                canvas.drawColor(getResources().getColor(android.R.color.transparent));
                thirdSurface.unlockCanvasAndPost(canvas);
                fourthSurface = new Surface(fourthTexture);
                canvas = fourthSurface.lockCanvas(null);
                canvas.drawColor(getResources().getColor(android.R.color.transparent));
                fourthSurface.unlockCanvasAndPost(canvas);
                fifthSurface = new Surface(fifthTexture);
                canvas = fifthSurface.lockCanvas(null);
                canvas.drawColor(getResources().getColor(android.R.color.transparent));
                fifthSurface.unlockCanvasAndPost(canvas);


                // The player writes only to firstSurface and to secondSurface, built on
                // secondTexture; all other slots stay null.
                ExoPlayerRenderer player = playerRenderer;
                // playerRenderer can already be null if releaseResources ran before the renderer
                // called back, so it is read once and checked.
                if (player != null) {
                    player.setSurfaces(firstSurface, null, secondSurface, null, null, null);
                }
            };

            // The GLES 2 context version must be set before setRenderer.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(glRenderer);


            // extractMetadata returns null for a missing key and parseInt then throws, so a file
            // without video size or rotation fails here; the finally block still releases the
            // retriever.
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            int width;
            int height;
            int mediaOrientation;
            try {
                metadataRetriever.setDataSource(mediaItem.getSourceUri().getPath());
                width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                mediaOrientation = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            } finally {
                try {
                    metadataRetriever.release();
                } catch (IOException ignored) {
                }
            }
            // A rotation of 90 or 270 means the stored frame is sideways, so the sides are
            // swapped: 1920x1080 rotated 90 becomes 1080x1920.
            if (mediaOrientation == 90 || mediaOrientation == 270) {
                int auxLength = width;
                width = height;
                height = auxLength;
            }
            surfaceContainer.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);


            surfaceContainer.setSize(width, height);
            // A taller clip fills the height and wraps the width, and a wider one does the
            // reverse; for 1080x1920 the height is MATCH_PARENT and the width WRAP_CONTENT, while
            // a square clip wraps both.
            ViewGroup.LayoutParams containerLayoutParams = LayoutParamsBuilder.forParams(surfaceContainer.getLayoutParams())
                    .height(height > width ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT)
                    .width(width > height ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT)
                    .params;
            surfaceContainer.setLayoutParams(containerLayoutParams);

            String userAgent = Util.getUserAgent(getContext(), "ExoPlayerRender");
            playerRenderer = new ExoPlayerRenderer(
                    new MelribexRendererBuilder(getContext(), userAgent)
            );
            playerRenderer.setPlayWhenReady(false);
            playerRenderer.addListener(new ExoPlayerRenderer.Listener() {
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onPlayerStateChanged(int playbackState) {
                    // loop the clip
                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        // Seeking to 0 and setting playWhenReady again restarts playback from the
                        // first frame each time the end is reached.
                        playerRenderer.seekTo(0);
                        playerRenderer.setPlayWhenReady(true);
                    }
                }
            });
            glRenderer.player = playerRenderer;
            playerRenderer.setPlayWhenReady(false);

            // load the single captured clip as one video and one audio track
            Uri sourceUri = mediaItem.getSourceUri();
            long durationMillis = mediaItem.getDurationMillis();
            boolean invertXAxis = mediaItem.getInvertXAxis();
            RectF cropRect = new RectF(0, 0, 1, 1);
            // All clip lists and totals are reset so that only this capture is loaded; for
            // example, a durationMillis of 4500 gives 4,500,000 µs for both tracks and for
            // totalDurationUs.
            playerRenderer.videoClips.clear();
            playerRenderer.audioClips.clear();
            playerRenderer.secondVideoClips.clear();
            playerRenderer.secondAudioClips.clear();
            playerRenderer.photoClips.clear();
            playerRenderer.totalDurationUs = 0L;
            playerRenderer.audioPath = null;
            // Clip lengths and the total are in microseconds. The crop rect 0..1 covers the whole
            // frame. Video and audio come from the same source, with ids 0 and 1.
            playerRenderer.videoClips.add(new ClipInfoVideo(0, sourceUri, 0L, ExoPlayerRenderer.microsPerMilli * durationMillis,
                    cropRect, 0L, 0, null, null, invertXAxis));
            playerRenderer.audioClips.add(new ClipInfoAudio(1, sourceUri, 0L, ExoPlayerRenderer.microsPerMilli * durationMillis,
                    0L, 1.0F));
            playerRenderer.totalDurationUs = ExoPlayerRenderer.microsPerMilli * durationMillis;
            // The track renderers may not exist yet; when they do, they are given the new total
            // through the FlipTrackRenderer cast.
            if (playerRenderer.videoRenderer != null) {
                ((FlipTrackRenderer) playerRenderer.videoRenderer).setDurationUs(playerRenderer.totalDurationUs);
            }
            if (playerRenderer.audioRenderer != null) {
                ((FlipTrackRenderer) playerRenderer.audioRenderer).setDurationUs(playerRenderer.totalDurationUs);
            }

            // prepare, rewind, then start; glSurfaceView.onResume starts the GL rendering thread
            // that draws the frames.
            playerRenderer.prepare();
            playerRenderer.seekTo(0);
            playerRenderer.setPlayWhenReady(true);
            glSurfaceView.onResume();
        } else if (mediaItem.getMediaType() == 1) {
            // A photo is loaded as a bitmap from the URI string; any type other than 1 or 3 leaves
            // the views as the layout sets them.
            String uri = mediaItem.getSourceUri().toString();
            previewImage.setVisibility(View.VISIBLE);
            GlideApp.with(getContext())
                    .asBitmap()
                    .load(uri)
                    .into(previewImage);

        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is torn down on every pause, while the player is built only in onCreateView.
        releaseResources();
        if (glRenderer != null && glSurfaceView != null) {
            glSurfaceView.onPause();
            glRenderer.release();
        }

    }

    @OnClick(R.id.camera_capture_close)
    protected void onClose(View view) {
        releaseResources();
        dismiss();
    }

    @OnClick(R.id.camera_capture_delete)
    protected void onDeleteClicked() {

        // Only type 3 gets the video wording; every other type gets the photo wording.
        int messageLayout = (mediaItem.getMediaType() == 3) ? R.string.fg_string_delete_video : R.string.fg_string_delete_photo;
        Dialogs.createConfirmDialog(
                getContext(),
                messageLayout,
                R.string.fg_string_delete,
                R.string.fg_string_cancel,
                (dialog, which) -> {
                    // Confirming tells deleteListener, then closes the dialog; without a listener
                    // nothing happens.
                    if (deleteListener != null) {
                        // Notifying the owner comes before the player is released and the dialog
                        // is dismissed.
                        deleteListener.onDeleteClicked();
                        releaseResources();
                        dismiss();
                    }
                },
                (dialog, which) -> dialog.cancel()
        ).setCancelable(true);
    }

    @OnClick(R.id.camera_capture_preview_download)
    protected void onDownloadClicked() {
        Animation pulse = AnimationUtils.loadAnimation(getContext(), R.anim.fg_pulse_down_infinite);
        // The pulse starts whether or not a listener is set.
        downloadIcon.startAnimation(pulse);
        if (downloadListener != null) {
            downloadListener.onDownloadClicked();
        }
    }

    /**
     * The player is stopped before it is released, then nulled so that a repeated call does
     * nothing to it; surfaces exist only for videos, hence the null checks.
     */
    final void releaseResources() {
        if (playerRenderer != null) {
            playerRenderer.stop();
            playerRenderer.release();
            playerRenderer = null;
        }
        if (firstSurface != null) {
            firstSurface.release();
        }
        if (secondSurface != null) {
            secondSurface.release();
        }
        if (thirdSurface != null) {
            thirdSurface.release();
        }
        if (fourthSurface != null) {
            fourthSurface.release();
        }
        if (fifthSurface != null) {
            fifthSurface.release();
        }
    }
}
