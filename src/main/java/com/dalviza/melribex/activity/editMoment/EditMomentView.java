/*
 * Hosts the editing surface for one moment: a still image that the user pans and zooms, an
 * optional video player view, and a text overlay whose selected item is styled through property
 * panels and a text entry view. setState is the central switch, called from touches, clicks and
 * player completion; it sets the visibility of the panels, play button and duration label, and the
 * padding colors for the chosen mode. setMoment has to run before any state or method that reads
 * moment: it loads the image, sets the rotation and crop, and for videos creates and configures
 * the player. Crop changes flow from the pan/zoom adapter through getCropRect to the player, the
 * moment's clips and the EditMomentViewListener. getMoment writes the crop, rotation and texts
 * back into the same moment.
 */
package com.dalviza.melribex.activity.editMoment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.dalviza.melribex.BaseActivity;
import com.dalviza.melribex.Config;
import com.dalviza.melribex.Log;
import com.dalviza.melribex.R;
import com.dalviza.melribex.activity.videopicker.VideoMomentPlayerView;
import com.dalviza.melribex.dialog.Dialogs;
import com.dalviza.melribex.model.Clip;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.util.Font;
import com.dalviza.melribex.util.Graphics;
import com.dalviza.melribex.util.Prefs;
import com.dalviza.melribex.util.Tracking;
import com.dalviza.melribex.util.player.MelribexExoPlayer;

