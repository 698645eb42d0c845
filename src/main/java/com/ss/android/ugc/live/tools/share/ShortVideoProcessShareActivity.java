/*
 * Takes a video handed over by another app through intent extras, checks it, lets the user pick a
 * segment and re-encodes that segment for the publish screen. validateVideo runs a chain of checks
 * (caller signature, media type and path, file presence, duration, FFMpeg importability), then
 * asks VideoShareViewModel to judge the video. Its LiveData answer, observed since
 * readIntentExtras, either builds the trimming UI in onJudgingResponseSuccess or shows the failure
 * dialog. While trimming, a RecyclerView thumbnail strip and two draggable sliders set
 * cutStartTime and cutLength, and the shared MediaPlayer loops that range on a SurfaceView. The
 * Next button encodes the range on an io thread and opens CameraPublishActivity with a WorkModel.
 * The failure and quit dialogs report back through ShareCallback, which can return a result intent
 * to the calling package.
 */
package com.ss.android.ugc.live.tools.share;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.medialib.FFMpegCaller;
import com.ss.android.medialib.FFMpegManager;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.adapter.RecycleViewAdapter;
import com.ss.android.ugc.live.shortvideo.bridge.depend.IAntiCheatService;
import com.ss.android.ugc.live.shortvideo.bridge.depend.IFileOperation;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILiveStreamService;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILogService;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILoginHelper;
import com.ss.android.ugc.live.shortvideo.bridge.depend.IUIService;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.manager.SSLinearLayoutManager;
import com.ss.android.ugc.live.shortvideo.manager.UmengDottedValueManager;
import com.ss.android.ugc.live.shortvideo.model.ShortVideoSettingKeys;
import com.ss.android.ugc.live.shortvideo.model.WorkModel;
import com.ss.android.ugc.live.shortvideo.provider.ToolFileIniter;
import com.ss.android.ugc.live.shortvideo.ui.ShortVideoSSActivity;
import com.ss.android.ugc.live.shortvideo.util.MakeVideoPathUtil;
import com.ss.android.ugc.live.shortvideo.util.MetaDataUtil;
import com.ss.android.ugc.live.shortvideo.util.StatusBarUtil;
import com.ss.android.ugc.live.shortvideo.util.ToolFileUtil;
import com.ss.android.ugc.live.shortvideo.util.V3Utils;
import com.ss.android.ugc.live.tools.dagger.ToolsComponent;
import com.ss.android.ugc.live.tools.share.dialog.ShareDialog;
import com.ss.android.ugc.live.tools.share.dialog.ShareFailedDialog;
import com.ss.android.ugc.live.tools.share.listener.ShareCallback;
import com.ss.android.ugc.live.tools.share.util.ParcelUtil;
import com.ss.android.ugc.live.tools.share.util.SignatureUtil;
import com.ss.android.ugc.live.tools.share.msg.HotSoonVideoObject;
import com.ss.android.ugc.live.tools.share.viewmodel.VideoShareViewModel;
import com.ss.android.ugc.live.tools.window.CameraPublishActivity;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONObject;

public class ShortVideoProcessShareActivity extends ShortVideoSSActivity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, FFMpegCaller, ShareCallback {

    /**
     * Page name used when logging events for this screen.
     */
    public static final String EVENT_PAGE = "show_SDK_middle_page";
    /**
     * Tags set on the two slider views; onTouch reads the tag to tell which slider is being
     * dragged and ignores views without one.
     */
    public static final String LEFT_SLIDE = "left";
    public static final String RIGHT_SLIDE = "right";

    private static final String TAG = ShortVideoProcessShareActivity.class.getSimpleName();
    /**
     * Pixel width of one thumbnail, screen width / 6, standing for sampleInterval ms of video; all
     * pixel-to-time conversions divide by it.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Length of the source video in ms as reported by initVideoInfo; stays 0 until judging
     * succeeds.
     */
    private int videoLength;
    private RelativeLayout mThumbContainer;
    private ImageView rightSlider;
    private ImageView leftSlider;
    private ImageView selectionBar;
    private ImageView backButton;
    private TextView timeText;
    private TextView nextButton;
    private RecyclerView recyclerView;
    private ProgressDialog loadingDialog;

    private RecycleViewAdapter thumbAdapter;
    private int videoWidth;
    private int videoHeight;
    private String workDir;
    /**
     * X position where the right slider starts for videos of 15 s or less, marking the end of the
     * video on the strip.
     */
    private int initialSliderX;
    /**
     * Duration in ms that the full slider span stands for: the video length, capped at 15000.
     */
    private long selectedDuration;
    /**
     * Milliseconds of video per thumbnail, set to 3000 in setupRecyclerView; loadThumbnails
     * divides by it, so it must be set before that runs.
     */
    private long sampleInterval;
    private int sliderWidth;
    /**
     * Largest x the right slider may be dragged to, so the selection never passes the video end or
     * the strip edge.
     */
    private int rightSliderMaxX;
    /**
     * Raw finger x at ACTION_DOWN and the slider's x at that moment; a move places the slider at
     * dragStartX plus the finger's travel since touchStartX.
     */
    private float touchStartX;
    private float dragStartX;
    /**
     * Thumbnail bitmap width and height returned by initVideoInfo, passed to Bitmap.createBitmap
     * for each frame.
     */
    private int cropX;
    private int cropY;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Start and length in ms of the chosen segment, written by updateSelection and read by
     * playback, the loop timer and the encoder.
     */
    private int cutStartTime;
    private int cutLength;
    private byte[] messageMedia;
    /**
     * Horizontal inset of the strip, screen width / 12, so the visible span between insets is
     * 10/12 of the screen, exactly five thumbnails or 15 s.
     */
    private int sideMargin;
    private RelativeLayout bottomLayout;
    /**
     * Read on the io thread that extracts thumbnails, hence volatile; setting it stops extraction
     * on destroy or when Next is pressed.
     */
    private volatile boolean cancelled;
    private int surfaceWidth;
    private int surfaceHeight;

