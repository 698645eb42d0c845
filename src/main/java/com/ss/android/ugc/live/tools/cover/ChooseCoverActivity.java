/*
 * Lets the user pick a video cover frame and edit the video title, then returns the chosen frame
 * as an image file. Intent extras give a start second, a length and a poster second, plus a
 * WorkModel. Once the SurfaceView's surface exists, SelectCoverManager is set up on it and a strip
 * of five thumbnails is requested; the thumbnails arrive through interface_func, and the first one
 * adds a draggable CoverThumbView handle. Taps on the strip and drags of the handle turn an x
 * offset into a second, which is stored in currentPosition and queued as a millisecond seek on
 * CoverSeekThread. That thread keeps only the newest pending seek and calls selectCover off the UI
 * thread. Finish writes the selected pixels to cover.pic on an IO thread and returns them with
 * result code 275, while a layout listener moves the title block when the soft keyboard opens or
 * closes.
 */
package com.ss.android.ugc.live.tools.cover;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.ies.uikit.rtl.AutoRTLImageView;
import com.bytedance.ies.uikit.toast.ToastUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.medialib.SelectCoverManager;
import com.ss.android.medialib.player.EffectConfig;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.VideoDescriptionFilter;
import com.ss.android.ugc.live.shortvideo.bridge.depend.IFrescoHelper;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILiveMonitor;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILiveStreamService;
import com.ss.android.ugc.live.shortvideo.bridge.depend.ILogService;
import com.ss.android.ugc.live.shortvideo.bridge.depend.IUIService;
import com.ss.android.ugc.live.shortvideo.bridge.depend.model.IUserInput;
import com.ss.android.ugc.live.shortvideo.config.SPEffectProvider;
import com.ss.android.ugc.live.shortvideo.config.ShortVideoConfig;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.effect.FilterEffectProvider;
import com.ss.android.ugc.live.shortvideo.filter.FilterManager;
import com.ss.android.ugc.live.shortvideo.manager.HsToolsManager;
import com.ss.android.ugc.live.shortvideo.model.ShortVideoSettingKeys;
import com.ss.android.ugc.live.shortvideo.model.WorkModel;
import com.ss.android.ugc.live.shortvideo.sdklog.SdkLogServiceManager;
import com.ss.android.ugc.live.shortvideo.ui.ShortVideoSSActivity;
import com.ss.android.ugc.live.shortvideo.util.DoubleClickUtil;
import com.ss.android.ugc.live.shortvideo.util.KeyBoardUtil;
import com.ss.android.ugc.live.shortvideo.util.LiveShortVideoSoLoader;
import com.ss.android.ugc.live.shortvideo.util.NavigationBarUtil;
import com.ss.android.ugc.live.shortvideo.util.ProgressDialogHelper;
import com.ss.android.ugc.live.shortvideo.util.SharedPrefUtil;
import com.ss.android.ugc.live.shortvideo.util.StatusBarUtil;
import com.ss.android.ugc.live.shortvideo.util.SystemDialogUtil;
import com.ss.android.ugc.live.shortvideo.util.ToolsSourceProvider;
import com.ss.android.ugc.live.tools.di.ToolsComponent;
import com.ss.android.ugc.live.tools.cover.widget.CoverThumbView;
import com.ss.android.ugc.live.tools.cover.widget.VHeadView;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import javax.inject.Inject;

/**
 * Serves as the handle's touch listener through onTouch and as the frame callback registered with
 * SelectCoverManager; the native environment exists only between surfaceCreated and
 * surfaceDestroyed.
 */
public class ChooseCoverActivity extends ShortVideoSSActivity implements View.OnTouchListener, SelectCoverManager.interface_name {
    /**
     * Window in milliseconds passed to DoubleClickUtil; the finish handler skips any tap that the
     * util reports as a double click within this window.
     */
    public static final int DURATION_CLICK = 500;

    int headSizePx;
    @Inject
    ILiveStreamService liveStreamService;
    @Inject
    IFrescoHelper frescoHelper;
    @Inject
    ILiveMonitor liveMonitor;
    @Inject
    ProgressDialogHelper progressDialogHelper;
    @Inject
    ILogService logService;
    @Inject
    IUIService uiService;

    private AutoRTLImageView backView;
    private TextView finishView;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private RelativeLayout bottomView;
    private RelativeLayout surfaceContainer;
    private RelativeLayout rootView;
    private RelativeLayout editLayout;
    private RelativeLayout coverLayout;
    private LinearLayout coverGroup;
    private LinearLayout titleAndUserInfo;
    private LinearLayout userInfoLayout;
    private CoverThumbView coverThumbView;
    private EditText titleEdit;
    private VHeadView userHeader;
    private TextView userNameView;
    private android.view.View coverBlurView;