import melribex.android.widget.CheckerboardView;
import melribex.android.widget.PadToSquareRelativeLayout;
import melribex.android.widget.RatioDynamicLayout;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class EditMomentView extends FrameLayout {

    /**
     * Shows the photo, or for a video the frame decoded in setMoment; panZoomAdapter moves it, and
     * its drawable's intrinsic size feeds getCropRect.
     */
    public ImageView stillImage;

    /**
     * Owns the image matrix for stillImage; cropCalculator holds the live content rect and
     * rotation, while workCalculator is filled and run only inside getCropRect.
     */
    ImageViewPanZoomAdapter panZoomAdapter;

    /**
     * Set once the still image has been loaded; pan and zoom work waits for it.
     */
    private AtomicBoolean imageLoaded = new AtomicBoolean(false);

    /**
     * Assigned in setMoment; the Still state, the touch handler, getCropRect and notifyCropChanged
     * all dereference it, so they need setMoment to have run first.
     */
    public Moment moment;

    private View playButton;
    public VideoMomentPlayerView videoPlayer;
    /**
     * Its inner area, padding excluded, becomes the content rect handed to the crop calculator in
     * onLayout; setState changes its padding and frame colors per state.
     */
    private PadToSquareRelativeLayout bleedLayout;

    EditMomentOverlayLayout textOverlay;

    private TextPropertyView textPropertySelector;
    private TextPropertyView textPropertyButtons;
    private TextEntryView textEntry;

    private EditMomentViewListener listener;

    /**
     * Reused on every layout pass and copied into cropCalculator.contentRect.
     */
    private final RectF contentRect = new RectF();


    /**
     * Read from the styled attributes; the still and paused states put these back after
     * VideoPlaying switches the padding to white.
     */
    private int paddingColor;
    private int paddingFrameColor;

    /**
     * Receives playback events forwarded by playerListener and crop updates from
     * notifyCropChanged; every call is null-checked, so setting a listener is optional.
     */
    public interface EditMomentViewListener {
        public void onPlaybackStarted();

        public void onPlaybackStopped();

        public void onPlaybackPaused();

        public void onPlaybackCompleted();

        public void onProgress(float progress);

        /**
         * Called during the pan & zoom process.
         *
         * @param newCropRect The new rect of the image that is
         *                    to be cropped.
         */
        public void onCropChanged(RectF newCropRect, boolean isUserInteractionComplete, boolean zoomGestureDetected);

        public void onPlayRequested();
    }

    private State state;

    /**
     * Still is a routing value that setState turns into Photo or VideoStill by moment.hasVideo.
     * The text states are layered: each first calls setState for the state beneath it (TextFont on
     * TextColor, TextColor on TextCollapsed, TextCollapsed and TextEdit on Still) and then adjusts
     * a few views.
     */
    public enum State {
        Uninitialized,
        Photo,               // A still image.
        VideoStill,
        Still,
        VideoPlaying,
        VideoPaused,
        TextCollapsed,       // State machine is at the top-level text menu
        TextColor,           // State machine is at the color selection
        TextFont,            // State machine is at the font selection
        TextEdit             // Keyboard is up.
    }

    /**
     * Lets the host react as text editing starts and ends; it is optional and every call site
     * checks it for null.
     */
    public interface TextModeCallbacks {
        void enterTextMode();

        void exitTextMode();

        boolean isTextModeActive();

        void onTextEntryFinished();
    }

    private TextModeCallbacks textModeCallbacks = null;

    private TextView videoLengthText;
    private View videoLengthView;
    private View titleButton;

    /// The checkerboard background for transparency
    private CheckerboardView checkerboard;

    public EditMomentView(Context context) {
        this(context, null);
    }

    public EditMomentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private PadToSquareRelativeLayout videoViewLayout;
    private ProgressBar loadingProgress;

    private final int whiteColor;
    private final int transparentColor;

    /**
     * Inflates the layout, caches the child views, applies the styled attributes to the bleed
     * layout and checkerboard, and wires the play button, text panels, overlay and pan/zoom touch
     * handling.
     */
    public EditMomentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_edit_moment, this);

        final Resources rez = context.getResources();
        whiteColor = rez.getColor(android.R.color.white);
        transparentColor = rez.getColor(android.R.color.transparent);

        // A layout editor preview only gets the inflation and the two colors; the final fields
        // must be assigned before this return for the constructor to compile.
        if (isInEditMode()) {
            return;
        }

        stillImage = ImageView.class.cast(findViewById(R.id.still));

        bleedLayout = PadToSquareRelativeLayout.class.cast(findViewById(R.id.bleedLayout));
        videoViewLayout = PadToSquareRelativeLayout.class.cast(findViewById(R.id.videoViewLayout));

        textOverlay = EditMomentOverlayLayout.class.cast(findViewById(R.id.textRoot));

        checkerboard = CheckerboardView.class.cast(findViewById(R.id.checkerboard));

        playButton = findViewById(R.id.playButton);
        videoLengthView = findViewById(R.id.videoLength);
        videoLengthText = TextView.class.cast(findViewById(R.id.videoLengthText));
        titleButton = findViewById(R.id.clickFotTitleButton);

        textPropertyButtons = TextPropertyView.class.cast(findViewById(R.id.textPropertyButtons));

        textPropertySelector = TextPropertyView.class.cast(findViewById(R.id.textPropertySelector));

        textEntry = TextEntryView.class.cast(findViewById(R.id.textEntry));

        loadingProgress = ProgressBar.class.cast(findViewById(R.id.progressLoading));

        // Attributes are read by index from the EditMomentView styleable; missing values give zero
        // dimensions and colors, and three checkerboard squares in each direction.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.EditMomentView, defStyle, 0);
        int paddingPixels = (int) array.getDimension(4, 0.0f);
        paddingColor = array.getColor(5, 0);
        paddingFrameColor = array.getColor(1, 0);
        int paddingFrameWidth = (int) array.getDimension(0, 0.0f);
        int checkerboardHorizontalSquares = array.getInt(2, 3);
        int checkerboardVerticalSquares = array.getInt(3, 3);
        array.recycle();

        bleedLayout.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
        bleedLayout.setPaddingColor(paddingColor);
        bleedLayout.setPaddingFrameColor(paddingFrameColor);
        bleedLayout.setPaddingFrameWidth(paddingFrameWidth);
        checkerboard.setHorizontalSquares(checkerboardHorizontalSquares);
        checkerboard.setVerticalSquares(checkerboardVerticalSquares);
        // The checkerboard grid lines reuse the padding frame's color and width.
        checkerboard.setLineColor(paddingFrameColor);
        checkerboard.setLineWidth(paddingFrameWidth);

        // Uninitialized is the only state whose case reads neither moment nor the player, so it
        // can run before setMoment.
        setState(State.Uninitialized);  // This just sets it early

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is set to VideoPlaying before the player call; if the player was
                // already playing it is paused and the state moves on to VideoPaused, so the one
                // button toggles between play and pause.
                setState(State.VideoPlaying);
                if (listener != null) {
                    listener.onPlayRequested();
                }
                // Pushes the current crop to the player and clips before playback starts or
                // resumes.
                notifyCropChanged(false, false);
                if(videoPlayer.isFinished()) {
                    videoPlayer.play();
                } else if(videoPlayer.isPaused()){
                    videoPlayer.resume();
                } else if(videoPlayer.isPlaying()) {
                    videoPlayer.pause();
                    setState(State.VideoPaused);
                }

            }
        });

        // Shared by both property panels, so the buttons and the selector drive the same states
        // and edit the same selected view.
        final TextPropertyView.SimpleListener textPropertyListener = new TextPropertyView.SimpleListener() {
            @Override
            public void onColorButtonClick() {
                setState(State.TextColor);
            }

            @Override
            public void onFontButtonClick() {
                setState(State.TextFont);
            }

            @Override
            public void onDoneClick() {
                textOverlay.clearSelection();
                setState(State.Still);
            }

            @Override
            public void onColorChanged(int newColor) {
                // Only a selected TextInfoView is changed; with nothing selected, or another kind
                // of view selected, the new color is ignored.
                View selected = textOverlay.getSelectedView();

                if (selected != null && selected instanceof TextInfoView) {
                    TextInfoView textInfoView = TextInfoView.class.cast(selected);

                    TextProperties properties = textInfoView.getTextProperties();
                    properties.setColor(newColor);
                    // The change reaches the view through setTextProperties; onFontSelected below
                    // follows the same read, change and write-back order.
                    textInfoView.setTextProperties(properties);
                }
            }

            @Override
            public void onFontSelected (Font newFont) {
                View selected = textOverlay.getSelectedView();
                if (selected != null && selected instanceof TextInfoView) {
                    TextInfoView textInfoView = TextInfoView.class.cast(selected);

                    TextProperties properties = textInfoView.getTextProperties();
                    properties.setFont(newFont);
                    textInfoView.setTextProperties(properties);
                    // Each font choice is reported as a tracking event carrying the font name.
                    Tracking.trackEvent("Creation", "FontTapped", newFont.name, 1);
                }
            }
        };

        textPropertyButtons.setListener(textPropertyListener);
        textPropertySelector.setListener(textPropertyListener);

        textEntry.setListener(new TextEntryView.Listener() {
            @Override
            public void onDone(TextProperties properties) {
                View selected = textOverlay.getSelectedView();

                if (selected != null && selected instanceof TextInfoView) {
                    // A selected text view is being edited; update its properties
                    TextInfoView textInfoView = TextInfoView.class.cast(selected);
                    RatioDynamicLayout.LayoutParams layoutParams =
                            (RatioDynamicLayout.LayoutParams) textInfoView.getLayoutParams();
                    // A text stays a placeholder only while the entry has not edited it:
                    // placeholder true with edited false gives true, and once edited is true the
                    // result is false.
                    layoutParams.placeholder = textInfoView.placeholder && !properties.edited;
                    textInfoView.setTextProperties(properties);
                }

                // Whether confirmed or cancelled, the selection is cleared and the view returns to
                // its still state.
                textOverlay.clearSelection();
                setState(State.Still);
                if (textModeCallbacks != null) {
                    textModeCallbacks.onTextEntryFinished();
                }
            }

            @Override
            public void onCancel() {
                textOverlay.clearSelection();
                setState(State.Still);
                if (textModeCallbacks != null) {
                    textModeCallbacks.onTextEntryFinished();
                }
            }
        });

        textOverlay.setOverlayListener(new EditMomentOverlayLayout.OverlayListener() {
            // Keeps the entry view and both property panels showing the properties of the text
            // view just chosen; only the entry view gets the watermark flag.
            private void applyTextProperties(TextProperties properties, boolean isWatermark) {
                textEntry.setTextProperties(properties);
                textEntry.setWatermark(isWatermark);
                textPropertyButtons.setTextProperties(properties);
                textPropertySelector.setTextProperties(properties);
            }

            @Override
            public boolean canSelectView() {
                // Returns true only when this call closed an active text mode; without callbacks,
                // or with text mode inactive, it returns false.
                boolean didActivateTextModeExit = false;

                if (textModeCallbacks != null && textModeCallbacks.isTextModeActive()) {
                    textModeCallbacks.exitTextMode();
                    didActivateTextModeExit = true;
                }

                return didActivateTextModeExit;
            }

            @Override
            public void onTextViewSelected(TextInfoView textInfoView, boolean isWatermark) {
                // setState makes the property buttons visible before they receive the chosen
                // view's properties.
                setState(State.TextCollapsed);
                applyTextProperties(textInfoView.getTextProperties(), isWatermark);
            }

            @Override
            public void onTextViewClicked(TextInfoView textInfoView, boolean isWatermark) {
                // A click on a text opens keyboard entry (TextEdit) rather than the collapsed
                // property menu that selection opens.
                setState(State.TextEdit);
                applyTextProperties(textInfoView.getTextProperties(), isWatermark);
            }

            @Override
            public void onSelectionCleared() {
                setState(State.Still);
            }
        });

        // userTouchListener is given raw touches on the still image; its return value decides
        // whether the event counts as consumed.
        panZoomAdapter = new ImageViewPanZoomAdapter(stillImage);
        panZoomAdapter.userTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stays false unless a case below claims the event, so until the image has loaded
                // every touch falls through.
                boolean processedResult = false;

                // Don't process *any* pan/zoom events until the image is loaded.
                if (imageLoaded.get()) {
                    // Masking drops the pointer index bits, so multi-touch events compare as their
                    // plain action codes.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            processedResult = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Every move is reported as user interaction, marked as a zoom when
                            // two or more pointers are down; moves are not claimed.
                            if(event.getPointerCount() >= 2){
                                // Multiple touch points; this is a zoom gesture.
                                notifyCropChanged(true, true);
                            } else {
                                // Single point; this is a pan gesture.
                                notifyCropChanged(true, false);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // On lift, a video moment outside the text states toggles playback
                            // through the play button; a photo, or any moment in a text state,
                            // clears the text selection instead.
                            if (moment.hasVideo
                                    && state != State.TextCollapsed && state != State.TextColor
                                    && state != State.TextFont && state != State.TextEdit) {
                                // Only do this for video moments, not photo moments.
                                playButton.callOnClick();
                            } else {
                                textOverlay.clearSelection();
                            }
                            processedResult = true;
                            break;
                    }
                }


                // Fall through to the next item
                return processedResult;
            }
        };

        titleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters the text menu and removes placeholder texts.
                collapseText();
            }
        });

        // The loading spinner starts hidden.
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputes the content rect as the bleed layout inset by its padding, then reapplies the
        // image matrix, but only once a drawable exists; a bleed layout from 0,0 to 1080,1080 with
        // 40 px padding gives 40,40 to 1040,1040.
        super.onLayout(changed, left, top, right, bottom);

        if (stillImage.getDrawable() != null) {
            contentRect.set(bleedLayout.getLeft() + bleedLayout.getPaddingLeft(),
                    bleedLayout.getTop() + bleedLayout.getPaddingTop(),
                    bleedLayout.getRight() - bleedLayout.getPaddingRight(),
                    bleedLayout.getBottom() - bleedLayout.getPaddingBottom());
            panZoomAdapter.cropCalculator.contentRect.set(contentRect);
            panZoomAdapter.applyMatrix();
        }
    }

    public void setListener(EditMomentViewListener listener) {
        this.listener = listener;
    }

    /**
     * getCropRect later reads the resulting image matrix back to compute the crop.
     */
    public void setCropRect(RectF cropRect) {
        panZoomAdapter.setCropRect(cropRect);
    }

    public void setTextModeCallbacks(TextModeCallbacks textModeCallbacks) {
        this.textModeCallbacks = textModeCallbacks;
    }

    /**
     * Throws when the overlay has no watermark view, so callers may only use it when one exists.
     */
    public final void editWatermark() {
        if (textOverlay.watermarkView == null) {
            throw new IllegalStateException("Can't edit non-existent watermark");
        }
        textOverlay.editTextView(textOverlay.watermarkView);
    }

    /**
     * Returns this for chaining. The base cases set the visibility of every view they manage; the
     * layered text cases rely on the state beneath them and change only what differs.
     */
    public final EditMomentView setState(State state) {
        this.state = state;

        // Every state change shows the player view again, including after releasePlayer hid it.
        if (videoPlayer != null) {
            videoPlayer.setVisibility(VISIBLE);
        }

        switch (state) {
            case Uninitialized:
                // This state is used to ensure that you're initializing the state machine correctly.
                stillImage.setVisibility(View.GONE);
                bleedLayout.setPaddingColor(paddingColor);
                bleedLayout.setPaddingFrameColor(paddingFrameColor);
                checkerboard.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                videoLengthView.setVisibility(View.GONE);
                textPropertyButtons.setVisibility(View.GONE);
                textPropertySelector.setVisibility(View.GONE);
                textEntry.setVisibility(View.GONE);
                titleButton.setVisibility(View.GONE);
                break;

            case Photo: {

                trackPlayerShown();
                stillImage.setVisibility(VISIBLE);
                bleedLayout.setPaddingColor(paddingColor);
                bleedLayout.setPaddingFrameColor(paddingFrameColor);
                checkerboard.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                videoLengthView.setVisibility(View.GONE);
                textPropertyButtons.setVisibility(View.GONE);
                textPropertySelector.setVisibility(View.GONE);
                textEntry.setVisibility(View.GONE);
                // The title button shows only while there is neither a title nor a placeholder
                titleButton.setVisibility(textOverlay.titleEnabled && textOverlay.titleView == null
                        && textOverlay.getPlaceholderView() == null ? View.VISIBLE : View.GONE);
                textOverlay.setVisibility(View.VISIBLE);
                break;
            }

            case VideoStill: {
                trackPlayerShown();
                stillImage.setVisibility(VISIBLE);
                // VideoStill shows the frame at full opacity; the playing and paused states set
                // alpha to 0 but keep it VISIBLE, so it keeps its layout and stays touchable.
                stillImage.setAlpha(1f);
                bleedLayout.setPaddingColor(paddingColor);
                // Video moments get a transparent frame while photos keep the attribute frame
                // color.
                bleedLayout.setPaddingFrameColor(transparentColor);
                checkerboard.setVisibility(View.VISIBLE);
                playButton.setVisibility(VISIBLE);
                videoLengthView.setVisibility(VISIBLE);
                // Refreshes the duration label from the moment's clips each time this state is
                // entered.
                updateDurationText();
                textPropertyButtons.setVisibility(View.GONE);
                textPropertySelector.setVisibility(View.GONE);
                textEntry.setVisibility(View.GONE);
                titleButton.setVisibility(View.GONE);
                textOverlay.setVisibility(View.VISIBLE);
                break;
            }

            case Still: {
                // Resolves to the concrete still state, then reports that text entry is over; the
                // text states pass through here, so onTextEntryFinished fires before their
                // enterTextMode call.
                setState(moment.hasVideo ? State.VideoStill : State.Photo);
                if (textModeCallbacks != null) {
                    textModeCallbacks.onTextEntryFinished();
                }
                break;
            }

            case VideoPlaying: {
                stillImage.setVisibility(VISIBLE);
                stillImage.setAlpha(0f);
                // While playing, both padding and frame are white; the still and paused states
                // restore the attribute colors.
                bleedLayout.setPaddingColor(whiteColor);
                bleedLayout.setPaddingFrameColor(whiteColor);
                checkerboard.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                videoLengthView.setVisibility(View.GONE);
                textPropertyButtons.setVisibility(View.GONE);
                textPropertySelector.setVisibility(View.GONE);
                textEntry.setVisibility(View.GONE);
                textOverlay.setVisibility(View.VISIBLE);
                break;
            }

            case VideoPaused: {
                stillImage.setVisibility(VISIBLE);
                stillImage.setAlpha(0f);
                bleedLayout.setPaddingColor(paddingColor);
                bleedLayout.setPaddingFrameColor(transparentColor);
                checkerboard.setVisibility(View.GONE);
                playButton.setVisibility(VISIBLE);
                videoLengthView.setVisibility(VISIBLE);
                textPropertyButtons.setVisibility(View.GONE);
                textPropertySelector.setVisibility(View.GONE);
                textEntry.setVisibility(View.GONE);
                break;
            }

            case TextCollapsed: {
                setState(State.Still);
                // Hides the title button that Photo may have shown, and pauses any player while
                // text is being styled.
                titleButton.setVisibility(View.GONE);

                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
                if (textModeCallbacks != null) {
                    textModeCallbacks.enterTextMode();
                }

                // Only the top-level property buttons show; the selector and entry view are
                // hidden.
                textPropertyButtons.setVisibility(View.VISIBLE);
                textPropertySelector.setVisibility(View.GONE);
                textEntry.setVisibility(View.GONE);

                playButton.setVisibility(View.GONE);
                break;
            }

            case TextColor: {
                // Builds on TextCollapsed and adds the property selector in color mode.
                setState(State.TextCollapsed);
                textPropertySelector.setVisibility(View.VISIBLE);
                textPropertySelector.setMode(TextPropertyView.Mode.Color);
                textEntry.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
            }

            case TextFont: {
                // Reuses the whole TextColor setup and only switches the selector to font mode.
                setState(State.TextColor);
                textPropertySelector.setMode(TextPropertyView.Mode.Font);
                playButton.setVisibility(View.GONE);
                break;
            }

            case TextEdit: {
                // Builds on Still rather than TextCollapsed, so the property buttons stay hidden
                // and only the entry view is shown.
                setState(State.Still);
                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
                if (textModeCallbacks != null) {
                    textModeCallbacks.enterTextMode();
                }

                textEntry.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                break;
            }

            default:
                break;
        }

        return this;
    }

    public void setMoment(final Moment myMoment, boolean isTransient) {
        // The context must be a BaseActivity; the cast throws otherwise.
        final BaseActivity activity = BaseActivity.class.cast(getContext());

        this.moment = myMoment;

        try {
            // The video frame is decoded synchronously, so the image counts as loaded at once and
            // pan/zoom works immediately.
            if (myMoment.hasVideo) {
                final Bitmap bmp = Graphics.decodeBitmap(myMoment.uri, 0);
                stillImage.setImageBitmap(bmp);
                imageLoaded.set(true);

            } else {
                // The photo loads asynchronously, so the flag is cleared first; touches and crop
                // reads wait until the request listener sets it.
                imageLoaded.set(false);

                Glide.b(getContext())
                     .a(myMoment.uri)
                     .b(new RequestListener() {
                         @Override
                         public final boolean a(Object resource) {
                             imageLoaded.set(true);
                             return false;
                         }
                     })
                     .a(R.color.fg_color_placeholder)
                     .c(R.color.fg_color_placeholder)
                     .b(R.color.fg_color_placeholder)
                     .e()
                     .a(stillImage);
            }

        } catch (IOException e) {
            // Show the error, then close the activity.
            Dialogs.showError(activity, e, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.setResult(0);
                    activity.finish();
                }
            });
            // On failure the moment is assigned but rotation, overlay, crop and state are left
            // untouched.
            return;
        }

        // The moment's rotation reaches the adapter before either branch below applies a crop
        // rect.
        panZoomAdapter.setRotation(myMoment.rotation);
        textOverlay.setMoment(myMoment);

        // Videos get their crop from the first clip or the default crop mode in setupVideoPlayer;
        // photos use the stored moment.crop.
        if (myMoment.hasVideo) {
            ensurePlayer();
            setupVideoPlayer();
        } else {
            setCropRect(myMoment.crop);
        }
        trackPlayerShown();
        setState(State.Still);
    }

    private void trackPlayerShown() {
        if (videoPlayer != null) {
            Prefs.getEditorPlayerShown();
        }
    }

    // Show the movie on a TextureView
    private void setupVideoPlayer() {
        if (moment.hasVideo) {
            videoPlayer.setMoment(moment);

            videoPlayer.clearSlides();
            videoPlayer.buildSlides(moment.mixAudio);
            // The rotation is cast to int before dividing, so 270 gives 3 quarter turns and 45
            // gives 0.
            videoPlayer.quarterTurns = (int) moment.rotation / 90;
            // The crop comes from the first clip; with no clips and default crop mode 1, a default
            // rect is computed from the still's intrinsic size, which needs the frame set in
            // setMoment.
            if (moment.clips.size() > 0) {
                RectF cropRect = moment.clips.get(0).getCropRect();
                setCropRect(cropRect);
            } else if (Prefs.getDefaultCropMode() == 1) {
                setCropRect(Graphics.defaultCropRect(stillImage.getDrawable().getIntrinsicWidth(), stillImage.getDrawable().getIntrinsicHeight()));
            }
        }
    }

    public final Moment getMoment() {
        // A copy is stored so the moment's crop does not share memory with the adapter's working
        // rect.
        moment.crop = getCropRect(true);
        moment.rotation = panZoomAdapter.cropCalculator.rotation;
        textOverlay.writeToMoment(moment);

        // The text dump runs only when the app store setting is DEV.
        if (Config.appStore.equals(Config.AppStore.DEV)) {
            Log.debug("Fg/Moment", "watermark=" + (moment.watermark == null ? "<null>" : moment.watermark.text)
                    + " title=" + (moment.title == null ? "<null>" : moment.title.text));
            for (int i = 0; i < moment.texts.size(); i++) {
                Log.debug("Fg/Moment", i + ": " + moment.texts.get(i).text);
            }
        }

        return moment;
    }

    /**
     * Returns the current crop rectangle.
     *
     * @param copy Flag indicating whether the returned {@link RectF}
     *             should be a copy.  If not, it references memory
     *             from the {@link ImageViewPanZoomAdapter} and
     *             should not be modified.
     * @return the crop, possibly using working memory already in the
     * ImageViewPanZoomAdapter.
     */
    private RectF getCropRect(boolean copy) {
        // A photo falls back to the stored moment.crop until it has loaded with a drawable of
        // positive width and height; videos skip this check because setMoment decodes their frame
        // synchronously.
        if (!moment.hasVideo) {
            if (!imageLoaded.get()) {
                return moment.crop;
            }
            ImageView image = panZoomAdapter.imageView;
            if (image.getDrawable() == null || image.getDrawable().getIntrinsicWidth() <= 0
                    || image.getDrawable().getIntrinsicHeight() <= 0) {
                return moment.crop;
            }
        }

        // workCalculator gets a snapshot of the live content rect, rotation, image matrix and
        // drawable size, so cropCalculator itself is left unchanged.
        panZoomAdapter.workCalculator.contentRect.set(panZoomAdapter.cropCalculator.contentRect);
        panZoomAdapter.workCalculator.rotation = panZoomAdapter.cropCalculator.rotation;
        panZoomAdapter.workCalculator.imageMatrix.set(panZoomAdapter.imageView.getImageMatrix());
        panZoomAdapter.workCalculator.drawableSize.set(panZoomAdapter.imageView.getDrawable().getIntrinsicWidth(),
                panZoomAdapter.imageView.getDrawable().getIntrinsicHeight());
        RectF crop = panZoomAdapter.workCalculator.calculate().getCropRect();
        // Without a copy the rect belongs to workCalculator; getMoment and onSaveInstanceState ask
        // for a copy, notifyCropChanged does not.
        if (copy) {
            RectF result = new RectF();
            result.set(crop);
            return result;
        }
        return crop;
    }

    public final void releasePlayer() {
        // Frees the ExoPlayer and drops the player reference but keeps the view object, which
        // stays hidden until the next setState shows it again.
        if (videoPlayer != null) {
            // Drop pending handler messages before releasing the player
            videoPlayer.handler.removeMessages(187);
            if (videoPlayer.player != null) {
                MelribexExoPlayer melribexPlayer = videoPlayer.player;
                melribexPlayer.playbackState = 1;
                melribexPlayer.surface = null;
                melribexPlayer.exoPlayer.release();
                videoPlayer.player = null;
            }

            videoPlayer.setVisibility(View.GONE);
        }
    }

    public final void collapseText() {
        setState(State.TextCollapsed);
        if (textModeCallbacks != null) {
            textModeCallbacks.enterTextMode();
        }

        // Opens the text menu and then removes placeholder texts from the overlay.
        textOverlay.removePlaceholders();
    }

    public void setMixAudio(boolean mixAudio) {
        // Nothing happens when the flag is unchanged; for a video the still state is shown,
        // playback stopped and the slides rebuilt with the new mix setting.
        if (mixAudio != moment.mixAudio) {
            moment.mixAudio = mixAudio;
            if (moment.hasVideo) {
                setState(State.VideoStill);
                videoPlayer.stop();
                setupVideoPlayer();
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedState ss = new SavedState(superState);

        // The field named scale holds the rotation; the crop is saved as a copy.
        ss.scale = panZoomAdapter.cropCalculator.rotation;
        ss.cropRect = getCropRect(true);
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that is not a SavedState makes the cast throw.
        SavedState ss = SavedState.class.cast(state);
        super.onRestoreInstanceState(ss.getSuperState());

        // Rotation is restored before the crop, the same order setMoment uses.
        panZoomAdapter.setRotation(ss.scale);
        setCropRect(ss.cropRect);
    }

    /**
     * The fields must be read in the same order writeToParcel writes them: super state, rotation
     * float, crop rect.
     */
    protected static class SavedState extends BaseSavedState {

        float scale = 0f;
        RectF cropRect = null;

        public SavedState(Parcel source) {
            super(source);

            scale = source.readFloat();
            cropRect = source.readParcelable(null);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeFloat(scale);
            out.writeParcelable(cropRect, 0);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Lazily creates the videoPlayer and adds it to the video layout.
     */
    public final void ensurePlayer() {
        if (videoPlayer == null) {
            videoPlayer = new VideoMomentPlayerView(getContext());

            videoPlayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The shared playerListener forwards this player's events to the view listener.
            videoPlayer.setListener(playerListener);
            videoViewLayout.addView(videoPlayer);
        }
    }

    public final void restorePlayer() {
        // Recreates the player only if removePlayer last found one to remove; the new view is
        // attached but not given the moment or slides here.
        if (playerPending) {
            ensurePlayer();
        }
    }

    private boolean playerPending = false;

    public final void removePlayer() {
        // playerPending records whether a player existed at removal, so restorePlayer knows
        // whether to rebuild one.
        if (videoPlayer == null) {
            playerPending = false;
            return;
        } else {
            playerPending = true;
        }

        videoViewLayout.removeView(videoPlayer);
        videoPlayer = null;
    }

    public final void notifyCropChanged(boolean isUserInteraction, boolean zoomGestureDetected) {
        // For photos nothing happens until the image has loaded; video moments always go on.
        if (imageLoaded.get() || moment.hasVideo) {
            RectF crop = getCropRect(false);

            // For video moments videoPlayer must exist here; an unreleased player gets the crop,
            // and every clip of the moment gets the same rect.
            if (moment.hasVideo && !videoPlayer.isPlayerReleased()) {
                videoPlayer.cropRect = crop;
                videoPlayer.applyCropRect();
                videoPlayer.isPaused();

                // Changing the crop rect applies it to every clip of the moment.
                for(Clip clip : moment.clips) {
                    clip.setCropRect(crop);
                }
            }

            // The listener receives the un-copied working rect.
            if (EditMomentView.this.listener != null) {
                EditMomentView.this.listener.onCropChanged(crop, isUserInteraction, zoomGestureDetected);
            }
        }
    }

    private final VideoMomentPlayerView.OnVideoMomentPlayerViewListener playerListener =
        new VideoMomentPlayerView.OnVideoMomentPlayerViewListener() {

            @Override
            public final void onPlaybackStarted() {
                if (EditMomentView.this.listener != null) {
                    EditMomentView.this.listener.onPlaybackStarted();
                }
            }

            @Override
            public final void onProgress(float progress) {
                if (EditMomentView.this.listener != null) {
                    EditMomentView.this.listener.onProgress(progress);
                }
            }

            @Override
            public final void onCompleted() {
                // setState touches views, so completion is posted to the UI thread; when the
                // context is not an Activity the event is dropped.
                if (getContext() instanceof Activity) {
                    Activity.class.cast(getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setState(State.VideoStill);
                            if (EditMomentView.this.listener != null) {
                                EditMomentView.this.listener.onPlaybackPaused();
                            }
                        }
                    });
                }
            }

            @Override
            public final void onPaused() {
                if (EditMomentView.this.listener != null) {
                    EditMomentView.this.listener.onPlaybackStopped();
                }
            }

            @Override
            public final void onSeekComplete() {
                if (EditMomentView.this.listener != null) {
                    EditMomentView.this.listener.onPlaybackCompleted();
                }
            }
        };

    public final void updateDurationText() {
        // 125 seconds gives 2 minutes and 5 seconds, shown as "2:05"; Locale.US keeps ASCII
        // digits, and photos leave the label unchanged.
        if (moment.hasVideo) {
            int duration = Clip.toDurationSeconds(moment.clips);
            int minutes = duration / 60;
            int seconds = duration % 60;
            videoLengthText.setText(String.format(Locale.US, "%d:%02d", minutes, seconds));
        }
    }
}
