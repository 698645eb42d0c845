/*
 * Plays a MediaPlayer video into this TextureView's surface and scales it with a transform matrix
 * once the video size is known. Playback needs a prepared player, a start() request and an
 * available surface; onPrepared, start() and onSurfaceTextureAvailable each check all three, so
 * whichever comes last starts the video. The State field lets start() resume a paused video or
 * restart an ended one from the beginning.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.dalviza.melribex.Log;

import java.io.IOException;

/**
 * This is a wrapper for a TextureView and MediaPlayer to help deal with scale issues. The video is scaled to the view with a setTransform statement.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener
{
    /**
     * Picks the pivot of the scale matrix: the view center for CENTER_CROP, the top-left corner
     * for TOP and the bottom-right corner for BOTTOM.
     */
    public static enum ScaleType {
        CENTER_CROP, TOP, BOTTOM
    }

    public enum State {
        UNINITIALIZED, PLAY, STOP, PAUSE, END;
    }

    /**
     * One player is reused across videos; resetPlayer returns it to the idle state before each new
     * source.
     */
    private MediaPlayer mediaPlayer;

    MediaPlayer.OnCompletionListener completionListener = null;
    MediaPlayer.OnPreparedListener preparedListener = null;
    /**
     * The error and info listeners are attached only inside setVideoURI, so they must be set
     * before that call to take effect.
     */
    private MediaPlayer.OnErrorListener errorListener = null;
    private MediaPlayer.OnInfoListener infoListener = null;

    float videoWidth;

    float videoHeight;

    ScaleType scaleType;

    /**
     * Together with dataSourceSet, prepared, playRequested and surfaceReady are the gates checked
     * before playback starts.
     */
    boolean prepared;

    private boolean dataSourceSet;

    boolean playRequested;

    boolean surfaceReady;

    /**
     * Kept so the Surface wrapping the texture can be released when the texture is destroyed.
     */
    private Surface videoSurface;

    State state;

    /**
     * Constructor provided by TextureView
     * @param context The application context
     */
    public TextureVideoView(Context context)
    {
        super(context);
        initView();
    }

    /**
     * Constructor provided by TextureView
     * @param context The application context
     * @param attrs The {@link AttributeSet} object with parameterization
     */
    public TextureVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    /**
     * Constructor provided by TextureView
     * @param context The application context
     * @param attrs The {@link AttributeSet} object with parameterization
     * @param defStyle passed to the base TextureView class.  Not used in this wrapper class.
     */
    public TextureVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView()
    {
        // Don't run MediaPlayer code in the layout editor.
        if (!isInEditMode())
        {
            resetPlayer();
            setScaleType(ScaleType.CENTER_CROP);
            setSurfaceTextureListener(this);
        }
    }

    public void setScaleType(ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }

    private void resetPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        // Clearing the flags drops a pending start request left from the previous video.
        prepared = false;
        playRequested = false;
        state = State.UNINITIALIZED;
    }

    public void setVideoURI(final Uri uri)
    {
        // setDataSource needs an idle player, which resetPlayer provides.
        resetPlayer();

        try
        {
            mediaPlayer.setDataSource(this.getContext(), uri);
            dataSourceSet = true;

            try
            {
                // Change the transform of the texture view after the source video's size has been determined
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
                {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int w, int h)
                    {
                        videoWidth = w;
                        videoHeight = h;

                        float sx = 1, sy = 1;
                        float viewWidth = TextureVideoView.this.getWidth();
                        float viewHeight = TextureVideoView.this.getHeight();

                        // When the video is at least as large as the view both ways the scale is
                        // the size ratio: a 1920x1080 video in a 960x540 view gives sx = sy = 2.
                        if (videoWidth >= viewWidth && videoHeight >= viewHeight) {
                            sx = videoWidth / viewWidth;
                            sy = videoHeight / viewHeight;
                        } else if (videoWidth <= viewWidth && videoHeight <= viewHeight) {
                            // This is for small sizes that need to be expanded
                            sy = viewWidth / videoWidth;
                            // Here the ratios are crossed, sy from the widths and sx from the
                            // heights, so a 320x240 video in a 640x480 view gets 2 on both axes.
                            sx = viewHeight / videoHeight;
                        } else if (viewWidth >= videoWidth) {
                            // The view is at least as wide but shorter than the video, so y is
                            // stretched: a 480x800 video in a 600x600 view gives 1.25 / 0.75,
                            // about 1.67, restoring the 0.6 aspect ratio.
                            sy = viewWidth/videoWidth;
                            sy /= viewHeight/videoHeight;
                        } else if(viewHeight >= videoHeight) {
                            // The mirror case: a 1920x1080 video in a 1080x1920 view gives sx =
                            // 1.78 / 0.5625, about 3.16, with sy left at 1.
                            sx = viewHeight/videoHeight;
                            sx /= viewWidth/videoWidth;
                        }


                        int pivotX;
                        int pivotY;

                        switch (scaleType) {
                            case CENTER_CROP:
                                pivotX = (int) (viewWidth/2);
                                pivotY = (int) (viewHeight/2);
                                break;
                            case TOP:
                                pivotX = 0;
                                pivotY = 0;
                                break;
                            case BOTTOM:
                                pivotX = (int) viewWidth;
                                pivotY = (int) viewHeight;
                                break;
                            default:
                                pivotX = (int) (viewWidth/2);
                                pivotY = (int) (viewHeight/2);
                                break;
                        }

                        Matrix matrix = new Matrix();
                        // The scale is applied around the chosen pivot, so that point of the view
                        // stays fixed while the rest grows or shrinks.
                        matrix.setScale(sx, sy, pivotX, pivotY);
                        setTransform(matrix);
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // END makes the next start() seek back to 0 before playing.
                        state = State.END;
                        if(completionListener != null)
                            completionListener.onCompletion(mp);
                    }
                });

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        prepared = true;
                        // Starts only if a start() call came earlier and the surface exists; the
                        // caller's listener runs after this.
                        if (playRequested && surfaceReady) {
                            start();
                        }
                        if (preparedListener != null) {
                            preparedListener.onPrepared(mp);
                        }
                    }
                });

                if (errorListener != null) {
                    mediaPlayer.setOnErrorListener(errorListener);
                }

                if (infoListener != null) {
                    mediaPlayer.setOnInfoListener(infoListener);
                }

                /* don't start the media player yet... wait for onSurfaceTextureAvailable */
                mediaPlayer.prepareAsync();
            }
            catch (IllegalArgumentException e)
            {
                // When one of these is caught, prepareAsync has not succeeded, so prepared stays
                // false and start() only records the request.
                Log.error("Fg/TextureVideoView", e.getMessage());
            }
            catch (SecurityException e)
            {
                Log.error("Fg/TextureVideoView", e.getMessage());
            }
            catch (IllegalStateException e)
            {
                Log.error("Fg/TextureVideoView", e.toString());
            }
        }
        catch (IOException e)
        {
            Log.error("Fg/TextureVideoView", e.getMessage());
        }
    }

    public final void start()
    {
        // Does nothing until a data source has been set; otherwise it records the request first,
        // so a later onPrepared or onSurfaceTextureAvailable can start playback.
        if(dataSourceSet) {
            playRequested = true;
            if (!prepared || !surfaceReady)
                return;

            // PLAY is left as is, PAUSE resumes where it stopped, END and STOP restart from 0, and
            // UNINITIALIZED starts for the first time.
            switch (state)
            {
                case PLAY:
                    break;
                case PAUSE:
                    state = State.PLAY;
                    mediaPlayer.start();
                    break;
                case END:
                case STOP:
                    state = State.PLAY;
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    break;
                default:
                    state = State.PLAY;
                    mediaPlayer.start();
                    break;
            }
        }
    }

    /**
     * Set a listener to listen for when the video has been prepared for playback
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l)
    {
        preparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l)
    {
        completionListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        this.infoListener = l;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // Wraps the texture in a Surface for the player; this is also the moment a pending start
        // can run.
        videoSurface = new Surface(surface);
        mediaPlayer.setSurface(videoSurface);
        surfaceReady = true;
        if(dataSourceSet && playRequested && prepared)
            start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Clearing surfaceReady first makes start() wait for a new surface, and the player is
        // detached before the Surface is released.
        surfaceReady = false;
        mediaPlayer.setSurface(null);
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