    private int surfaceWidth;
    private int surfaceHeight;
    private WorkModel workModel;
    /**
     * Chosen cover time in whole seconds, kept between chooseStart and chooseStart + videoLength
     * by readIntentExtras and syncPositionFromThumb; seeks multiply it by 1000.
     */
    private int currentPosition;
    /**
     * Copy of currentPosition after clamping; onBackPressed compares against it to tell whether
     * the cover was moved.
     */
    private int initialPosition;
    private int chooseStart;
    private int videoLength;
    private int videoWidth;
    private int videoHeight;

    private Context appContext;
    /**
     * Edge in pixels of one square thumbnail: a fifth of the screen width after 56dp is taken off,
     * e.g. 1080 px at density 3 gives (1080 - 168) / 5 = 182.
     */
    private int thumbSize;
    /**
     * Handle travel range, four thumbnails wide; a sweep across the whole of it spans videoLength
     * seconds.
     */
    private int timelineWidth;

    /**
     * Raw screen x of the finger at ACTION_DOWN and the handle's x at that moment; moveCoverThumb
     * adds the finger's later delta to the handle's start.
     */
    private float touchDownX;
    private float thumbStartX;

    private String title = "";
    private String coverPath;
    private long coverTime = 0L;

    private ProgressDialog progressDialog;

    /**
     * Last reported keyboard state, so onKeyboardShown and onKeyboardHidden each run once per
     * change rather than on every layout pass.
     */
    private boolean keyboardShown;
    /**
     * Top y and height of the title block, saved by onKeyboardShown before it lifts the block and
     * used by onKeyboardHidden to put it back.
     */
    private int userInfoTopY;
    private int userInfoHeight;
    /**
     * Set only once, on the first layout in which the hidden height exceeds the status bar.
     */
    private int keyboardHeight;