    private TextView dragHintView;


    /**
     * List shared with thumbAdapter; it is filled on the main thread once extraction finishes and
     * recycled in onDestroy.
     */
    private List<Bitmap> thumbnails = new ArrayList<Bitmap>();

    private String concatVideoPath;
    private String concatAudioPath;
    private View divider;

    private String videoPath;
    /**
     * Total horizontal scroll of the strip in pixels, summed from onScrolled deltas because
     * RecyclerView only reports changes.
     */
    private int overallScroll = 0;

    //3rd partyInfo
    private String appName;
    private String appKey;
    private String sdkVersionName;
    private String packageName;
    private String signature;
    private String transaction;
    private int mediaType;
    private ProgressDialog cutProgressDialog;
    private ShareDialog quitDialog;
    private ShareFailedDialog failedDialog;
    /**
     * Marks a success that still has to open the publish screen; onResume re-runs onProcessSuccess
     * when it finds it set.
     */
    private boolean pendingSuccessToast;
    /**
     * Wall-clock time of the last seek to cutStartTime; the loop timer compares against it to know
     * when the segment has fully played.
     */
    private long playStartTime;
    VideoShareViewModel viewModel;
    /**
     * Subscription of the 40 ms playback loop timer; disposed before restarting and in onDestroy
     * so only one loop runs.
     */
    private Disposable intervalDisposable;
    @Inject
    ILogService logService;
    @Inject
    ILoginHelper loginHelper;
    @Inject
    ILiveStreamService liveStreamService;
    @Inject
    IFileOperation fileOperation;
    @Inject
    IAntiCheatService antiCheatService;
    @Inject
    IUIService uiService;

    /**
     * Injects services before anything uses them, reads the extras before initViews because the
     * dialogs need appName, then starts validation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the live stream service to turn off its slide handling for this activity, before
        // injection fills the fields.
        ShortVideoContext.getGraph(ToolsComponent.class).getLiveStreamService().disableSlide(this);
        ShortVideoContext.getGraph(ToolsComponent.class).inject(this);
        setContentView(R.layout.activity_cut_share_video);
        readIntentExtras();

        initViews();
        V3Utils.newEvent(V3Utils.TYPE.PV, "video_take", EVENT_PAGE)
                .put("source", appName)
                .submit(EVENT_PAGE, logService);
        validateVideo();
    }

    /**
     * Builds the right slider, left slider and selection bar at runtime inside the thumbnail
     * container. For videos of 15 s or less the right slider is placed where the video ends; for
     * longer ones it sits at the right inset. The selection bar is then sized to the full initial
     * span. Needs sideMargin, frameWidth and videoLength set, so it runs last in
     * onJudgingResponseSuccess.
     */
    private void initSliders() {
        rightSlider = new ImageView(this);
        rightSlider.setScaleType(ImageView.ScaleType.FIT_XY);
        rightSlider.setImageResource(R.drawable.img_edit_slider_right);
        mThumbContainer.addView(rightSlider);
        int height = (int) UIUtils.dip2Px(this, 96);
        int width = (int) UIUtils.dip2Px(this, 30);
        sliderWidth = width;
        // frameCount first holds whole 3 s thumbnails and is later reused as the selection bar
        // width in pixels; mediaLength holds the leftover ms.
        int frameCount = 0;
        int mediaLength = 0;

        RelativeLayout.LayoutParams right_params = new RelativeLayout.LayoutParams(width, height);
        right_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Short video: the right slider's left margin is the video end. With screen width 1080
        // (frameWidth 180, sideMargin 90) and 10000 ms: 3 full frames, 1000 ms left, so x = 90 +
        // 540 + 60 = 690.
        if (videoLength <= 15000) {
            right_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            Logger.e(TAG, "INIT mVideoLength: " + videoLength);
            frameCount = (int) (videoLength / 3000);

            Logger.e(TAG, "INIT THUMB COUNT: " + frameCount);
            if (videoLength % 3000 == 0) {
                initialSliderX = sideMargin + frameWidth * frameCount;
            } else {
                mediaLength = (int) (videoLength % 3000);
                initialSliderX = (int) (sideMargin + (frameWidth * frameCount) + (1.0 * mediaLength / 3000.0) * frameWidth);
            }
            right_params.leftMargin = initialSliderX;
            rightSliderMaxX = right_params.leftMargin;
            // Same value as the slider offset minus the inset: 540 + 60 = 600 px of bar for the 10
            // s example.
            frameCount = (int) (frameCount * frameWidth + (1.0 * mediaLength / 3000.0) * frameWidth);
        } else {
            // Long video: the bar spans the whole inset area, e.g. 1080 − 180 = 900 px. With the
            // rightMargin below, the slider's left edge lands at screen width − sideMargin,
            // matching rightSliderMaxX.
            frameCount = UIUtils.getScreenWidth(this) - sideMargin * 2;
            right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            right_params.rightMargin = sideMargin - width;
            rightSliderMaxX = UIUtils.getScreenWidth(this) - sideMargin;
        }
        rightSlider.setLayoutParams(right_params);
        rightSlider.setOnTouchListener(this);
        rightSlider.setTag(RIGHT_SLIDE);


        leftSlider = new ImageView(this);
        leftSlider.setScaleType(ImageView.ScaleType.FIT_XY);
        mThumbContainer.addView(leftSlider);
        leftSlider.setImageResource(R.drawable.img_edit_slider_left);

        RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(width, height);
        left_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Placing the left slider at sideMargin − width puts its right edge exactly at the strip
        // start, which getStartPosition treats as offset 0.
        left_params.leftMargin = sideMargin - width;
        leftSlider.setLayoutParams(left_params);
        leftSlider.setOnTouchListener(this);
        leftSlider.setTag(LEFT_SLIDE);

        selectionBar = new ImageView(this);
        selectionBar.setScaleType(ImageView.ScaleType.FIT_XY);
        selectionBar.setImageResource(R.drawable.img_edit_slider_middle);
        mThumbContainer.addView(selectionBar);
        // The bar starts at sideMargin, right next to the left slider.
        updateSelectionBar(frameCount, sideMargin);
    }

    /**
     * Extracts one frame per sampleInterval on an io thread and hands the bitmaps to the adapter
     * on the main thread. Frame count rounds up: 10000 ms with a 3000 ms step gives 4 frames at 0,
     * 3000, 6000 and 9000 ms. Extraction stops early when cancelled is set or FFMpeg returns no
     * frame. The graph opened by initVideoInfo is released afterwards; errors are only printed.
     */
    private void loadThumbnails() {
        Single.create((emitter) -> {
            List<Bitmap> loaded = new ArrayList<Bitmap>();
            int frameCount = 0;
            if (videoLength % sampleInterval == 0) {
                frameCount = (int) (videoLength / sampleInterval);
            } else {
                frameCount = (int) (videoLength / sampleInterval + 1);
            }
            for (int i = 0; i < frameCount && !cancelled; i++) {
                int playhead = (int) (i * sampleInterval);
                // With the rounded-up count no playhead exceeds the length; the clamp keeps the
                // request inside the video regardless.
                if (playhead > videoLength) {
                    playhead = videoLength;
                }
                int[] rgbDatas = FFMpegManager.getInstance().getFrameThumbnail(playhead);
                if (rgbDatas == null) {
                    break;
                }

                // The returned int array is ARGB pixel data sized cropX by cropY.
                Bitmap bitmap = Bitmap.createBitmap(rgbDatas, cropX, cropY, Bitmap.Config.ARGB_8888);
                loaded.add(bitmap);
            }
            // Closes the graph opened in initThumbSize once the frames are taken, including when
            // the loop stopped early.
            FFMpegManager.getInstance().uninitVideoToGraph();
            emitter.onSuccess(loaded);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((o) -> {
            thumbnails.addAll((List<Bitmap>) o);
            thumbAdapter.notifyDataSetChanged();
        },ThrowableExtension::printStackTrace);

    }

    /**
     * Sizes the strip to the screen width and 80dp, computes sideMargin, attaches the adapter and
     * scroll listener, and fixes selectedDuration and sampleInterval. Must run before
     * loadThumbnails and initSliders, which depend on these values.
     */
    private void setupRecyclerView() {
        RelativeLayout.LayoutParams rel_par = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        rel_par.width = UIUtils.getScreenWidth(this);
        rel_par.height = (int) UIUtils.dip2Px(this, 80);
        // For a 1080 px screen this is 90 px on each side.
        sideMargin = (int) (1.0 * UIUtils.getScreenWidth(this) / 12);
        rel_par.leftMargin = 0;
        recyclerView.setLayoutParams(rel_par);

        LinearLayoutManager layoutManager = new SSLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        thumbAdapter = new RecycleViewAdapter(this, thumbnails, frameWidth, frameHeight, videoLength, sideMargin);
        recyclerView.setAdapter(thumbAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.e(TAG, "onScroll.................");
                // Each horizontal scroll step updates the offset and seeks the player so the
                // preview follows the new start.
                if (dx != 0) {
                    overallScroll = overallScroll + dx;
                    Logger.e(TAG, "mOverallXScroll: " + overallScroll);
                    if (mediaPlayer != null) {
                        int startPosition = getStartPosition();
                        mediaPlayer.seekTo(startPosition);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback pauses while the strip moves and restarts from the recomputed start
                // once it settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollStop();
                } else {
                    pausePlayback();
                }
            }
        });
        // Both branches use 3000 ms per thumbnail; only the span duration differs, e.g. a 40 s
        // video gives 15000 and an 8 s video gives 8000.
        if (videoLength > 15000) {
            selectedDuration = 15000;
            sampleInterval = 3000;
        } else {
            selectedDuration = videoLength;
            sampleInterval = 3000;
        }
        thumbAdapter.setSampleTime(sampleInterval);
        // The label shows whole seconds rounded: 8400 ms shows 8.
        int cutLengthInSecond = (int) Math.round(selectedDuration * 1.0 / 1000);
        timeText.setText(String.format(getResources().getString(R.string.short_video_time_select), cutLengthInSecond));
    }

    private void onScrollStop() {
        updateSelection();
        startPlayback();
    }

    /**
     * Converts the pixel gap between the sliders into cutLength and the scroll plus left slider
     * position into cutStartTime, and refreshes the time label. Called after drags, at scroll
     * stop, on resume and right before encoding.
     */
    private void updateSelection() {
        int sliderMoveDistance;
        // The pixel span standing for selectedDuration: the full inset area for long videos,
        // otherwise up to the video end marker.
        if (selectedDuration >= 15000) {
            sliderMoveDistance = UIUtils.getScreenWidth(this) - sideMargin * 2;
        } else {
            sliderMoveDistance = initialSliderX - sideMargin;
        }
        Logger.e(TAG, "totalDistance: " + sliderMoveDistance);
        // Gap between the slider inner edges scaled to time: span 900 px, gap 600 px and
        // selectedDuration 15000 give 10000 ms.
        long selectionDuration = (int) (1.0 * selectedDuration * (rightSlider.getX() - leftSlider.getX() - sliderWidth) / sliderMoveDistance);
        // Below 2500 ms the previous start and length are kept unchanged.
        if (selectionDuration < 2500) {
            return;
        }
        int cutStartPosition = getStartPosition();
        // Gaps from 2500 ms to under 3000 ms are rounded up to the 3 s minimum.
        if (selectionDuration < 3000) {
            selectionDuration = 3000;
        }
        if (selectionDuration > videoLength) {
            selectionDuration = videoLength;
        }
        // Keeps the segment inside the video: length 20000, start 12000 and selection 10000 become
        // 8000.
        if (cutStartPosition + selectionDuration > videoLength) {
            selectionDuration = videoLength - cutStartPosition;
        }
        cutLength = (int) (selectionDuration);
        int cutLengthInSecond = (int) Math.round(selectionDuration * 1.0 / 1000);
        timeText.setText(String.format(getResources().getString(R.string.short_video_time_select), cutLengthInSecond));
        cutStartTime = cutStartPosition;
    }

    /**
     * Pausing is wrapped in a catch because isPlaying can throw when the player is not in a valid
     * state or has been released to null.
     */
    private void pausePlayback() {
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * These views are hidden until judging succeeds; hideViews hides them again when video info
     * cannot be read.
     */
    public void showViews() {
        divider.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
    }

    public void hideViews() {
        divider.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Translates the strip position into a start time in ms. The pixel offset is the total scroll
     * plus the left slider's right edge minus the inset, clamped at 0, then scaled by
     * sampleInterval / frameWidth. Example: scroll 180 px with the slider at rest gives 180 px, so
     * 3000 * 180 / 180 = 3000 ms.
     */
    private int getStartPosition() {
        int scrollStartX = (int) (overallScroll + leftSlider.getX() + sliderWidth - sideMargin);
        if (scrollStartX < 0) {
            scrollStartX = 0;
        }
        int playStartPosition = (int)((sampleInterval * scrollStartX) / (frameWidth));
        return playStartPosition;
    }

    private void initViews() {
        mThumbContainer = (RelativeLayout) findViewById(R.id.rl_thumb_container);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        timeText = (TextView) findViewById(R.id.tv_time);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        dragHintView = (TextView) findViewById(R.id.drag_hint);
        dragHintView.setAlpha(0.32f);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        nextButton = (TextView) findViewById(R.id.next);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        divider = findViewById(R.id.divider2);
        nextButton.setOnClickListener(this);

        // The quit and failure dialogs call back into this activity through ShareCallback;
        // onDestroy unregisters both.
        StatusBarUtil.hideStatusBar(this);
        quitDialog = new ShareDialog(this, 0, logService);
        quitDialog.registerDropVideoListener(this);
        failedDialog = new ShareFailedDialog(this, 0);
        failedDialog.registerDropVideoListener(this);
        failedDialog.setAppName(appName);
    }

    /**
     * Back never finishes the activity directly; it only opens the quit dialog when it is not
     * already showing, and the dialog's callbacks decide what happens.
     */
    @Override
    public void onBackPressed() {
        if (quitDialog != null && !quitDialog.isShowing()) {
            quitDialog.updateAppName(appName);
            quitDialog.show();

            V3Utils.newEvent(V3Utils.TYPE.SHOW, "video_take", "show_SDK_middle_page")
                    .putModule("popup")
                    .submit("show_quit_popup", logService);
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, closing the loading dialog and
     * showing the failure dialog with that check's code. Only after signature, type, file and
     * duration pass does it ask FFMpeg on an io thread whether the file can be imported; results 1
     * and -1 go on to server judging, anything else or an error fails with -5.
     */
    private void validateVideo() {
        // A new loading dialog is created unless one is already showing.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = uiService.createLoadingDialog(this, getResources().getString(R.string.video_judging_hint));
        }
        if (!SignatureUtil.checkSignature(this, packageName, signature)) {
            Logger.e(TAG, "签名不符合");
            dismissLoadingDialog();
            showFailure(-6);
        } else if (mediaType != 1 || !filterVideo(videoPath)) {
            Logger.e(TAG, "文件类型不对");
            dismissLoadingDialog();
            showFailure(-5);
        } else if (!fileOperation.checkFileExists(videoPath)) {
            Logger.e(TAG, "文件不存在");
            dismissLoadingDialog();
            showFailure(-3);
        } else {
            // Besides checking length, this creates the MediaPlayer that the surface callbacks
            // later use.
            int errorCode = checkVideoDuration();
            if (errorCode == 0) {
                Single.create((emitter) -> {
                    emitter.onSuccess(FFMpegManager.getInstance().isCanImport(videoPath));
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((a) -> {
                    if (a == 1 || a == -1) {
                        startJudging();
                    } else {
                        dismissLoadingDialog();
                        showFailure(-5);
                    }
                }, (a) -> {
                    dismissLoadingDialog();
                    showFailure(-5);
                });

            } else {
                Logger.e(TAG, "未知错误");
                dismissLoadingDialog();
                showFailure(errorCode);
            }
        }

    }

    /**
     * Accepts a non-empty path outside the /livestream/ and /aweme/ directories whose name ends in
     * .mp4 in any case, so /sdcard/DCIM/a.MP4 passes and /sdcard/a.mov does not.
     */
    public static boolean filterVideo(String videoPath) {
        return !TextUtils.isEmpty(videoPath)
                && !videoPath.contains("/livestream/")
                && !videoPath.contains("/aweme/")
                && videoPath.toLowerCase().endsWith(".mp4");
    }

    /**
     * Common failure path: closes the loading dialog, passes the code to the failure dialog when
     * it exists, and logs the failed page view.
     */
    private void showFailure(int errorCode) {
        dismissLoadingDialog();
        if (failedDialog != null) {
            failedDialog.setShareErrorCode(errorCode);
            failedDialog.show();
        }

        V3Utils.newEvent(V3Utils.TYPE.PV, "video_take", "SDK_failed_page")
                .put("source", appName)
                .submit("show_failed_share_page", logService);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The answer comes back through the LiveData observer registered in readIntentExtras, not
     * through a return value.
     */
    private void startJudging() {
        viewModel.startJudgingVideo(
                appKey, packageName, signature, sdkVersionName, "");
    }

    /**
     * Returns 0 when the video is at least 3000 ms long, -7 when shorter, and -9 when the path is
     * empty or the player cannot be created. The player created here is kept in the field for
     * preview playback.
     */
    private int checkVideoDuration() {
        if (!TextUtils.isEmpty(videoPath)) {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(videoPath));

            if (mediaPlayer == null) {
                Log.e("Share", "is null");
            } else {
                int duration = mediaPlayer.getDuration();
                Logger.e(TAG, "duration:  " + duration);
                if (duration < 3000) {
                    return -7;
                } else {
                    return 0;
                }
            }
        }
        return -9;
    }

    /**
     * Creates a work directory unique per launch from the current time plus a random name, hooks
     * the judging result observer, and copies the caller's extras into fields.
     */
    private void readIntentExtras() {
        workDir = ToolFileIniter.draftDir()
                + String.valueOf(System.currentTimeMillis())
                + "_"
                + ToolFileUtil.getRandomPathName();

        ToolFileUtil.ensureDirExists(workDir);
        viewModel = ViewModelProviders.of(ShortVideoProcessShareActivity.this).get(VideoShareViewModel.class);
        // true from the view model builds the trimming UI; false shows failure -4.
        viewModel.getJudingStatus().observe(this, (judgeSuccess) -> {
            if (judgeSuccess) {
                onJudgingResponseSuccess();
            } else {
                onJudgingReponseFailed();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            appName = intent.getStringExtra("3trd_app_name");
            appKey = intent.getStringExtra("3trd_app_key");
            packageName = intent.getStringExtra("3trd_package_name");
            signature = intent.getStringExtra("3trd_keystore_signature");
            sdkVersionName = intent.getStringExtra("hotsoon_sdk_version_name");
            messageMedia = intent.getByteArrayExtra("mp_message_media");
            // Defaults to 1 when absent, which is the only media type validateVideo accepts.
            mediaType = intent.getIntExtra("constatnt_media_type", 1);
            videoPath = extractVideoPath(messageMedia);
            transaction = intent.getStringExtra("hs_transaction");
        }
    }

    /**
     * The media extra is a marshalled parcel; the path is null when the extra is missing or cannot
     * be unmarshalled, which filterVideo then rejects.
     */
    private String extractVideoPath(byte[] messageMedia) {
        String videoPath = null;
        if (messageMedia != null) {
            HotSoonVideoObject hotSoonVideoObject = ParcelUtil.unmarshall(messageMedia, HotSoonVideoObject.CREATOR);
            if (hotSoonVideoObject != null) {
                videoPath = hotSoonVideoObject.getVideoPath();
            }
        }
        return videoPath;
    }

    /**
     * Order matters: initThumbSize sets frameWidth and videoLength, setupRecyclerView then sets
     * sideMargin and sampleInterval, which both loadThumbnails and initSliders use.
     */
    public void onJudgingResponseSuccess() {
        dismissLoadingDialog();
        showViews();
        initThumbSize();
        setupSurface();
        setupRecyclerView();
        loadThumbnails();
        initSliders();
    }

    /**
     * Six thumbnails fit across the screen; cutLength starts as the whole video and is capped to
     * 15000 when the surface is created.
     */
    private void initThumbSize() {
        frameWidth = UIUtils.getScreenWidth(this) / 6;
        frameHeight = (int) UIUtils.dip2Px(this, 90);
        initVideoInfo(videoPath);
        cutLength = videoLength;
    }

    /**
     * Opens the FFMpeg graph for the path and reads the result array: index 0 is the status, with
     * 0 meaning success, followed by length, width, height and the two thumbnail dimensions. On
     * failure the graph is closed and the UI update is posted to the main thread, because this
     * also runs from the encoding io thread.
     */
    private void initVideoInfo(String path) {
        int[] parames = FFMpegManager.getInstance().initVideoToGraph(path, frameWidth, frameHeight);
        if (parames[0] == 0) {
            videoLength = parames[1];
            videoWidth = parames[2];
            videoHeight = parames[3];
            cropX = parames[4];
            cropY = parames[5];

        } else {
            FFMpegManager.getInstance().uninitVideoToGraph();
            runOnUiThread(() -> {
                hideViews();
                showFailure(-5);
            });
        }
    }

    /**
     * Fits the preview to the video's aspect ratio. Portrait videos get the screen height minus
     * 285dp and a scaled width, so 720x1280 in 1400 px of height becomes 787 px wide. Otherwise
     * the width is the screen width, so 1920x1080 on a 1080 px screen becomes 607 px high.
     */
    private void setupSurface() {
        LinearLayout.LayoutParams sur_prams = (LinearLayout.LayoutParams) surfaceView.getLayoutParams();

        if (videoWidth < videoHeight) {
            surfaceHeight = (int) (UIUtils.getScreenHeight(this) - UIUtils.dip2Px(this, 285));
            surfaceWidth = (int) (surfaceHeight * videoWidth * 1.0f / videoHeight);
        } else {
            surfaceWidth = UIUtils.getScreenWidth(this);
            surfaceHeight = (int) (surfaceWidth * videoHeight * 1.0f / videoWidth);
        }
        sur_prams.width = surfaceWidth;
        sur_prams.height = surfaceHeight;
        surfaceView.setLayoutParams(sur_prams);
        surfaceHolder.setFixedSize(surfaceWidth, surfaceHeight);


    }

    /**
     * The failure dialog is shown only while the activity's views are still valid.
     */
    public void onJudgingReponseFailed() {
        if (isViewValid()) {
            showFailure(-4);
        }
    }


    /**
     * Stops the loop timer, detaches the dialogs, flags thumbnail extraction to stop, releases the
     * player, frees the bitmaps and removes this activity as FFMpeg's progress callback.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
            intervalDisposable.dispose();
        }
        if (quitDialog != null) {
            quitDialog.unRegisterDropVideoListener();
        }
        if (failedDialog != null) {
            failedDialog.unRegisterDropVideoListener();
        }
        cancelled = true;
        releaseMediaPlayer();
        for (Bitmap bitmap : thumbnails) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        FFMpegManager.getInstance().setmFFMpagCaller(null);
    }

    /**
     * Stop is called only while playing; release and null the field so later null checks skip the
     * player.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Relies on the MediaPlayer created in checkVideoDuration. Playback and the loop timer start
     * only while no cut progress dialog exists, that is, before Next was pressed, so a surface
     * recreated during or after encoding does not restart the preview.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(this.surfaceHolder);
        if (cutProgressDialog == null) {
            mediaPlayer.start();
            // Caps the looped length at 15 s for videos longer than that.
            cutLength = Math.min(cutLength, 15000);
            startPlayback();
            startPlaybackLoop();
        }
    }

    /**
     * Records the start time for the loop timer, then seeks to the segment start and plays.
     */
    private void startPlayback() {
        if (mediaPlayer != null) {
            playStartTime = System.currentTimeMillis();
            mediaPlayer.seekTo(cutStartTime);
            mediaPlayer.start();
        }
    }

    /**
     * Size changes and surface loss need no handling here; the layout size is fixed in
     * setupSurface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    /**
     * Runs only while the views are valid: closes the cut progress dialog, shows the success toast
     * and moves to the publish screen.
     */
    private void onProcessSuccess() {
        if (isViewValid()) {
            pendingSuccessToast = true;
            if (cutProgressDialog != null && cutProgressDialog.isShowing()) {
                cutProgressDialog.dismiss();
            }
            com.bytedance.ies.uikit.c.a.displayToast(this, R.string.short_video_process_success);
            gotoPublish();
            pendingSuccessToast = false;
        }
    }

    // restarts the selected segment once its length has been played
    private void startPlaybackLoop() {
        // Only one timer may drive the loop, so any earlier one is disposed first.
        if (intervalDisposable != null && !intervalDisposable.isDisposed()) {
            intervalDisposable.dispose();
        }
        // Ticks every 40 ms and is delivered on the main thread. When cutLength ms have passed
        // since playStartTime it seeks back to cutStartTime, but only while playing, so a preview
        // paused during a drag stays paused. Example: cutLength 8000 restarts playback about every
        // 8 s.
        intervalDisposable = Flowable.interval(0, 40, TimeUnit.MILLISECONDS).onBackpressureBuffer()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe((l) -> {
            if(System.currentTimeMillis() - playStartTime >= cutLength ) {
                if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                    startPlayback();
                }
            }
        },ThrowableExtension::printStackTrace);
    }


    /**
     * Hands the WorkModel to CameraPublishActivity as a new, non-draft work and finishes this
     * screen, so back from publishing does not return here.
     */
    private void gotoPublish() {
        WorkModel workModel = buildWorkModel();
        List<String> pageList = UmengDottedValueManager.inst().getPageList();
        if (!com.bytedance.common.utility.collection.b.isEmpty(pageList)) {
            if (!TextUtils.equals(pageList.get(pageList.size() - 1), "share_clip_page")) {
                UmengDottedValueManager.inst().addPage("share_clip_page");
            }
        } else if (com.bytedance.common.utility.collection.b.isEmpty(pageList)) {
            UmengDottedValueManager.inst().addPage("share_clip_page");
        }
        // The work model travels as an intent extra, so buildWorkModel must run after encoding has
        // filled in the paths.
        Intent mainPublishIntent = new Intent(this, CameraPublishActivity.class);
        mainPublishIntent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_IS_FROM_DRAFT", false);
        mainPublishIntent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_WORK_MODEL", workModel);
        startActivity(mainPublishIntent);
        finish();
    }


    /**
     * Describes the encoded segment for the publish flow. The paths come from the encoding step in
     * onClick and the size from initVideoInfo re-run on the encoded file, so this is only valid
     * after a successful encode.
     */
    private WorkModel buildWorkModel() {
        WorkModel workModel = new WorkModel();
        workModel.setWorkRoot(workDir);
        workModel.setVideoWidth(videoWidth);
        workModel.setVideoHeight(videoHeight);
        workModel.setAudioFilePaths(new String[]{concatAudioPath});
        workModel.setVideoFilePaths(new String[]{concatVideoPath});
        // The work length is the trimmed length, not the source length.
        workModel.setVideoLength(cutLength);
        workModel.setOutPutVideoFilePath(workDir + "output.mp4");
        workModel.setVideoReverseFilePaths(new String[]{workDir + "concat/0_reverse.mp4"});
        workModel.setActionId(MakeVideoPathUtil.getInstance().getActionId());
        workModel.setVideoPicNum(0);
        workModel.setWaveVolume(100);
        workModel.setWaveVolume(100);
        workModel.setPublishFrom(4097);
        workModel.setSourceFrom("sdk_share");
        workModel.setAppKey(appKey);
        workModel.setActivityId(0L);
        workModel.setNewDraft(true);
        return workModel;
    }

    /**
     * Moves the right slider with the finger, capped at rightSliderMaxX. If the gap to the left
     * slider would drop under one thumbnail width (3 s), the slider snaps to exactly one thumbnail
     * past the left slider. The bar is then resized to the gap plus 1dp so it meets the slider
     * edge.
     */
    private void onRightSliderMove(MotionEvent event) {
        float curPos = (event.getRawX() - touchStartX) + dragStartX;
        if (curPos > rightSliderMaxX) {
            curPos = rightSliderMaxX;
        }
        if (curPos - leftSlider.getX() - sliderWidth < UIUtils.getScreenWidth(this) / 6) {
            curPos = leftSlider.getX() + frameWidth + sliderWidth;
        }
        rightSlider.animate().x(curPos).y(rightSlider.getY()).setDuration(0).start();
        int viewStartPosition = (int) (leftSlider.getX() + sliderWidth);
        updateSelectionBar((int) (curPos - leftSlider.getX() - sliderWidth + UIUtils.dip2Px(this, 1)), viewStartPosition);
    }

    /**
     * Moves the left slider while keeping at least one thumbnail width to the right slider and
     * never going past the strip start. The bound check runs after the gap check, so the strip
     * start wins when both apply.
     */
    private void onLeftSliderMove(MotionEvent event) {
        float curPos = (event.getRawX() - touchStartX) + dragStartX;
        if ((rightSlider.getX() - curPos - sliderWidth) < UIUtils.getScreenWidth(this) / 6) {
            curPos = rightSlider.getX() - sliderWidth - UIUtils.getScreenWidth(this) / 6;
        }
        if (curPos < (sideMargin - sliderWidth)) {
            curPos = sideMargin - sliderWidth;
        }

        leftSlider.animate().x(curPos).y(leftSlider.getY()).setDuration(0).start();

        int viewStartPosition = (int) (sliderWidth + curPos);
        updateSelectionBar((int) (rightSlider.getX() - curPos - sliderWidth + UIUtils.dip2Px(this, 1)), viewStartPosition);
    }

    /**
     * Sets the bar's left offset and width in pixels; the rules are added again each time on the
     * same layout params.
     */
    private void updateSelectionBar(int width, int startPosition) {
        RelativeLayout.LayoutParams selectionParams = (RelativeLayout.LayoutParams) selectionBar.getLayoutParams();
        selectionParams.leftMargin = startPosition;
        selectionParams.width = width;
        selectionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        selectionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        selectionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        selectionBar.setLayoutParams(selectionParams);
    }

    /**
     * When the success flag is still set, publishing is retried. The post delays the selection
     * refresh and playback restart until after layout; leftSlider is null until judging succeeds,
     * so nothing runs before then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingSuccessToast) {
            onProcessSuccess();
            pendingSuccessToast = false;
        }
        if (leftSlider != null) {
            leftSlider.post(() -> onScrollStop());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Handles both slider views. Disallowing intercept keeps the RecyclerView and other parents
     * from taking the drag. Views without a direction tag are left unhandled. DOWN pauses and
     * records where the drag started, MOVE repositions and recomputes the selection, UP behaves
     * like the end of a scroll.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        String direction = (String) view.getTag();
        if (direction == null) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                onScrollStop();
                break;
            case MotionEvent.ACTION_DOWN:

                pausePlayback();
                touchStartX = motionEvent.getRawX();

                if (direction.equals(LEFT_SLIDE)) {
                    dragStartX = leftSlider.getX();
                } else {
                    dragStartX = rightSlider.getX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (direction.equals(LEFT_SLIDE)) {
                    onLeftSliderMove(motionEvent);
                    // Only a left slider move changes the start time, so only then is the preview
                    // seeked to the new start.
                    int viewStartPos = getStartPosition();
                    mediaPlayer.seekTo(viewStartPos);
                } else {
                    onRightSliderMove(motionEvent);
                }
                updateSelection();
                break;
        }
        return true;
    }

    /**
     * FFMpeg's progress callback, switched to the main thread before touching the dialog. Values
     * below 100 update the dialog; 100 is only written to the crash log.
     */
    @Override
    public void onCutVideoProgress(int progress) {
        runOnUiThread(()-> {
            if (cutProgressDialog != null && cutProgressDialog.isShowing()) {
                if(progress < 100) {
                    Logger.e(TAG, "ret: " + progress);
                    cutProgressDialog.setProgress(progress);
                }
            }
            if(progress == 100) {
                logService.onCrashlyticsLog("裁剪成功 100%");
            }
        });
    }
    /**
     * Next logs the trim event and stops thumbnail extraction. Without a login it only opens the
     * login prompt and nothing is encoded, so Next has to be pressed again. With a login it
     * re-encodes the selected range on an io thread; a result of 0 leads to publishing, any other
     * result or error to failure -8.
     */
    @SuppressLint("CheckResult")
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            V3Utils.newEvent(V3Utils.TYPE.CLICK, "video_take", EVENT_PAGE)
                    .putModule("complete_button")
                    .put("video_length_pre", videoLength)
                    .put("video_length_now", cutLength)
                    .put("is_cut", cutLength < videoLength ? 1 : 0)
                    .submit("click_complete_button", logService);
            cancelled = true;
            if (!liveStreamService.isLogin()) {
                loginHelper.login(this, null, R.string.short_video_login_dialog_message,
                        9, null);
            } else {
                pausePlayback();
                FFMpegManager.getInstance().setmFFMpagCaller(this);
                cutProgressDialog = uiService.createProgressDialog(
                        this, getResources().getString(R.string.shrot_video_cut_not_quit_hint));
                // Recomputes the range from the slider positions just before cutStartTime and
                // cutLength are copied into the encoder parameters.
                updateSelection();
                Single.create((emitter) -> {
                    int result = -1;
                    // The encoded video and separate WAV audio go to a concat subfolder of the
                    // work directory, created here first.
                    concatVideoPath = workDir + "concat/concat.mp4";
                    concatAudioPath = workDir + "concat/concat.wav";
                    ToolFileUtil.ensureDirExists(workDir + "concat");
                    String comment = "";
                    // Metadata with a timestamp in seconds is built as JSON and passed through
                    // antiCheatService.encrypt into the encoder comment; if building fails the
                    // comment stays empty.
                    JSONObject commentJO = new JSONObject();
                    try {
                        commentJO.put("is_record", 2);
                        commentJO.put("is_cropped", 0);
                        commentJO.put("ts", System.currentTimeMillis() / 1000);
                        comment = commentJO.toString();
                    } catch (Exception e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                    FFMpegManager.EncoderParam encoderParam = new FFMpegManager.EncoderParam();
                    encoderParam.readfrom = videoPath;
                    encoderParam.saveto = concatVideoPath;
                    encoderParam.outputWav = concatAudioPath;
                    // In and out points are in ms of the source, e.g. start 3000 and length 8000
                    // give 3000 to 11000.
                    encoderParam.inpoint = cutStartTime;
                    encoderParam.outpoint = cutStartTime + cutLength;
                    encoderParam.screenWidth = UIUtils.getScreenWidth(this);

                    encoderParam.userDevice = MetaDataUtil.getMetaData(false, false, this, videoPath, cutLength, surfaceWidth, surfaceHeight, 2);
                    encoderParam.rotateAngle = 0;

                    encoderParam.comment = antiCheatService.encrypt(comment);
                    encoderParam.fullFrame = false;
                    // Hardware encoding is used only when the setting equals 1; otherwise the CPU
                    // encoder is chosen.
                    encoderParam.isCPUEncode = ShortVideoSettingKeys.ENANBLE_VIDEO_RECODE_HARDWARE.getValue() != 1;
                    encoderParam.encoderListener = null;
                    // With this setting on, output width is 720 and height -1; otherwise the
                    // encoder defaults are left untouched.
                    if (ShortVideoSettingKeys.ENANBLE_VIDEO_RECODE_720P.getValue() == 1) {
                        encoderParam.width = 720;
                        encoderParam.height = -1;
                    }
                    result = FFMpegManager.getInstance().rencodeAndSplitFile(
                            encoderParam);
                    if (result == -20 && !encoderParam.isCPUEncode) { // on -20 without CPU encoding, encode again with the CPU
                        encoderParam.isCPUEncode = true;
                        result = FFMpegManager.getInstance().rencodeAndSplitFile(encoderParam);
                    }

                    Log.e("share", "orogin file:" + videoPath + " \n reenoce file:" + concatVideoPath);
                    // Re-reads size and length from the encoded file so buildWorkModel describes
                    // the output, not the source.
                    if (result == 0) {
                        initVideoInfo(concatVideoPath);
                    }
                    emitter.onSuccess(result);
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((i) -> {
                    if (i == 0) {
                        onProcessSuccess();
                    } else {
                        if (cutProgressDialog != null && cutProgressDialog.isShowing()) {
                            cutProgressDialog.dismiss();
                        }
                        dismissLoadingDialog();
                        showFailure(-8);
                    }
                }, (e) -> {
                    if (cutProgressDialog != null && cutProgressDialog.isShowing()) {
                        cutProgressDialog.dismiss();
                    }
                    dismissLoadingDialog();
                    showFailure(-8);
                });

            }
        } else if (view.getId() == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * Called from the share dialogs with a result code. Without a caller package it just finishes.
     * Otherwise it sends the code, the caller's transaction and this app's package name and
     * signature to the caller using the share result action. If that start throws, the error is
     * printed and the activity stays open.
     */
    @Override
    public void onBackToShareResource(int errorCode) {
        if (cutProgressDialog != null && cutProgressDialog.isShowing()) {
            cutProgressDialog.dismiss();
        }
        if (TextUtils.isEmpty(packageName)) {
            finish();
        } else {
            Intent backToShareSource = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("hs_resp_respcode", errorCode);
            bundle.putInt("hs_command_type", 1);
            bundle.putString("hs_transaction", transaction);
            bundle.putString("hs_package_name", liveStreamService.getLiveStreamPackageName());
            bundle.putString("hs_signature", SignatureUtil.getCurAppSignature(this));
            backToShareSource.setPackage(packageName);
            backToShareSource.setAction("com.ss.android.ugc.live.sdk.action.ACTION_SHARE_RESULT");
            backToShareSource.putExtras(bundle);
            try {
                this.startActivity(backToShareSource);
                this.finish();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Leaving to the app's main screen ends this flow.
     */
    @Override
    public void onStay() {
        uiService.startMainActivity(this);
        finish();
    }

    /**
     * Cancelling a dialog does nothing here, so the trimming screen stays as it was.
     */
    @Override
    public void onCancel() {

    }
}