    @Override
    protected boolean useImmerseMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection happens before super.onCreate and bindViews, because bindViews uses
        // liveStreamService, uiService and the other injected services.
        ShortVideoContext.getGraph(ToolsComponent.class).inject(this);
        mActivityAnimType = 1;
        super.onCreate(savedInstanceState);
        setEventPage("cover_select_page");
        //在onCreate中初始化Filter效果资源
        FilterEffectProvider.inst();
        NavigationBarUtil.setColor(this, getResources().getColor(R.color.short_video_black));
        superOverridePendingTransition(R.anim.cc_activity_bottom_in, R.anim.cc_activity_anima_stay);
        setContentView(R.layout.activity_choose_cover_v2);
        // Must run before bindViews: setupSurface sizes the surface from videoWidth and
        // videoHeight, and initTitleEdit fills the field from title.
        readIntentExtras();
        bindViews();
        SdkLogServiceManager.startSDKLogService(1);
    }

    /**
     * With a null intent every field keeps its default, so the positions stay 0 and workModel
     * stays null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            chooseStart = intent.getIntExtra(".extra.choose_start", 0);
            currentPosition = intent.getIntExtra("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_POSTER", 0);    //封面时机，单位为秒
            videoLength = intent.getIntExtra("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_LENGTH", 0);
            workModel = (WorkModel) intent.getSerializableExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MODEL");
            // Clamps the poster time into the clip, e.g. chooseStart 2 and videoLength 10 turn a
            // poster of 15 into 12 and a poster of 0 into 2.
            if (currentPosition < chooseStart) {
                currentPosition = chooseStart;
            } else if (currentPosition > chooseStart + videoLength) {
                currentPosition = chooseStart + videoLength;
            }
            initialPosition = currentPosition;
            videoWidth = workModel.getVideoWidth();
            videoHeight = workModel.getVideoHeight();
            title = workModel.getVideoTitle();
        }
    }

    /**
     * Binds views and wires the click listeners. It then computes thumbSize before setupSurface,
     * since the thumbnail strip and handle built after the surface exists read it. After that it
     * fills the user info, prepares the title field and starts the keyboard listener.
     */
    private void bindViews() {
        backView = findViewById(R.id.iv_back);
        finishView = findViewById(R.id.tv_select_cover_finish);
        surfaceView = findViewById(R.id.surface_view);
        surfaceContainer = findViewById(R.id.rl_surface_container);
        bottomView = findViewById(R.id.rl_bottom_view);
        coverGroup = findViewById(R.id.ll_cover_group);
        titleEdit = findViewById(R.id.et_title);
        userHeader = findViewById(R.id.user_header);
        userNameView = findViewById(R.id.tv_user_name);
        rootView = findViewById(R.id.ll_root);
        coverLayout = findViewById(R.id.rl_cover_layout);
        titleAndUserInfo = findViewById(R.id.ll_et_and_userinfo);
        editLayout = findViewById(R.id.rl_edit_layout);
        userInfoLayout = findViewById(R.id.ll_user_info);
        coverBlurView = findViewById(R.id.cover_blur);
        headSizePx = getResources().getDimensionPixelSize(R.dimen.short_video_pick_cover_head_size);

        //初始化时遮罩高度为credit区域的高度加上8dp
        titleAndUserInfo.post(() -> {
            // Posted so the height is read after the block has been laid out rather than during
            // onCreate; the blur mask gets that height plus 8dp.
            int height = titleAndUserInfo.getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverBlurView.getLayoutParams();
            params.height = (int) (height + UIUtils.dip2Px(this, 8));
            coverBlurView.setLayoutParams(params);
        });
        // Tapping the cover area removes the title guide bubble and opens the keyboard on the
        // title field.
        coverLayout.setOnClickListener(view -> {
            uiService.hideGuideBubble();
            KeyBoardUtil.showSoftKeyBoard(this, titleEdit);
        });

        backView.setOnClickListener(view -> onBackPressed());

        finishView.setOnClickListener(view -> {
            if (!DoubleClickUtil.isDoubleClick(view.getId(), DURATION_CLICK)) {
                //埋点
                Map<String, String> coverParam = new HashMap<>();
                // Logs two release events: one marks that a cover was chosen, and the other
                // records whether the title field is empty ("off") or not ("on").
                coverParam.put("release_type", "cover");
                logService.onMobCombinerEventV3("video_release_features", coverParam);

                Map<String, String> titleParam = new HashMap<>();
                titleParam.put("event_type", "click");
                titleParam.put("event_belong", "video");
                titleParam.put("event_page", "video_release");
                titleParam.put("event_module", "cover");
                titleParam.put("release_type", "title");
                titleParam.put("title_status", TextUtils.isEmpty(titleEdit.getText()) ? "off" : "on");
                logService.onMobCombinerEventV3("video_release_features", titleParam);

                progressDialogHelper.showLoadingDialog(this, getResources().getString(R.string.short_video_process));
                // Takes both the pixel array and the cover time from the manager at the moment of
                // the click, not from currentPosition.
                final int[] selectedCover = SelectCoverManager.getInstance().getSelectedCover();
                coverTime = SelectCoverManager.getInstance().getCoverTime();

                // A null array means the manager has no selected frame: the page reports status 1
                // and closes without setResult, so the caller gets no new cover.
                if (selectedCover == null) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    liveMonitor.monitorStatusRate("hotsoon_video_edit_coverchoose_succed_rate", 1, null);
                    finish();
                } else {
                    liveMonitor.monitorStatusRate("hotsoon_video_edit_coverchoose_succed_rate", 0, null);
                    Single.create((SingleEmitter<Boolean> emitter) -> {
                        // The array is read as surfaceWidth by surfaceHeight ARGB pixels, the size
                        // given to initEnv, so it must hold at least that many entries. The bitmap
                        // is built and written on the IO scheduler, and bitmap2File's boolean
                        // becomes the success value.
                        Bitmap bitmap = Bitmap.createBitmap(selectedCover, surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);
                        coverPath = workModel.getWorkRoot() + "cover.pic";
                        emitter.onSuccess(ShortVideoConfig.bitmap2File(coverPath, bitmap));
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(success -> {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                // A failed write closes the page without a result, the same as the
                                // error branch below.
                                if (!success) {
                                    finish();
                                    return;
                                }
                                Intent coverIntent = new Intent();
                                coverIntent.putExtra("com.ss.android.ugc.live.intent.extra.VIDEO_THUMB", coverPath);
                                // Divides coverTime by 1000 and truncates, e.g. 4500 becomes 4;
                                // the caller must check for result code 275.
                                coverIntent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_POSTER", (int) (coverTime / 1000f));
                                coverIntent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_TITLE", titleEdit.getText().toString());
                                setResult(275, coverIntent);
                                finish();
                            }, error -> {
                                ThrowableExtension.printStackTrace(error);
                                finish();
                            });
                }
            }
        });

        appContext = liveStreamService.getApplicationContext();
        // Five thumbnails fill the screen width minus 56dp; the handle and timeline math below
        // assume this size.
        thumbSize = (int) ((UIUtils.getScreenWidth(appContext) - UIUtils.dip2Px(appContext, 56)) / 5.0f);

        setupSurface();

        loadUserInfo();

        initTitleEdit();

        listenKeyboardLayout(rootView);

        StatusBarUtil.hideStatusBar(this);
    }

    private void initTitleEdit() {
        KeyBoardUtil.setCursorDrawable(titleEdit, R.drawable.short_video_cursor_style);

        // VideoDescriptionFilter limits the title to MAX_VIDEO_TITLE_LENGTH and shows a toast when
        // the limit is reached; its Enter callback hides the keyboard.
        titleEdit.setFilters(new InputFilter[]{new VideoDescriptionFilter(ShortVideoSettingKeys.MAX_VIDEO_TITLE_LENGTH.getValue(), new VideoDescriptionFilter.OnTextActionListener() {
            @Override
            public void onArriveMaxCount() {
                ToastUtils.displayToast(ChooseCoverActivity.this, R.string.short_video_more_than_max_count);
            }

            @Override
            public void onEnterClick() {
                KeyBoardUtil.hideSoftKeyBoard(ChooseCoverActivity.this, titleEdit);

            }
        })});
        titleEdit.setText(title);
        // Puts the caret after the existing title so that typing appends to it.
        titleEdit.setSelection(titleEdit.getText().toString().length());

        // The counter grows only when the guide is shown, so with an empty title the guide appears
        // on visits with counts 0, 1 and 2, at most three times.
        int enterCoverPageCount = SharedPrefUtil.getCoverPageEnterTime(this);
        //标题为空且进入次数少于3次时展示标题引导
        if (TextUtils.isEmpty(title) && enterCoverPageCount < 3 && ShortVideoSettingKeys.ENABLE_COVER_TITLE_GUIDE.getValue()) {
            showTitleGuide();
            SharedPrefUtil.setCoverPageEnterTime(this, enterCoverPageCount + 1);
        }
    }

    private void showTitleGuide() {
        uiService.showGuideBubble(this, R.layout.title_guide_layout, editLayout);
    }

    private void loadUserInfo() {
        // A logged-out user gets no avatar or name row at all.
        if (!liveStreamService.isLogin()) {
            userInfoLayout.setVisibility(View.GONE);
        } else {
            IUserInput userInput = liveStreamService.getCurUser();
            if (userInput != null) {
                if (userInput.getAvatarThumb() != null) {
                    frescoHelper.loadRoundImage(userHeader, userInput.getAvatarThumb());
                    userHeader.setVAble(userInput.isVerified());
                } else {
                    // INVISIBLE rather than GONE keeps the avatar's space, so the name stays in
                    // place.
                    userHeader.setVisibility(View.INVISIBLE);
                }

                if (!TextUtils.isEmpty(userInput.getNickName())) {
                    userNameView.setText(userInput.getNickName());
                } else {
                    userNameView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Called once, when the first thumbnail lands. The handle is 8dp wider than a thumbnail and
     * 40dp taller than it is wide. Its 24dp left margin matches the strip's start, which every x
     * calculation below subtracts.
     */
    private void addCoverThumbView() {
        //将调节线框控件添加到bottomview上
        coverThumbView = new CoverThumbView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = (int) (thumbSize + UIUtils.dip2Px(appContext, 8));
        layoutParams.height = (int) (layoutParams.width + UIUtils.dip2Px(appContext, 40));
        layoutParams.topMargin = (int) UIUtils.dip2Px(appContext, 32);
        layoutParams.leftMargin = (int) UIUtils.dip2Px(appContext, 24);
        coverThumbView.setLayoutParams(layoutParams);
        bottomView.addView(coverThumbView);
        coverThumbView.setImageHeightAndLineWidth(thumbSize, (int) UIUtils.dip2Px(appContext, 4));
        coverThumbView.setOnTouchListener(this);


        // 定位到上一次选择的封面位置
        if (currentPosition > chooseStart) {
            coverThumbView.post(() -> {
                int width = UIUtils.getScreenWidth(this);
                int padding = (int) UIUtils.dip2Px(this, 28);
                // Example: screen 1080 px, density 3, padding 84: moveRange = 912 * 4 / 5 - 4 =
                // 725; with 5 of 10 seconds, thumbPos = 362 and the handle x = 362 + 84 - 4 = 442.
                int moveRange = (width - 2 * padding) * 4 / 5 - 4;
                int thumbPos = moveRange * (currentPosition - chooseStart) / videoLength;
                coverThumbView.post(() -> {
                    if (coverThumbView != null) {
                        coverThumbView.setX(thumbPos + padding - 4);
                    }
                });
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTimelineTouch() {
        // Five thumbnails placed at rates 0 to 1 leave four gaps, so the timeline is four
        // thumbnails wide.
        timelineWidth = thumbSize * 4;
        loadCoverThumbnails();
        coverGroup.setOnTouchListener((view1, event) -> {
            // Stops parent views from taking over the gesture while the finger is on the strip.
            view1.getParent().requestDisallowInterceptTouchEvent(true);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (coverThumbView != null) {
                        // Centres the handle on the finger: half a thumbnail and half of the
                        // handle's extra 8dp are subtracted, and the 24dp margin is added.
                        // Example: x 300, thumbSize 182, density 3 gives 300 - 91 - 12 + 72 = 269,
                        // within 72..800.
                        int left = (int) (event.getX() - thumbSize / 2 - UIUtils.dip2Px(this, 4) + UIUtils.dip2Px(this, 24));
                        int minPos = (int) UIUtils.dip2Px(this, 24);
                        int maxPos = (int) (thumbSize * 4 + UIUtils.dip2Px(this, 24));
                        left = Math.min(Math.max(left, minPos), maxPos);
                        coverThumbView.setX(left);
                        // Example: (269 - 72) * 10 / 728 = 2.7, truncated to 2, so with
                        // chooseStart 2 the position is 4 and the seek is 4000 ms.
                        currentPosition = chooseStart + (int) ((left - UIUtils.dip2Px(this, 24)) * videoLength * 1.0f / timelineWidth);
                        queueSeekMs(currentPosition * 1000);
                    }
                    break;
                default:
                    break;
            }
            // Returns false, so this listener does not consume the event; it only acts on the down
            // position.
            return false;
        });
    }

    /**
     * Asks for five frames at evenly spaced timeline marks, clamped to 0 and to the clip's end in
     * milliseconds.
     */
    private void loadCoverThumbnails() {
        long[] timeArray = new long[5];
        for (int i = 0 ; i < 5 ; i++) {
            float rate = thumbSize * i * 1.0f / timelineWidth;
            // Example: thumbSize 182, timelineWidth 728, chooseStart 2, videoLength 10 give rates
            // 0, .25, .5, .75, 1 and times 2000, 4500, 7000, 9500 and 12000 ms.
            timeArray[i] = (long) ((chooseStart + rate * videoLength) * 1000);
            if (timeArray[i] < 0) {
                timeArray[i] = 0;
            }

            if (timeArray[i] > (chooseStart + videoLength) * 1000) {
                timeArray[i] = (chooseStart + videoLength) * 1000;
            }
        }
        // getThumbnail runs on the IO scheduler, and the emitter is never signalled, so frames
        // come back only through interface_func. An exception thrown by getThumbnail reaches the
        // error handler.
        Single.create((SingleEmitter<Object> emitter) -> SelectCoverManager.getInstance().getThumbnail(timeArray, true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                }, ThrowableExtension::printStackTrace);
    }

    /**
     * 底层返回截帧数据后，生成缩略图并添加到封面列表
     */
    @Override
    public void interface_func(int width, int height, int[] need_cover) {
        // Single.just takes a ready value, so the bitmap is built on the thread that calls back;
        // only delivery moves to the main thread.
        Single.just(Bitmap.createBitmap(need_cover, width, height, Bitmap.Config.ARGB_8888))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //不在ui线程回调，需要切回UI线程
                .subscribe(thumb -> {
                    // Thumbnails are requested from both initTimelineTouch and surfaceChanged, so
                    // any frame past the fifth is dropped to keep the strip at five.
                    if (coverGroup.getChildCount() >= 5) {
                        return;
                    }
                    boolean addedSuccessfully = addCoverImage(thumb);
                    // The handle is added only when the first image goes in, so there is one
                    // handle per strip.
                    if (addedSuccessfully && coverGroup.getChildCount() == 1) {
                        addCoverThumbView();
                    }
                }, ThrowableExtension::printStackTrace);
    }


    /**
     * 按视频宽高比设置surface容器的宽高，并在surface创建后初始化截帧环境
     */
    private void setupSurface() {
        // Fits the surface to the video's aspect ratio; a portrait video is limited by height, and
        // other videos fill the screen width.
        int screenHeight = UIUtils.getScreenHeight(appContext);
        int screenWidth = UIUtils.getScreenWidth(appContext);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        if (videoHeight > videoWidth) {
            // Example: screen height 2340 at density 3 minus 225dp (675 px) gives 1665; a 720x1280
            // video then gets width 1665 * 0.5625 = 936.
            surfaceHeight = (int) (screenHeight - UIUtils.dip2Px(appContext, 48) - UIUtils.dip2Px(appContext, 176) - UIUtils.dip2Px(appContext, 1));
            surfaceWidth = (int) (surfaceHeight * ((videoWidth * 1.0f) / videoHeight));
            params.width = surfaceWidth;
            params.height = surfaceHeight;
        } else {
            surfaceWidth = screenWidth;
            // Example: screen width 1080 and a 1280x720 video give height 1080 * 0.5625 = 607.
            surfaceHeight = (int) (surfaceWidth * ((videoHeight * 1.0f) / videoWidth));
            params.width = surfaceWidth;
            params.height = surfaceHeight;
        }
        surfaceContainer.setLayoutParams(params);

        surfaceHolder = surfaceView.getHolder();
        //增加surfaceView的监听
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                //3.1当创建surface的时候，就加载底层SDK,开始初始化截图
                if (workModel != null) {
                    //so库未加载成功时重新加载
                    if (!HsToolsManager.inst().isSelectCoverSoLoadSuccess()) {
                        // Loads the native libraries again if the manager's earlier load did not
                        // succeed, before initEnv needs them.
                        LiveShortVideoSoLoader.loadShortVideoSo();
                    }

                    // The effect config carries the work's filter effects and filter folder, so
                    // the frames on screen and the thumbnails match the edited video.
                    EffectConfig effectConfig = new EffectConfig();
                    effectConfig.setEffectType(1);
                    effectConfig.setEffectModelDir(ToolsSourceProvider.MODEL_PATH);
                    effectConfig.setEffectFileInfos(FilterEffectProvider.inst().getEffectFileInfo());
                    effectConfig.setEffectModels(SPEffectProvider.convertEffectStrArr(SPEffectProvider.convertEffect(workModel.getFilterEffectArr())))
                            .setFilter(FilterManager.inst().getFilterDir(String.valueOf(workModel.getFilterId())));

                    //3.2初始化native截帧环境
                    int ret = SelectCoverManager.getInstance().initEnv(surfaceHolder.getSurface(),
                            (int) surfaceWidth,
                            (int) surfaceHeight,
                            workModel.getVideoFilePaths()[0],
                            0,
                            0,
                            workModel.getVideoReverseFilePaths() == null ? null : workModel.getVideoReverseFilePaths()[0],
                            null,
                            effectConfig);

                    // On a nonzero code the page shows a toast and closes after 2 s; no callback
                    // is registered and no seek thread is started.
                    if (ret != 0) {
                        ToastUtils.displayToast(ChooseCoverActivity.this, R.string.short_video_native_init_failed);
                        surfaceView.postDelayed(ChooseCoverActivity.this::finish, 2000);
                        return;
                    }
                    //3.3 SDK销毁时必须注销该回调
                    SelectCoverManager.getInstance().registerInterfaceName(ChooseCoverActivity.this);
                    // The callback is registered before initTimelineTouch requests thumbnails, so
                    // the frames reach interface_func.
                    initTimelineTouch();

                    // Started last; queueSeekMs drops seeks while coverThread is null.
                    coverThread = new CoverSeekThread(); //开启底层服务
                    coverThread.start();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Seeks at once, then 100 ms later seeks again and asks for the thumbnails again;
                // interface_func's five-image limit discards the repeats.
                seekToSecond(currentPosition);
                surfaceView.postDelayed(() -> {
                    seekToSecond(currentPosition);
                    loadCoverThumbnails();
                }, 100);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                try{
                    // quit only clears the flag and wakes the thread; it does not wait for a
                    // running selectCover call. The field is cleared either way, so queueSeekMs
                    // stops queueing.
                    coverThread.quit();
                }catch (Exception e){
                    ThrowableExtension.printStackTrace(e);
                }finally {
                    coverThread = null;
                }
                SelectCoverManager.getInstance().unRegisterInterfaceName();
                // The callback is removed and the native environment is torn down when the surface
                // goes, matching its setup in surfaceCreated.
                SelectCoverManager.getInstance().destroyEnv();
                SelectCoverManager.getInstance().unRegisterInterfaceName();
            }
        });
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void onBackPressed() {
        // A null title is set to "" because TextUtils.equals treats "" and null as different; this
        // way an empty field with no original title counts as unchanged.
        if (title == null) {
            title = "";
        }

        // Closes straight away only when both the second and the title text match their opening
        // values; otherwise it asks first.
        if (currentPosition == initialPosition && TextUtils.equals(titleEdit.getText().toString(), title)) {
            //收集埋点，执行返回操作，未改变封面
            logService.onMobCombinerEventV3("video_release_cover_cancel", null);
            finish();
        } else {
            //收集埋点，执行返回操作，做了修改，展示确认弹框
            logService.onMobCombinerEventV3("video_release_cover_cancel_show", null);
            showDropCoverDialog();
        }
    }

    private void showDropCoverDialog() {
        // Cancel only logs and keeps the page open; confirm logs and closes without a result.
        SystemDialogUtil.showDefaultSystemDialog(this, "",
                getResources().getString(R.string.short_video_ensure_drop_cover),
                () -> logService.onMobCombinerEventV3("video_release_cover_cancel_fail", null),//点击取消，收集埋点，不离开页面
                () -> {  //点击确定，收集埋点，离开页面
                    logService.onMobCombinerEventV3("video_release_cover_cancel_success", null);
                    ChooseCoverActivity.this.finish();
                });
    }

    @Override
    public void finish() {
        // Every way of closing the page, including the delayed finish after a failed init, gets
        // the slide-down exit animation.
        super.finish();
        superOverridePendingTransition(0, R.anim.cc_activity_bottom_out);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Keeps parents from intercepting the drag once it has started on the handle.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                thumbStartX = coverThumbView.getX();
                break;
            // On each move the handle is placed, its x is turned back into a second, and a seek is
            // queued.
            case MotionEvent.ACTION_MOVE:
                moveCoverThumb(event, appContext);
                syncPositionFromThumb();
                seekToSecond(currentPosition);
                break;
            default:
                break;
        }
        // Consumes every event, so the handle keeps getting move events after the down.
        return true;
    }

    private void seekToSecond(int pos) {
        queueSeekMs(pos * 1000);
    }

    private void syncPositionFromThumb() {
        // Example: handle x 436 at density 3 gives left 364 and 364 * 10 / 728 = 5 seconds after
        // chooseStart; the clamps catch any rounding past either end.
        int left = (int) (coverThumbView.getX() - UIUtils.dip2Px(appContext, 24));
        currentPosition = chooseStart + (int) (left * videoLength * 1.0f / timelineWidth);
        if (currentPosition < chooseStart) {
            currentPosition = chooseStart;
        }

        if (currentPosition > chooseStart + videoLength) {
            currentPosition = chooseStart + videoLength;
        }
    }

    /**
     * Clamps the handle between 24dp and four thumbnails past that, the same range as the strip
     * tap; duration 0 moves it at once.
     */
    private void moveCoverThumb(MotionEvent event, Context context) {
        float move = event.getRawX() - touchDownX;
        float x = move + thumbStartX;
        int leftMargin = (int) UIUtils.dip2Px(appContext, 24);
        int rightMargin = (int) (thumbSize * 4 + UIUtils.dip2Px(context, 24));

        if (leftMargin > x) {
            x = leftMargin;
        }
        if (rightMargin < x) {
            x = rightMargin;
        }
        coverThumbView.animate().x(x).setDuration(0).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (coverThread != null) {
            coverThread = null;
        }

        // Removes the guide bubble if it is still showing when the page goes away.
        uiService.hideGuideBubble();
    }

    /**
     * A null bitmap returns false, so interface_func neither counts it nor adds the handle. Each
     * image is a thumbSize square cropped from the centre.
     */
    private boolean addCoverImage(Bitmap thumb) {
        if (thumb == null) {
            return false;
        } else {
            ImageView coverView = new ImageView(this);
            coverView.setImageBitmap(thumb);
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = thumbSize;
            layoutParams.height = thumbSize;
            coverView.setLayoutParams(layoutParams);
            coverGroup.addView(coverView);
            return true;
        }
    }

    private void listenKeyboardLayout(final View rootView) {
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = () -> {
            //rect will be populated with the coordinates of your view that area still visible.
            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);

            // Height hidden below the visible frame, e.g. root 2340 with a visible frame of 1400
            // gives 940, above the 780 threshold, so the keyboard counts as shown.
            int heightDiff = rootView.getRootView().getHeight() - (rect.bottom - rect.top);

            int heightThreshold = rootView.getRootView().getHeight() / 3;

            int statusBarHeight = UIUtils.getStatusBarHeight(this);

            // The first diff larger than the status bar gives keyboardHeight, here 940 minus the
            // status bar height, and it is never updated afterwards.
            if (keyboardHeight == 0 && heightDiff > statusBarHeight) {
                keyboardHeight = heightDiff - statusBarHeight;
            }

            // State changes only when the diff crosses a third of the root height, so small layout
            // shifts do not trigger either handler.
            if (keyboardShown) {
                if (heightDiff <= heightThreshold) {
                    keyboardShown = false;
                    onKeyboardHidden(rootView.getRootView().getHeight());
                }
            } else {
                if (heightDiff > heightThreshold) {
                    keyboardShown = true;
                    onKeyboardShown(rootView.getRootView().getHeight());
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void onKeyboardHidden(int rootViewHeight) {
        if (liveStreamService.isLogin()) {
            // The name row gets 8dp of top margin with the keyboard closed and 16dp with it open.
            changeUserInfoLayoutTopMargin(8);
        }

        //1.把模糊遮罩放置显示出来
        coverBlurView.setVisibility(View.VISIBLE);

        //2.恢复键盘弹起前的位置，若布局高度发生变化则按差值修正
        titleAndUserInfo.post(() -> {
            int newHeight = titleAndUserInfo.getHeight();
            // If typing changed the block's height, the top is moved by the difference so the
            // bottom returns to where it was, e.g. saved top 1800 and height 200, new height 260
            // gives top 1740.
            int difference = newHeight - userInfoHeight;
            int top;
            if (difference != 0) {
                top = userInfoTopY - difference;
            } else {
                top = userInfoTopY;
            }
            titleAndUserInfo.animate().y(top).setDuration(100).start();

            //3.再次尝试设置模糊高度
            int height = titleAndUserInfo.getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverBlurView.getLayoutParams();
            params.height = (int) (height + UIUtils.dip2Px(this, 8));
            coverBlurView.setLayoutParams(params);

        });

    }

    private void onKeyboardShown(int rootViewHeight) {
        if (liveStreamService.isLogin()) {
            changeUserInfoLayoutTopMargin(16);
        }
        // The blur mask is hidden while the keyboard is open and shown again by onKeyboardHidden.
        coverBlurView.setVisibility(View.INVISIBLE);

        //记录键盘弹起前的上边界y和高度，并上移16dp
        titleAndUserInfo.post(() -> {
            // Saves the position before lifting the block, so onKeyboardHidden can undo the 16dp
            // shift.
            userInfoTopY = (int) (titleAndUserInfo.getY());
            userInfoHeight = titleAndUserInfo.getHeight();
            titleAndUserInfo.animate().y(userInfoTopY - UIUtils.dip2Px(this, 16)).setDuration(100).start();
        });
        uiService.hideGuideBubble();
    }

    public void changeUserInfoLayoutTopMargin(int topMargin) {
        LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) userInfoLayout.getLayoutParams();
        // Converts the dp value to pixels on each call, so callers pass dp.
        linearParam.topMargin = (int) UIUtils.dip2Px(this, (float) topMargin);
        userInfoLayout.setLayoutParams(linearParam);
    }

    private void queueSeekMs(int target){
        if (coverThread != null) {
            // Does nothing before surfaceCreated starts the thread and after surfaceDestroyed
            // clears it.
            coverThread.addTask(target);
        }
    }

    private CoverSeekThread coverThread;  //对底层SDKs视频渲染服务的调用
    /**
     * A single worker that shares taskQueue with the UI thread; waits and wakeups use the thread
     * object's own monitor, which addTask and quit also lock.
     */
    private static class CoverSeekThread extends Thread {

        /**
         * At most this many seeks wait in the queue; with 1, only the newest target is kept.
         */
        int taskLimit = 1;
        BlockingQueue<Integer> taskQueue = new LinkedBlockingDeque<>();
        /**
         * True means keep running; quit sets it false to end the loop.
         */
        boolean quit = true;

        @Override
        public void run() {
            taskLimit = 1;
            // Also stops once the manager reports it has been destroyed, so selectCover is not
            // called after destroyEnv is seen.
            while (quit && !SelectCoverManager.getInstance().isDestroyed())  {
                if (!taskQueue.isEmpty()) {
                    Integer ms = taskQueue.poll();
                    if (ms != null) {
                        SelectCoverManager.getInstance().selectCover(ms);
                    }
                } else {
                    synchronized (this) {
                        try {
                            // Checks the queue and flag again while holding the lock, so a task
                            // added or a quit made just before the wait is not slept through.
                            if (taskQueue.isEmpty() && quit) {
                                this.wait();
                            }
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
        }

        public void quit() {
            quit = false;
            synchronized (this) {
                notify();
            }
        }

        public void addTask(int ms) {
            // Example: while one seek to 3000 ms is still waiting, adding 4000 removes 3000 first,
            // so a fast drag skips straight to the latest frame.
            if (taskQueue.size() == taskLimit) {
                taskQueue.poll();
            }
            taskQueue.add(ms);
            synchronized (this) {
                notify();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard when the page leaves the foreground.
        KeyBoardUtil.hideSoftKeyBoard(this, titleEdit);
    }
}
