/*
 * Runs the recording screen's tool buttons, sticker button, beauty dialog and swipe-to-change
 * filters, reacting to keys on the shared dataCenter and publishing its own state back to it.
 * onCreate registers the dataCenter observers, gesture and filter listeners, then builds the
 * sticker presenter, the dialogs and finally the views, because the sticker dialog is handed the
 * presenter. Filter changes flow from flings or dialog clicks through selectNextFilter,
 * selectPreviousFilter or selectFilter into applyFilter, which either sets the filter at once or
 * lets hintFilter blend old into new and commit the new one when its animator ends. Sticker
 * choices flow through onSelectStickerSuccess into setStickerEffect, which toggles SLAM tracking,
 * the union child panel and a generated user-name texture on the recorder. Sensors are registered
 * in onResume and released in onPause, and they feed device rotation to the recorder.
 */
package com.ss.android.ugc.live.tools.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSON;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.b;
import com.bytedance.common.utility.d;
import com.bytedance.common.utility.g;
import com.bytedance.ies.sdk.widgets.KVData;
import com.bytedance.ies.sdk.widgets.Widget;
import com.bytedance.ies.uikit.c.a;
import com.bytedance.ies.utility.SharedPrefHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ss.android.medialib.FaceBeautyInvoker;
import com.ss.android.medialib.listener.SlamDetectListener;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.effectmanager.effect.listener.IUpdateTagListener;
import com.ss.android.ugc.effectmanager.effect.model.Effect;
import com.ss.android.ugc.live.shortvideo.IComponent;
import com.ss.android.ugc.live.shortvideo.MainProcecor;
import com.ss.android.ugc.live.shortvideo.ar.senor.ARSenorPresenter;
import com.ss.android.ugc.live.shortvideo.bridge.depend.OnImageReadyListener;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.dialog.BeautyToolsDialog;
import com.ss.android.ugc.live.shortvideo.dialog.ChooseStopPointPopWindow;
import com.ss.android.ugc.live.shortvideo.dialog.StickerDialog;
import com.ss.android.ugc.live.shortvideo.filter.FilterManager;
import com.ss.android.ugc.live.shortvideo.filter.FilterModel;
import com.ss.android.ugc.live.shortvideo.manager.BeautyToolsManager;
import com.ss.android.ugc.live.shortvideo.manager.StickerManager;
import com.ss.android.ugc.live.shortvideo.manager.VEBeautyManager;
import com.ss.android.ugc.live.shortvideo.model.HashTag;
import com.ss.android.ugc.live.shortvideo.model.ImageModel;
import com.ss.android.ugc.live.shortvideo.model.ShortVideoSettingKeys;
import com.ss.android.ugc.live.shortvideo.model.StickerBean;
import com.ss.android.ugc.live.shortvideo.model.UrlModel;
import com.ss.android.ugc.live.shortvideo.model.UserPngInfo;
import com.ss.android.ugc.live.shortvideo.model.WorkModel;
import com.ss.android.ugc.live.shortvideo.plugin.EffectStickerPresenter;
import com.ss.android.ugc.live.shortvideo.plugin.StickerTypeUtils;
import com.ss.android.ugc.live.shortvideo.plugin.StickerUtils;
import com.ss.android.ugc.live.shortvideo.presenter.IStickerPresenter;
import com.ss.android.ugc.live.shortvideo.presenter.StickerPresenter;
import com.ss.android.ugc.live.shortvideo.senor.NewArExecutor;
import com.ss.android.ugc.live.shortvideo.sp.Properties;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.shortvideo.util.PngCreator;
import com.ss.android.ugc.live.shortvideo.util.SharedPrefUtil;
import com.ss.android.ugc.live.shortvideo.view.IBottomDialogView;
import com.ss.android.ugc.live.shortvideo.view.IStickerSelectView;
import com.ss.android.ugc.live.shortvideo.view.IViewpagerView;
import com.ss.android.ugc.live.shortvideo.widget.StickerUnionView;
import com.ss.android.ugc.live.tools.gesture.GestureDispatcher;
import com.ss.android.ugc.live.tools.gesture.GestureObserver;
import com.ss.android.ugc.live.tools.window.RecorderActivity;
import com.ss.android.vesdk.VERecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionWidget extends Widget implements Observer<KVData>, FilterManager.FilterDownLoadListener, FilterManager.RemoteFilterGetListener, IStickerSelectView, IViewpagerView, GestureObserver {
	/**
	 * Sticker icon size in dp when no sticker is selected; DIP_VALUE_ICON_SIZE (32) is used once a
	 * sticker icon is loaded.
	 */
	public static final int DIP_VALUE = 48;
	/**
	 * DIR_NONE and DIR_SWERP_FROM_LEFT are both 0, so hintFilter treats them alike: the blend runs
	 * with percent 1-t and the filter name banner enters from the right.
	 */
	public static final int DIR_NONE = 0;
	public static final int DIR_SWERP_FROM_LEFT = 0;
	public static final int DIR_SWERP_FROM_RIGHT = 1;
    public static final int DIP_VALUE_ICON_SIZE = 32;
	/**
	 * Set when "hash_mode" arrives; initViews applies hashTag only when this is true, which covers
	 * a tag that came in before the views existed.
	 */
	private boolean hasHashTag;
	/**
	 * Selected position in the regular filter list; liveFilterIndex plays the same role for the
	 * live list, and isLiveFilter picks which one every filter method reads and writes.
	 */
	private int filterIndex = 0;
	/**
	 * Scale factor from the previous onScale call; each new factor is divided by it so the
	 * recorder gets a relative change, e.g. previous 1.2 and current 1.5 send 1.25. onScaleEnd
	 * resets it to 1.
	 */
	private float scaleFactor = 1;
	private float lastScrollX = 0;
	/**
	 * True while filterList holds the live-tab filters; set only through setAllFilters.
	 */
	private boolean isLiveFilter = false;
	/**
	 * With userNameTextTag and userNamePngPath, records the generated name texture so
	 * applyBeautyLevels can bind it to the recorder again.
	 */
	private boolean hasUserNameSticker;
	private String userNameTextTag;
	private String userNamePngPath;
	private StickerDialog stickerDialog;
	private List<FilterModel> filterList;
	private BeautyToolsManager beautyToolsManager;
	private View anchorView;
	private TextView beautyBtn; //美化按钮
	private HashTag hashTag;
	private RelativeLayout stickersContainer; //贴纸按钮
	private IStickerPresenter stickerPresenter;
	private StickerBean currentSticker;
	/**
	 * Only initialized here; with its value of 4 the first test in onSelectStickerSuccess holds,
	 * so the sticker hint path runs for each selected sticker.
	 */
	private int stickerMode = 4;
	/**
	 * Set by setStickerEffect when the sticker type has bit 0x10; gates pan forwarding in onScroll
	 * and clearing the SLAM listener in onDestroy.
	 */
	private boolean arStickerSelected;
	/**
	 * Holds at most one filter transition; hintFilter cancels a running one before starting the
	 * next.
	 */
	private ValueAnimator filterAnimator;
	/**
	 * -1 means no download is awaited; onDownLoadedInAll applies a finished download only when its
	 * index equals this value, and applyFilter resets it so a late download cannot override a
	 * newer choice.
	 */
	private int pendingFilterIndex = -1; //正在下载的滤镜
	public static final int DURATION_UNION = 320;
	public static final int DP_EXTRA = 326;
	public static final int DP_UNION_SIZE = 36;
	public static final int DP_UNION_PADDING = 8;
	public static final int DP_ENDX = 48;
	public static final int DP_TITLE_BAR = 44;
	/**
	 * Becomes true once initFilterHints has run on a non-empty list; before that, applying a
	 * filter does not set HAS_USED_FILTER, so restoring the last filter on start is not counted as
	 * use.
	 */
	private boolean filtersLoaded;
	private List<String> stickerDescriptions = new ArrayList<>();
	private StickerUnionView stickerUnionView;
	private ImageView stickerIcon;
	private TextView changeSpeedBtn;
	private WorkModel workModel;
	private LinearLayout toolContainer;
	private TextView autoStopBtn;
	private TextView countDownBtn;
	private BeautyToolsDialog beautyDialog;
	private ARSenorPresenter arSenorPresenter;
	private TextView switchCameraBtn;
	private ImageView smallPoint;
	//显示道具提示
	private LottieAnimationView arHint;
	private LinearLayout hintAction;
	private TextView hintText;
	private ImageView hintIcon;
	//检测面部提示
    private LinearLayout faceDetectContainer;
    //侧滑滤镜名提示
    private View filterNameContainer;
    private TextView filterNameText;
	private ChooseStopPointPopWindow stopPointWindow;
	private StickerBean defaultSticker;
	private boolean defaultStickerApplied = false;
	private SensorManager sensorManager;
	private SensorEventListener sensorListener;
	private Sensor sensor;
	private SensorEventListener secondarySensorListener;
	private OrientationEventListener orientationListener;
	/**
	 * Read from the "live_filter_id" preference in initStickerAndFilter, defaulting to 0.
	 */
	private int liveFilterIndex = 0;
    /**
     * The single pending task that hides the hint row; showHintView removes it before posting a
     * new one so the latest duration wins.
     */
    private Runnable hideHintRunnable;
    /**
     * Pending task that hides the filter guide; also cancelled when switching away from the
     * regular tab.
     */
    private Runnable hideFilterGuideRunnable;
    //滤镜引导文案
    private TextView filterGuide;
    private RelativeLayout filterTextGuideContainer;
	/**
	 * Makes restoreCameraEffectLevel run its body only once per widget.
	 */
	private boolean cameraEffectRestored;
	private String workRoot;

	public FunctionWidget(View anchorView) {
		this.anchorView = anchorView;
		// A negative stored level means no user choice yet, so the level from the shooting config
		// is used instead; the eye level below follows the same rule.
		int beautyLevel = Properties.BEAUTY_LEVEL.getValue();
		if (beautyLevel < 0) {
			beautyLevel = ShortVideoSettingKeys.VIDEO_SHOOTING_CONF.getValue().getBeautyEffectLevel();
		}

		int enlargeEyesLevel = Properties.UNIQUE_ENLARGE_EYES_LEVEL.getValue();
		if (enlargeEyesLevel < 0)
        {
            enlargeEyesLevel = ShortVideoSettingKeys.VIDEO_SHOOTING_CONF.getValue().getFaceReshapeLevel();
		}

		// Only the unique eye level gets the config fallback; the regular enlarge-eyes level is
		// taken from its property as is.
		beautyToolsManager = new BeautyToolsManager(0, beautyLevel, Properties.ENLARGE_EYES_LEVEL.getValue(), enlargeEyesLevel, 0);
	}

    @Override
    public void onCreate() {
		super.onCreate();
	    // Every key below is delivered to onChanged; removeObserver in onDestroy detaches them all
	    // at once.
	    dataCenter.observeForever("auto_stop_status", this)
		    .observeForever("window_status", this)
		    .observeForever("work_model", this, true)
		    .observeForever("cur_work_root", this, true)
		    .observeForever("is_recording", this)
		    .observeForever("on_back", this)
		    .observeForever("delete_last_finish", this)
		    .observeForever("count_down_start", this)
		    .observeForever("camera_position", this, true)
		    .observeForever("music_union_mode", this, true)
			.observeForever("hash_mode", this, true)
		    .observeForever("music_draft_restore", this, true)
		    .observeForever("segment_list", this, true)
		    .observeForever("native_init_finish", this, true)
		    .observeForever("update_tab_type", this)
		    .observeForever("change_live_filter", this)
		    .observeForever("first_change_backcamera", this)
		    .observeForever("enable_unique_enlarge_eye", this)
		    .observeForever("hide_window", this);
		// Gesture callbacks (scroll, fling, scale, rotation, taps) arrive from the shared
		// dispatcher until onDestroy removes this observer.
		GestureDispatcher.inst().addGestureObsever(this);
		// Starts on the regular filter list; update_tab_type swaps in the live list when the live
		// tab is shown.
		filterList = FilterManager.inst().getAllFilter();
		// Publishes the manager so other widgets read and change the same beauty levels.
		dataCenter.put("beauty_tool_manager", beautyToolsManager);
		// The presenter must exist before initDialogs, which passes it to the sticker dialog;
		// initViews runs last and resolves the buttons the dialogs' callbacks touch.
		initStickerAndFilter();
		initDialogs();
		initViews();
    }

	private void initStickerAndFilter() {
		// The effect-platform presenter or the older presenter is chosen by a StickerUtils switch;
		// both receive this widget as their view callback.
		stickerPresenter = StickerUtils.useNewStickerPlantForm()
				? new EffectStickerPresenter(this)
				: new StickerPresenter(this, EnvUtils.logService(), EnvUtils.liveStreamService(), ShortVideoContext.getGraph(IComponent.class).getShortVideoSettings());
		FilterManager.inst().addDownLoadListener(this);
		FilterManager.inst().addRemoteFilterGetListener(this);
		// Passes null when no hash tag is known yet.
		stickerPresenter.preloadStickerApi(hashTag != null ? hashTag.getStickerId() : null);
		// Both remote lists load asynchronously; results come back through onGet, which refreshes
		// filterList.
		FilterManager.inst().loadRemoteFilter();
		FilterManager.inst().loadLiveRemoteFilter();
		if (context != null) {
			liveFilterIndex = SharedPrefHelper.from(context).getInt("live_filter_id", 0);
		}
	}

    private void initDialogs() {
	    // The chosen stop time is always published, but auto_stop_status is raised only for a
	    // positive value, so choosing 0 leaves auto stop as it was.
	    stopPointWindow = new ChooseStopPointPopWindow(context, "", null, stopTime -> {
	    	dataCenter.put("last_stop_time", stopTime);
	    	if (stopTime > 0) dataCenter.put("auto_stop_status", true);
		    Map<String, String> param = new HashMap<>();
	    	param.put("event_page", "take_page");
	    	param.put("take_type", "appoint_confirm");
			EnvUtils.logService().onMobCombinerEventV3("video_take", param);
	    }, ShortVideoContext.getGraph(IComponent.class).getLiveStreamService());
	    // Clearing window_status on dismiss makes onChanged bring the tool row and sticker button
	    // back.
	    stopPointWindow.setOnDismissListener(() -> dataCenter.put("window_status", false));

	    beautyDialog = BeautyToolsDialog.newInstance(context,
			    beautyToolsManager, new IBottomDialogView() {
				    @Override
				    public void onBottomDialogDismiss() {
				    }
			    }, this, dialog -> onBeautyDialogDismiss());
	    beautyDialog.setVESDK(true);
		// Closing the sticker dialog refreshes the sticker button icon; the image callback updates
		// the icon only when no hash tag supplies its own sticker, so a hash tag's default icon
		// stays in place.
		stickerDialog = StickerDialog.newInstance(context, stickerPresenter,
				() -> {}, beautyToolsManager, dialog -> refreshStickerIcon(), (stickerId, image) -> {
					if (hashTag == null || TextUtils.isEmpty(hashTag.getStickerStr())) {
						loadStickerIcon(image.getUri(), image.getUrlList(), stickerIcon);
						setStickerIconSize((int) EnvUtils.dp2px(DIP_VALUE_ICON_SIZE));
					}
				}
		);
		stickerDialog.setVesdk(true);
		// The presenter and dialog reference each other, so the presenter can drive the dialog it
		// was created for.
		stickerPresenter.setStickerDialog(stickerDialog);
    }

    private void initViews() {
	    // Most views come from contentView, but the tool container, the filter guide and the hint
	    // icon and text are looked up in containerView.
	    switchCameraBtn = (TextView) contentView.findViewById(R.id.btn_switch_camera);
		beautyBtn = (TextView) contentView.findViewById(R.id.btn_beauty);
		countDownBtn = (TextView) contentView.findViewById(R.id.btn_count_down);
		autoStopBtn = (TextView) contentView.findViewById(R.id.btn_auto_stop);
		changeSpeedBtn = (TextView) contentView.findViewById(R.id.btn_change_speed);
		toolContainer = (LinearLayout) containerView.findViewById(R.id.tool_container);
		stickersContainer = (RelativeLayout) contentView.findViewById(R.id.rl_show_stickers);
	    stickerIcon = (ImageView) contentView.findViewById(R.id.btn_icon_sticker);
        smallPoint = (ImageView) contentView.findViewById(R.id.iv_small_point);
        filterTextGuideContainer = (RelativeLayout) contentView.findViewById(R.id.filter_text_guide_container);
        filterGuide = (TextView) containerView.findViewById(R.id.vigo_filter_guide);
        faceDetectContainer = (LinearLayout) contentView.findViewById(R.id.face_detect_container);
        arHint = (LottieAnimationView) contentView.findViewById(R.id.ar_hint);
        hintAction = (LinearLayout) contentView.findViewById(R.id.hint_action);
        hintIcon = (ImageView) containerView.findViewById(R.id.hint_icon);
        hintText = (TextView) containerView.findViewById(R.id.hint_text);
        filterNameContainer = contentView.findViewById(R.id.rl_filter_name);
        filterNameText = (TextView) contentView.findViewById(R.id.tv_filter_name);
		stickerUnionView = (StickerUnionView) contentView.findViewById(R.id.sticker_union);
		// When the screen opens on the live tab, the tools start hidden; update_tab_type shows
		// them again for tab type 1.
		if (dataCenter.get("turn_to_live_tab", false)) {
			toolContainer.setVisibility(View.INVISIBLE);
			stickersContainer.setVisibility(View.INVISIBLE);
		}

	    // Logs the current music id, so workModel must already have been delivered through
	    // "work_model"; the actual camera switch is left to whoever observes "btn_change_camera".
	    switchCameraBtn.setOnClickListener(v -> {
	        HashMap<String, String> logParams = new HashMap<>();
	        logParams.put("take_type", "camera");
	        logParams.put("song_id", workModel.getMusicId());
	        EnvUtils.logService().onMobCombinerEventV3("video_take", logParams);
            dataCenter.put("btn_change_camera", true);
        });
	    beautyBtn.setOnClickListener(v -> {
            EnvUtils.logService().onMobCombinerEventV3("video_take_click_beauty_icon", null);
            showBeautyToolsDialog();
        });

	    stickersContainer.setOnClickListener(v -> showStickerDialog());

	    // Toggles the "count_down" flag; the icon and toast reflect the new state, e.g. off before
	    // the click shows the "on" icon and the open toast.
	    countDownBtn.setOnClickListener(view -> {
		    boolean countDownOpened = dataCenter.get("count_down", false);
		    if (!countDownOpened) {
			    a.displayToast(context, R.string.short_video_five_count_down_open);
			    countDownBtn.setCompoundDrawablesWithIntrinsicBounds(
					    null,
					    context.getResources().getDrawable(R.drawable.icon_tool_count_down_on),
					    null,
					    null
			    );
		    } else {
			    countDownBtn.setCompoundDrawablesWithIntrinsicBounds(
					    null,
					    context.getResources().getDrawable(R.drawable.icon_tool_count_down_off),
					    null,
					    null
			    );
			    a.displayToast(context, R.string.short_video_five_count_down_close);
		    }
		    dataCenter.put("count_down", !countDownOpened);
	    });

	    autoStopBtn.setOnClickListener(view -> showStopPointWindow());

	    // Toggles "show_speed_panel" and swaps the icon to match; the panel itself is shown by an
	    // observer of that key.
	    changeSpeedBtn.setOnClickListener(v -> {
		    boolean isSpeedPanelOpening = dataCenter.get("show_speed_panel", false);
		    if (!isSpeedPanelOpening) {
			    changeSpeedBtn.setCompoundDrawablesWithIntrinsicBounds(
					    null,
					    context.getResources().getDrawable(R.drawable.icon_tool_speed_on),
					    null,
					    null
			    );
			    dataCenter.put("show_speed_panel", true);
		    } else {
			    changeSpeedBtn.setCompoundDrawablesWithIntrinsicBounds(
					    null,
					    context.getResources().getDrawable(R.drawable.icon_tool_speed_off),
					    null,
					    null
			    );
			    dataCenter.put("show_speed_panel", false);
            }
	    });
	    // Applies a hash tag that arrived through "hash_mode" before the views were resolved.
	    if (hasHashTag && hashTag != null) {
            setHashTag(hashTag);
        }
    }

	private void showStopPointWindow() {
		// cur_show_window must be written before window_status, because onChanged reads it while
		// handling window_status; 3 falls into the branch that hides the whole tool container.
		dataCenter.put("cur_show_window", 3);
		dataCenter.put("window_status", true);
		WorkModel workModel = dataCenter.get("work_model");
		if (stopPointWindow != null && !stopPointWindow.isShowing()) {
			// The window is filled from the current work model each time it opens; music type 3001
			// is passed as the local-music flag and the recorded time defaults to 0.
			stopPointWindow.setMusicPath(workModel.getMusicPath())
					.setRecordedTime(dataCenter.get("cur_recording_time", 0L))
					.setLocalMusic(workModel.getMusicType() == 3001)
					.setMusicCutStartTime(workModel.getMusicStart())
					.setMusicTotalTime(workModel.getMusicDuration())
					.setWavBitmap(dataCenter.get("wav_bitmap", null))
					.updateDrawType()
					.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}

    @Override
    protected int getLayoutId() {
        return R.layout.widget_funtion;
    }

	@Override
	public void onChanged(KVData data) {
		// Each case updates views or state for one dataCenter key; keys with no case are ignored.
		switch (data.getKey()) {
            case "work_model":
				workModel = data.getData();
				break;
            case "cur_work_root":
				workRoot = data.getData();
                // Writes into workModel, so "work_model" must have been delivered first.
                workModel.setWorkRoot(workRoot);
                break;
            case "window_status":
                boolean windowVisible = data.getData();
                int curShowWindow = dataCenter.get("cur_show_window", 0);
                // With the sticker dialog open (cur_show_window 1) only the camera switch stays
                // visible; for any other window the whole tool container is hidden, and the
                // sticker button is hidden either way.
                if (windowVisible) {
                    if (curShowWindow == 1) {
                        switchCameraBtn.setVisibility(View.VISIBLE);
                        beautyBtn.setVisibility(View.INVISIBLE);
                        countDownBtn.setVisibility(View.INVISIBLE);
                        changeSpeedBtn.setVisibility(View.INVISIBLE);
                        autoStopBtn.setVisibility(View.INVISIBLE);
                    } else {
                        toolContainer.setVisibility(View.GONE);
                    }
                    stickersContainer.setVisibility(View.GONE);
                } else {
                    if (curShowWindow == 1) {
                        beautyBtn.setVisibility(View.VISIBLE);
                        countDownBtn.setVisibility(View.VISIBLE);
                        changeSpeedBtn.setVisibility(View.VISIBLE);
                        autoStopBtn.setVisibility(View.VISIBLE);
                    } else {
                        toolContainer.setVisibility(View.VISIBLE);
                    }
                    stickersContainer.setVisibility(View.VISIBLE);
					// On close the union child panel is hidden too; showStickerDialog reopens it
					// when needed.
					stickerUnionView.setVisibility(View.GONE);
		            updateBeautyButtonIcon();
                }
                break;
		    case "enable_unique_enlarge_eye":
		    	boolean shouldEnable = data.getData();
		    	if (shouldEnable) {
			    	beautyDialog.enableRadioGroup();
		    	} else {
			    	beautyDialog.disableRadioGroup();
		    	}
			    break;
	        case "is_recording":
	            boolean isRecording = data.getData();
	            if (isRecording) {
	                toolContainer.setVisibility(View.INVISIBLE);
                    stickersContainer.setVisibility(View.GONE);
	            } else {
	                toolContainer.setVisibility(View.VISIBLE);
	                stickersContainer.setVisibility(View.VISIBLE);
	                toolContainer.bringToFront();
	                // Recording may have changed the work model, so the latest copy is read back
	                // when recording stops.
	                workModel = dataCenter.get("work_model");
	            }
				break;
	        case "count_down_start":
		        toolContainer.setVisibility(View.INVISIBLE);
		        stickersContainer.setVisibility(View.INVISIBLE);
		        break;
			case "update_tab_type":
				int type = (int) data.getData();
				// Type 1 is the regular recording tab; any other type hides the tools and cancels
				// a pending guide hide so it cannot fire on the wrong tab.
				if (type != 1) {
					toolContainer.setVisibility(View.INVISIBLE);
					stickersContainer.setVisibility(View.INVISIBLE);
					filterTextGuideContainer.setVisibility(View.INVISIBLE);
					if (hideFilterGuideRunnable != null) {
						filterTextGuideContainer.removeCallbacks(hideFilterGuideRunnable);
						hideFilterGuideRunnable = null;
					}
				} else {
					toolContainer.setVisibility(View.VISIBLE);
					stickersContainer.setVisibility(View.VISIBLE);
					toolContainer.bringToFront();
				}
				if (type == 2) {
					// The list and isLiveFilter are switched before applyFilter, because
					// applyFilter picks liveFilterIndex or filterIndex from that flag.
					setAllFilters(true, FilterManager.inst().getAllLiveFilter());
					if (getVERecorder() != null) {
						//在直播tab下不显示特效
						getVERecorder().switchEffect("");
					}
					// Effects are cleared on the live tab and the stored live filter is applied
					// without animation; switching back to type 1 restores the sticker effect,
					// regular filter and beauty levels.
					applyFilter(false, liveFilterIndex, 0, false);
				} else if (type == 1) {
					setAllFilters(false, FilterManager.inst().getAllFilter());
					if (currentSticker != null && getVERecorder() != null) {
						getVERecorder().switchEffect(StickerUtils.getStickerPath(currentSticker));
					}
					applyFilter(false, filterIndex, 0, false);
					applyBeautyLevels();
				}
				break;
            case "hash_mode":
                this.hashTag = data.getData();
                this.hasHashTag = true;
                break;
            case "first_change_backcamera":
	            if (beautyToolsManager != null && beautyDialog != null) {
		            // The filter guide and filter restore happen only when the live stream service
		            // reports I18N; the beauty reset below runs in every case.
		            if (EnvUtils.liveStreamService().isI18N()) {
		            	if (!Properties.HAS_USED_FILTER.getValue()) {
				            startGuideTextAnimation(filterGuide);
			            }
			            String filterId = dataCenter.get("filter_id", "1");
			            int filterIndex = findFilterIndex(filterId);
			            // filterIndex is set one past the target, wrapping to 0 after the last entry,
			            // so applyFilter animates from that neighbour into the target. findFilterIndex
			            // returns 0 when the id is not in the list.
			            this.filterIndex = b.isEmpty(filterList) || filterIndex + 1 >= filterList.size() ? 0 : filterIndex + 1;
			            applyFilter(true, filterIndex, DIR_NONE, false);
		            }
		            // The beauty level is saved as 0 and the dialog and the button icon are synced
		            // to that value.
		            beautyToolsManager.setAndSaveBeautyLevel(0);
		            beautyDialog.checkBeautyLevel(0);
		            updateBeautyButtonIcon();
	            }
            case "hide_window":
            	dismissDialogs();
            	break;
            case "change_live_filter":
				Integer index = data.getData();
				// Goes through setFilter, so out-of-range indexes are ignored and undownloaded
				// filters are fetched first.
				setFilter(index);
				break;
	        case "native_init_finish":
		        Integer initResult = data.getData();
		        // The result is handled on the main thread; 0 means the native layer started, so
		        // beauty levels and filter hints are restored, while any other value shows a toast
		        // and closes the recorder activity.
		        com.bytedance.ies.util.thread.a_2.inst().postMain(() -> {
			        if (initResult == 0) {
	                    restoreCameraEffectLevel();
				        initFilterHints();
				        updateBeautyButtonIcon();
                    } else {
			            a.displayToast(EnvUtils.context(), R.string.short_video_native_init_failed);
			            RecorderActivity activity = (RecorderActivity) context;
			            if (activity != null) activity.finish();
		            }
		        });
	        default:
				break;
		}
	}

	private void updateBeautyButtonIcon() {
        // Uses the highlighted icon when the unique eye level or the beauty level is non-zero or
        // the selected filter has a directory, e.g. levels 0 and 0 with a filter that has a
        // directory still highlight it; "0" is the fallback id when none was published.
        String filterId = dataCenter.get("filter_id", "0");
		if (beautyToolsManager.getUniqueEyesLevel() == 0 && beautyToolsManager.getBeautyLevel() == 0 &&
				TextUtils.isEmpty(FilterManager.inst().getFilterDir(filterId))) {
			beautyBtn.setCompoundDrawablesWithIntrinsicBounds(
					null,
					context.getResources().getDrawable(R.drawable.icon_tool_shortvideo_beauty),
					null,
					null
			);
		} else {
            beautyBtn.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    context.getResources().getDrawable(R.drawable.icon_tool_new_beauty_select),
                    null,
                    null
            );
		}
	}

	/**
	 * Indexes are not reset here; ensureFilterList resets one that lies outside the new list.
	 */
	public void setAllFilters(boolean isLive, List<FilterModel> filterList) {
		this.isLiveFilter = isLive;
		this.filterList = filterList;
	}

	@Override
	public void onDestroy() {
		// Unregisters everything added in onCreate and stops the AR sensor presenter; the SLAM
		// listener is cleared only if an AR sticker was active.
		super.onDestroy();
		GestureDispatcher.inst().removeGestureObsever(this);
		FilterManager.inst().removeRemoteFilterListener(this);
		FilterManager.inst().removeDownLoadListener(this);
		dataCenter.removeObserver(this);
		if (arSenorPresenter != null) {
			arSenorPresenter.unRegister();
			arSenorPresenter = null;
		}
		if (arStickerSelected) {
			FaceBeautyInvoker.setSlamDetectListener(null);
		}
	}

	private void refreshStickerIcon() {
        if (currentSticker != null) {
			// A chosen sticker shows its own icon at 32dp; with none, the default drawable is
			// shown at 48dp.
			setStickerIconSize((int) UIUtils.dip2Px(context, DIP_VALUE_ICON_SIZE));
			UrlModel iconUrl = currentSticker.getIconUrl();
	        loadStickerIcon(iconUrl.getUri(), iconUrl.getUrlList(), stickerIcon);
        } else {
            setStickerIconSize((int) UIUtils.dip2Px(context, DIP_VALUE));
            stickerIcon.setImageResource(R.drawable.short_video_icon_tool_stickers);
        }
		// The zoom guide for AR stickers is shown only while the preference allows it, and
		// setNotArOnce records it so it does not repeat; the hint row hides after 2000 ms and the
		// Lottie view hides when its single run ends.
		if (isArStickerSelected() && SharedPrefUtil.getShouldShowArGuide(context)) {
			hintText.setText(R.string.zoom_to_adjust);
			showHintView(hintAction, 2000);
			arHint.setVisibility(View.VISIBLE);
			arHint.setAnimation("gesture_ar_largesmall.json");
			arHint.loop(false);
			arHint.playAnimation();
			arHint.addAnimatorListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					hintAction.setVisibility(View.INVISIBLE);
					arHint.setVisibility(View.GONE);
					arHint.cancelAnimation();
				}
			});
			SharedPrefUtil.setNotArOnce(context);
		}
    }

    private void onBeautyDialogDismiss() {
        //do nothing
    }

	public void showStickerDialog() {
		// cur_show_window is set to 1 before window_status so onChanged keeps the camera switch
		// visible; an active union sticker gets its child panel back with willChangeChild true.
		if (stickerDialog != null && !stickerDialog.isVisible()) {
            dataCenter.put("cur_show_window", 1);
            dataCenter.put("window_status", true);
			stickerDialog.show(anchorView.getId());
			if (currentSticker != null && StickerUtils.checkIsUnionSticker(currentSticker)) {
				showUnionStickers(currentSticker.getChildEffects(), true);
			}
		}
	}

	public void showBeautyToolsDialog() {
		if (beautyDialog != null && !beautyDialog.isVisible()) {
            // Window 2 makes onChanged hide the whole tool container while the beauty dialog is
            // open.
            dataCenter.put("cur_show_window", 2);
            dataCenter.put("window_status", true);
			beautyDialog.show(anchorView.getId());
		}
	}

	private void dismissDialogs() {
		// window_status is cleared once for each dialog that was actually hidden, so the tool row
		// returns.
		if (stickerDialog != null && stickerDialog.isVisible()) {
			stickerDialog.hide();
			dataCenter.put("window_status", false);
		}
		if (beautyDialog != null && beautyDialog.isVisible()) {
			beautyDialog.hide();
			dataCenter.put("window_status", false);
		}
	}

	/**
	 * Walks forward from the current index with wraparound and applies the first downloaded
	 * filter, e.g. with 5 filters and index 3 it tries 4, 0, 1, 2 and finally 3 itself; reaching
	 * the current filter is ignored by applyFilter because checkUpdate is true. An empty list does
	 * nothing.
	 */
	private void selectNextFilter(int direction) {
		ensureFilterList();
		for (int i = 1; i <= filterList.size(); i++) {
            int nextIndex = ((isLiveFilter ? liveFilterIndex : filterIndex) + i) % filterList.size();
            FilterModel newFilter = filterList.get(nextIndex);
            if (FilterManager.inst().isFilterDownloaded(newFilter)) {
                applyFilter(true, nextIndex, direction, true);
                break;
            }
        }
	}

	/**
	 * Reloads the list from FilterManager when it is null or empty, then resets an index below 0
	 * or above the size to 0; an index equal to the size is kept, and the result is true only when
	 * the index is below the size.
	 */
	private boolean ensureFilterList() {
		if (filterList == null || filterList.size() <= 0) {
            filterList = isLiveFilter ? FilterManager.inst().getAllLiveFilter() : FilterManager.inst().getAllFilter();
        }
        if (isLiveFilter) {
            if (liveFilterIndex < 0 || liveFilterIndex > filterList.size()) {
                liveFilterIndex = 0;
            }
            return liveFilterIndex < filterList.size();
        } else {
            if (filterIndex < 0 || filterIndex > filterList.size()) {
                filterIndex = 0;
            }
            return filterIndex < filterList.size();
        }
	}

	void applyFilter(boolean animate, int nextIndex, int direction, boolean checkUpdate) {
		// Cleared first so that an explicit choice is not replaced later by a download that
		// finishes for another filter.
		pendingFilterIndex = -1;
		int lastIndex = isLiveFilter ? liveFilterIndex : filterIndex;
		ensureFilterList();
		// Both indexes are checked against the list after it is reloaded; any out-of-range value
		// makes the call return without changes.
		if (lastIndex < 0 || lastIndex >= filterList.size()
				|| nextIndex < 0 || nextIndex >= filterList.size()) {
			return;
		}
		FilterModel nextFilter = filterList.get(nextIndex);
		// With checkUpdate, picking a filter with the same id as the current one does nothing,
		// which stops wraparound searches from re-applying it.
		if (TextUtils.equals(filterList.get(lastIndex).getFilterId(), nextFilter.getFilterId()) && checkUpdate) {
			return;
		}
		// The index is stored before any animation, so a second swipe during the transition starts
		// from the new filter.
		if (isLiveFilter) {
			liveFilterIndex = nextIndex;
			dataCenter.put("live_filter_select", nextIndex);
		} else {
			filterIndex = nextIndex;
		}
		if (animate) {
			// checkUpdate is passed as hintFilter's animate flag, so calls with checkUpdate false
			// still commit the filter when the 600 ms animator ends but send no intermediate
			// blends.
			hintFilter(lastIndex, nextIndex, nextFilter.getName(), direction, checkUpdate);
		} else {
			// Without animation the filter is set at once; only the regular list also updates the
			// beauty manager, the dialog selection, "filter_id", the last-used property and the
			// button icon.
			if (isLiveFilter) {
				VEBeautyManager.inst().setFilter(FilterManager.inst().getLiveFilterDir(nextFilter.getFilterId()));
			} else {
				VEBeautyManager.inst().setFilter(FilterManager.inst().getFilterDir(nextFilter.getFilterId()));
			    if (nextIndex != beautyToolsManager.getSelectedFilterIndex()) {
					beautyToolsManager.setSelectedFilterIndex(nextIndex);
			    }
				if (beautyDialog != null) beautyDialog.selectFilterIndex(nextIndex);
				dataCenter.put("filter_id", nextFilter.getFilterId());
				Properties.LAST_USED_FILTER_ID.setValue(nextFilter.getFilterId());
				if (filtersLoaded) Properties.HAS_USED_FILTER.setValue(true);
            	updateBeautyButtonIcon();
			}
		}
	}

	/**
	 * Replaces an empty directory with the empty raw filter directory, so a blend always gets two
	 * valid paths, e.g. when one side is the no-filter entry.
	 */
	String nonEmptyFilterDir(String s) {
		return TextUtils.isEmpty(s) ? FilterManager.inst().getEmptyRawFilterDir() : s;
	}

	/**
	 * Both directories come from the live or regular lookup according to isLiveFilter, and percent
	 * is passed to VEBeautyManager unchanged.
	 */
	public void onScrollFilter(int lastIndex, FilterModel lastFilter, int nextIndex, FilterModel nextFilter, float percent) {
		VEBeautyManager.inst().setFilter(
				nonEmptyFilterDir(isLiveFilter ? FilterManager.inst().getLiveFilterDir(lastFilter.getFilterId()) : FilterManager.inst().getFilterDir(lastFilter.getFilterId())),
				nonEmptyFilterDir(isLiveFilter ? FilterManager.inst().getLiveFilterDir(nextFilter.getFilterId()) : FilterManager.inst().getFilterDir(nextFilter.getFilterId())),
				percent);
	}

	public void hintFilter(int lastIndex, int nextIndex, String nextFilterTitle, int direction, boolean animate) {
		// Only acts when the title is non-empty.
		if (!TextUtils.isEmpty(nextFilterTitle)) {
			if (filterAnimator != null && filterAnimator.isRunning()) {
				filterAnimator.cancel();
			}
			filterAnimator = ValueAnimator.ofFloat(0, 1);
			filterAnimator.setDuration(600);
			filterAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            filterAnimator.addUpdateListener(animation -> {
                if (animate) {
                    // For DIR_NONE the pair is (last, next) with percent running 1 to 0; for other
                    // directions the pair is swapped to (next, last) with percent 0 to 1.
                    if (direction == DIR_NONE) {
                        onScrollFilter(lastIndex, filterList.get(lastIndex), nextIndex, filterList.get(nextIndex), 1 - (float) animation.getAnimatedValue());
                    } else {
                        onScrollFilter(nextIndex, filterList.get(nextIndex), lastIndex, filterList.get(lastIndex), (float) animation.getAnimatedValue());
                    }
                }
            });
			// ValueAnimator.cancel still delivers onAnimationEnd, so a transition cut short by a
			// newer one still commits its own target before the new one runs.
			filterAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (isLiveFilter) {
						VEBeautyManager.inst().setFilter(FilterManager.inst().getLiveFilterDir(filterList.get(nextIndex).getFilterId()));
					} else {
						VEBeautyManager.inst().setFilter(FilterManager.inst().getFilterDir(filterList.get(nextIndex).getFilterId()));
						dataCenter.put("filter_id", filterList.get(nextIndex).getFilterId());
						Properties.LAST_USED_FILTER_ID.setValue(filterList.get(nextIndex).getFilterId());
						if (filtersLoaded) Properties.HAS_USED_FILTER.setValue(true);
						updateBeautyButtonIcon();
					}
					// The beauty manager and dialog track only the regular list, so live
					// selections leave them untouched.
					if (!isLiveFilter && nextIndex != beautyToolsManager.getSelectedFilterIndex()) {
						beautyToolsManager.setSelectedFilterIndex(nextIndex);
                    }
					if (!isLiveFilter && beautyDialog != null) beautyDialog.selectFilterIndex(nextIndex);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}
			});
			filterAnimator.setRepeatCount(0);
			filterAnimator.start();
			// The name banner is shown only for regular filters; the earlier view animations are
			// cancelled so rapid swipes restart it cleanly.
			if (!isLiveFilter) {
                if (filterNameContainer.getAnimation() != null)
                    filterNameContainer.getAnimation().cancel();
                final int finalDirection = direction == DIR_NONE ? 1 : -1;
                filterNameContainer.animate().cancel();
                filterNameContainer.clearAnimation();
                filterNameText.setText(nextFilterTitle);
                filterNameContainer.setVisibility(View.VISIBLE);
                filterNameContainer.setAlpha(0);
                // For direction 0 with a 1080px screen and 200px text, the banner starts at
                // +440px, slides in to +50 over 300 ms, drifts to -50 over 200 ms, then fades out
                // toward -440 over 300 ms; other directions mirror the signs.
                filterNameContainer.setTranslationX(finalDirection * (EnvUtils.screenWidth() - filterNameText.getWidth()) / 2);
                filterNameContainer.animate()
                    .translationX(finalDirection * 100 / 2)
                    .alpha(1)
                    .setInterpolator(new LinearOutSlowInInterpolator())
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            filterNameContainer.animate()
                                .setDuration(200)
                                .translationX(finalDirection * -1 * 100 / 2)
                                .setDuration(200)
                                .setInterpolator(new LinearInterpolator())
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        filterNameContainer.animate()
                                            .alpha(0)
                                            .translationX(finalDirection * -1 * (EnvUtils.screenWidth() - filterNameText.getWidth()) / 2)
                                            .setInterpolator(new FastOutSlowInInterpolator())
                                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    filterNameContainer.setVisibility(View.INVISIBLE);

                                                }
                                            })
                                            .setDuration(300)
                                            .start();
                                    }
                                }).start();
                        }

                    }).start();
            }
		}
	}

	private void selectPreviousFilter(int direction) {
		ensureFilterList();
		int currentFilterIndex = isLiveFilter ? liveFilterIndex : filterIndex;
        for (int i = 1; i <= filterList.size(); i++) {
            // Adding the size before the modulo keeps the index non-negative, e.g. with 5 filters
            // and index 0 it tries 4, 3, 2, 1, then 0.
            int nextIndex = (currentFilterIndex + filterList.size() - i) % filterList.size();
            FilterModel newFilter = filterList.get(nextIndex);
            if (FilterManager.inst().isFilterDownloaded(newFilter)) {
                applyFilter(true, nextIndex, direction, true);
                break;
            }
        }
	}

	public void setFilter(int filterIndex) {
		// Indexes outside the list are ignored silently.
		if (!g.isEmpty(filterList)) {
			if (filterIndex >= 0 && filterIndex < filterList.size()) {
				selectFilter(true, filterIndex);
			}
		}
	}

	private void selectFilter(boolean animate, int nextIndex) {
		FilterModel newFilter = filterList.get(nextIndex);
        if (FilterManager.inst().isFilterDownloaded(newFilter)) {
        	// The transition direction comes from comparing with filterIndex: a higher index uses
        	// DIR_NONE and any other index uses DIR_SWERP_FROM_RIGHT.
        	applyFilter(animate, nextIndex, nextIndex > this.filterIndex ? DIR_NONE : DIR_SWERP_FROM_RIGHT, true);
        } else {
            // A download is started only if one is not already running, and the index is recorded
            // so onDownLoadedInAll applies it when it lands.
            if (!FilterManager.inst().isFilterDownloading(newFilter)) {
	            if (isLiveFilter) {
		            FilterManager.inst().downloadLiveFilter(newFilter);
	            } else {
		            FilterManager.inst().downloadFilter(newFilter);
	            }
            }
			pendingFilterIndex = nextIndex;
        }
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Logger.e("Gesture", "beauty_widget_onScroll");
		// Pans are forwarded only while an AR sticker is active, as screen fractions, e.g. x 540
		// on a 1080px screen sends 0.5; the event is always reported as consumed.
		if (arStickerSelected) {
			if (getVERecorder() != null) {
				getVERecorder().slamProcessPanEvent(e2.getX() / EnvUtils.screenWidth(), e2.getY() / EnvUtils.screenHeight(), 1f);
			}
			if (e1 != null && e1.getX() != lastScrollX) {
				lastScrollX = e1.getX();
			}
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Logger.e("Gesture", "beauty_widget_onFling");
		if (e1 == null || e2 == null) {
			return false;
		}
        // Filter swipes are ignored while an AR sticker uses horizontal drags for panning.
        if (dataCenter.get("ar_sticker_select", false)) {
        	return false;
        }
		// A swipe needs over 100px of horizontal travel and over 50 of speed: leftward selects the
		// next filter, rightward the previous, e.g. moving from x 600 to 450 selects the next one.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 50) {
			selectNextFilter(DIR_NONE);
		}
		if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 50) {
			selectPreviousFilter(DIR_SWERP_FROM_RIGHT);
		}
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Logger.e("Gesture", "beauty_widget_onSingleTapConfirmed");
        // Touch stickers receive the raw pixel position of the tap, unlike the normalized values
        // sent for pans.
        if (dataCenter.get("touch_sticker_select", false)) {
			if (getVERecorder() != null) {
				getVERecorder().processTouchEvent(e.getX(), e.getY());
			}
        }
		return false;
	}

	@Override
	public boolean onDoubleClick(MotionEvent e) {
		Logger.e("Gesture", "beauty_widget_onDoubleClick");
		return false;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		Logger.e("Gesture", "beauty_widget_onScale");
		// Divides by the previous factor so the recorder gets a change relative to the last event
		// rather than a running total.
		float sclae = detector.getScaleFactor() / scaleFactor;
		if (getVERecorder() != null) {
			getVERecorder().slamProcessScaleEvent(sclae, 3);
		}
		scaleFactor = detector.getScaleFactor();
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
        //do nothing
		return true;
	}

	@Override
	public boolean onScaleEnd(ScaleGestureDetector detector) {
		Logger.e("Gesture", "beauty_widget_onScaleEnd");
		// Resets the baseline so the next pinch starts from 1.
		scaleFactor = 1;
		return false;
	}

	@Override
	public boolean onRotation(float rotation) {
		Logger.e("Gesture", "beauty_widget_onRotation");
		if (getVERecorder() != null) {
			// The angle is negated before it is passed to the recorder; onRotationEnd sends the
			// final angle the same way.
			getVERecorder().slamProcessRotationEvent(-rotation, 6);
		}
		return false;
	}

	@Override
	public boolean onRotationEnd(float rotation) {
		Logger.e("Gesture", "beauty_widget_onRotationEnd");
		if (getVERecorder() != null) {
			getVERecorder().slamProcessRotationEvent(-rotation, 6);
		}
		return false;
	}

	@Override
	public boolean onDown(MotionEvent downEvent) {
		Logger.e("Gesture", "beauty_widget_onDown");
		return false;
	}

	@Override
	public boolean onUp() {
		Logger.e("Gesture", "beauty_widget_onUp");
        return false;
	}

	@Override
	public boolean onPointerDown() {
		Logger.e("Gesture", "beauty_widget_onPointerDown");
		return false;
	}

	@Override
	public boolean onPointerUp() {
		Logger.e("Gesture", "beauty_widget_onPointerUp");
		return false;
	}

	@Override
	public boolean onRecordBtnTouchMove(float factor) {
		return false;
	}

	@Override
	public boolean onRecordBtnTouchDown() {
		return false;
	}

	@Override
	public boolean onRecordBtnToucnUp() {
		return false;
	}

	@Override
	public void onDownLoadedInAll(int index) {
		// Applies the finished filter only when it is the one the user was waiting for and the
		// index still fits the list, without animation; checkUpdate makes it a no-op if that
		// filter is already selected.
		if (index >= 0 && filterList != null && index < filterList.size() && pendingFilterIndex == index) {
            FilterModel filterModel = filterList.get(index);
			if (FilterManager.inst().isFilterDownloaded(filterModel)) {
                applyFilter(false, index, DIR_NONE, true);
			}
        }
	}

	@Override
	public void onDownLoadedFailure(int index) {
	}

	@Override
	public void onGet(boolean isFromNetwork) {
		// Replaces the list with whichever one matches the current tab; filter hints run only for
		// the regular list.
		if (isLiveFilter) {
			filterList = FilterManager.inst().getAllLiveFilter();
		} else {
			filterList = FilterManager.inst().getAllFilter();
			initFilterHints();
		}
	}

	private void initFilterHints() {
		// Runs once, after the first non-empty list; on the first visit to the recorder it shows
		// the red dot and a guide (filterGuide under I18N, the guide container otherwise).
		if (!b.isEmpty(filterList) && !filtersLoaded) {
			if (Properties.FIRST_ENTER_VIDEO_RECORD.getValue()) {
				Properties.FIRST_ENTER_VIDEO_RECORD.setValue(false);
				smallPoint.setVisibility(View.VISIBLE);
				if (EnvUtils.liveStreamService().isI18N()) {
					startGuideTextAnimation(filterGuide);
				} else {
					startGuideTextAnimation(filterTextGuideContainer);
				}
			} else {
				smallPoint.setVisibility(View.GONE);
                filterTextGuideContainer.setVisibility(View.GONE);
                filterGuide.setVisibility(View.GONE);
				if (EnvUtils.liveStreamService().isI18N()) {
					String lastFilterId = Properties.LAST_USED_FILTER_ID.getValue();
					dataCenter.put("filter_id", lastFilterId);
					int idx = findFilterIndex(lastFilterId);
					// findFilterIndex returns 0 both for the first entry and for an unknown id, so
					// only a later filter is re-applied here; this runs before filtersLoaded is
					// set, so it does not mark the filter as used.
					if (idx > 0) {
						applyFilter(false, idx, DIR_NONE, false);
					}
				}
			}
			filtersLoaded = true;
		}
	}

	/**
	 * Returns the position of the first entry with a matching id, skipping null entries, and 0
	 * when the list is empty or nothing matches.
	 */
	private int findFilterIndex(String filterId) {
		int idx = 0;
		if (!b.isEmpty(filterList)) {
			for (int i = 0; i < filterList.size(); i++) {
				FilterModel item  = filterList.get(i);
				if (item != null && TextUtils.equals(item.getFilterId(), filterId)) {
					idx = i;
					break;
				}
			}
		}
		return idx;
	}

	@Override
	public void onFilterItemClick(int index) {
		setFilter(index);
	}

	@Override
    public void onResume() {
        super.onResume();
        // Rotation tracking runs only while the widget is resumed; onPause releases it and also
        // turns off the effect background music.
        registerSensors();
	}

    @Override
    public void onPause() {
        super.onPause();
        releaseSensors();
	    if (getVERecorder() != null) {
		    getVERecorder().setEffectBgmEnable(false);
	    }
    }

	public VERecorder getVERecorder() {
		// May be null until the recorder is published; callers in this class null-check the result
		// before use.
		return dataCenter.get("ve_recorder");
	}

	public void setHashTag(HashTag hashTag) {
        this.hashTag = hashTag;
		// The hash tag's sticker JSON is parsed and applied only once, guarded by
		// defaultStickerApplied, even if the tag arrives again.
		if (hashTag != null && !TextUtils.isEmpty(hashTag.getStickerStr()) && !defaultStickerApplied) {
            defaultSticker = JSON.parseObject(hashTag.getStickerStr(), StickerBean.class);
			setStickerIconSize((int) EnvUtils.dp2px(DIP_VALUE_ICON_SIZE));
			UrlModel iconUrl = defaultSticker.getIconUrl();
			loadStickerIcon(iconUrl.getUri(), iconUrl.getUrlList(), stickerIcon);
			if (stickerDialog != null) stickerDialog.setDefaultStickerId(defaultSticker.getEffectId());
			StickerManager.getInstance().setIsStickerUsed(true);
			if (StickerUtils.checkIsUnionSticker(defaultSticker) && stickerUnionView != null) {
				stickerUnionView.setDefaultPostion(defaultSticker.getSelectedChildPos());
			}
			// Applied through the normal selection path, so SLAM, hints and dataCenter ids are set
			// just as for a sticker picked in the dialog.
			onSelectStickerSuccess(defaultSticker);
			defaultStickerApplied = true;
			//混合道具 展示子道具
			if (StickerUtils.checkIsUnionSticker(defaultSticker)) {
				List<Effect> childEffects = defaultSticker.getChildEffects();
				if (!b.isEmpty(childEffects)) {
					// For a union sticker, the selected child is switched in only when its
					// position is valid, e.g. with 3 children positions 0 to 2 are used and 3 is
					// skipped.
					if (defaultSticker.getSelectedChildPos() >= 0 && defaultSticker.getSelectedChildPos() <= childEffects.size() - 1) {
						if (getVERecorder() != null)
							getVERecorder().switchEffect(childEffects.get(defaultSticker.getSelectedChildPos()).getUnzipPath());
					}
				}
			}
		}
	}

	@Override
	public void selectNoneSticker() {
		StickerManager.getInstance().setIsStickerUsed(false);
		if (beautyDialog != null) {
			beautyDialog.enableRadioGroup();
			VEBeautyManager.inst().switchEnlargeEyesLevel(beautyToolsManager.getUniqueEyesLevel());
		}
		setStickerEffect(null, new ArrayList<String>());
		dataCenter.put("sticker_effect_id", "0");
		dataCenter.put("sticker_id", "0");
		hasUserNameSticker = false;
	}

	private void releaseSensors() {
        // Both listeners are unregistered and the manager is nulled, so registerSensors fetches it
        // again; the orientation listener is disabled but kept. Exceptions are printed and
        // swallowed.
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
                sensorManager.unregisterListener(secondarySensorListener);
                sensorListener = null;
                sensor = null;
                secondarySensorListener = null;
                sensorManager = null;
            }
            if (orientationListener != null) {
                orientationListener.disable();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
	}

	@Override
	public void onSelectStickerSuccess(StickerBean stickerBean) {
		// Does nothing once the widget's view is no longer valid.
		if (isViewValid()) {
            stickerDescriptions = stickerBean.getDescriptions();
			if (stickerBean != null) {
				EnvUtils.logService().onCrashlyticsLog("sticker used:" + stickerBean.getEffectId());
				StickerUtils.getStickerPath(stickerBean);
				setStickerEffect(stickerBean, stickerDescriptions);
				// For the hash tag's default sticker, the dialog's tag update time is refreshed.
				if (TextUtils.equals(stickerBean.getEffectId(), stickerDialog.getDefaultStickerId())) {
					stickerDialog.updateTagsTime(stickerBean.getEffectId(), stickerDialog.getDefaultTagUpdate(), new IUpdateTagListener() {

						@Override
						public void onFinally() {

						}
					});
				}
			}
			StickerManager.getInstance().setIsStickerUsed(true);
			// The hint path runs for the listed sticker kinds; showStickerHintIfUsed still
			// requires a sticker to be in use.
			if (stickerMode == 4
					|| StickerUtils.checkIsCatSticker(stickerDescriptions)
					|| StickerUtils.checkIsCrtrlRain(stickerBean)
					|| StickerUtils.checIsArSticker(stickerDescriptions)) {
				showStickerHintIfUsed();
			}
			// The enlarge-eyes control stays available unless the sticker reshapes the face
			// itself.
			if (stickerDialog != null && !StickerUtils.checkIsReshape(stickerDescriptions)) {
                stickerDialog.showEnlargeEyes();
            } else {
                stickerDialog.hideEnlargeEyes();
            }
			if (beautyDialog != null) {
				// The beauty dialog's radio group stays disabled while a sticker is active;
				// selectNoneSticker enables it again.
				beautyDialog.disableRadioGroup();
			}
			dataCenter.put("sticker_id", stickerBean.getEffectId());
			dataCenter.put("sticker_effect_id", stickerBean.getEffectId());
		}
	}

	private void showStickerHintIfUsed() {
		if (StickerManager.getInstance().isStickerUsed()) {
			// Prefers the presenter's current selection and falls back to the hash tag's default
			// sticker.
			StickerBean current = stickerPresenter.getSelectedItem();
			if (current == null) current = defaultSticker;
			if (current != null) {
				showStickerHint(current);
			}
		}
	}

	private void showStickerHint(StickerBean stickerBean) {
		String hintString = stickerBean.getHint();
		//检测是否于控制道具
		boolean crtrlRain = StickerUtils.checkIsCrtrlRain(stickerBean);
		if (crtrlRain) {
			hintString = context.getString(R.string.try_show_hand);
		}
		//ar道具提示
		if (stickerBean != null && StickerUtils.checIsArSticker(stickerBean.getDescriptions())) {
			hintString = context.getString(R.string.aring_not_move);
		}
		hintText.setText(hintString);
		hintText.setVisibility(TextUtils.isEmpty(hintString) ? View.GONE : View.VISIBLE);
		UrlModel hintUrl = stickerBean.getPicHintUrl();
		boolean hasIcon = hintUrl != null && !b.isEmpty(hintUrl.getUrlList());
		hintIcon.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
		if (hasIcon) {
			// The hint icon loads asynchronously from the first URL and is set only if a bitmap
			// arrives.
			EnvUtils.frescoHelper().getImageBitmap(hintUrl.getUrlList().get(0), context, new OnImageReadyListener() {
				@Override
				public void onImageLoadSuccess(Bitmap bitmap) {
					if (bitmap != null) hintIcon.setImageBitmap(bitmap);
				}

				@Override
				public void onImageLoadFail(Exception e) {

				}
			});
		}
		// The hint stays 5000 ms for control stickers and 3000 ms otherwise, and is not shown when
		// there is neither text nor icon.
		if (!TextUtils.isEmpty(hintString) || hasIcon) {
			showHintView(hintAction, crtrlRain ? 5000 : 3000);
		}
	}

    private void showHintView(View container, int durationMillis) {
        container.setVisibility(View.VISIBLE);
        container.bringToFront();
        // Both callers pass hintAction, so removing the old task from the same view stops it from
        // hiding a newer hint early.
        if (hideHintRunnable != null) {
            container.removeCallbacks(hideHintRunnable);
            hideHintRunnable = null;
        }
        hideHintRunnable = new Runnable() {
            @Override
            public void run() {
                container.setVisibility(View.INVISIBLE);
                hideHintRunnable = null;
            }
        };
        container.postDelayed(hideHintRunnable, durationMillis);
    }

	public void setStickerEffect(StickerBean stickerBean, List<String> stickerDescriptions) {
		// Re-selecting the same union sticker returns early, so its child panel and current child
		// are not reset.
		boolean switchAnimated = StickerUtils.checkIsUnionSticker(stickerBean);
		boolean isSameSticker = (switchAnimated && currentSticker != null && TextUtils.equals(currentSticker.getEffectId(), stickerBean.getEffectId()));
		if (!isSameSticker) {
            currentSticker = stickerBean;
            int type = StickerTypeUtils.getStickerType(stickerBean);
			//AR道具开启SLAM
            if ((type & 0x10) > 0) {
                arStickerSelected = true;
	            dataCenter.put("ar_sticker_select", true);
	            if (getVERecorder() != null) getVERecorder().enableSlam(true);
	            FaceBeautyInvoker.setSlamDetectListener(new SlamDetectListener() {
		            @Override
		            public void onSlam(boolean success) {
			            if (success) {
                            if (arSenorPresenter != null) {
                                arSenorPresenter.unRegister();
                            }
                            arSenorPresenter = new ARSenorPresenter(context, null, new NewArExecutor(getVERecorder()), true);
                            arSenorPresenter.register();
			            }
		            }
	            });
            } else {
	            // Leaving AR turns SLAM off; the SLAM listener is cleared only when a sensor
	            // presenter had been created.
	            if (getVERecorder() != null) getVERecorder().enableSlam(false);
	            arStickerSelected = false;
	            dataCenter.put("ar_sticker_select", false);
	            if (arSenorPresenter != null) {
		            arSenorPresenter.unRegister();
		            arSenorPresenter = null;
		            FaceBeautyInvoker.setSlamDetectListener(null);
	            }
            }
			dataCenter.put("touch_sticker_select", StickerUtils.checkIsTouchSticker(stickerBean));
			// A union sticker picked while the dialog is open clears the effect and shows its
			// children for the user to choose; otherwise the panel is hidden and the sticker's own
			// path is applied.
			if (switchAnimated && stickerDialog != null && stickerDialog.isVisible()) {
				if (getVERecorder() != null) getVERecorder().switchEffect("");
				showUnionStickers(stickerBean.getChildEffects(), false);
			} else {
				stickerUnionView.setVisibility(View.GONE);
				if (getVERecorder() != null) getVERecorder().switchEffect(StickerUtils.getStickerPath(currentSticker));
            }
			Map<String, String> userNameParams = StickerUtils.getUserNameStickerInfo(stickerBean);
			if (userNameParams != null && userNameParams.size() > 0) {
				hasUserNameSticker = true;
				String userName = EnvUtils.liveStreamService().getCurUser().getNickName();
				// The name falls back from the user's nickname to the sticker's default_text and
				// then to a fixed literal.
				if (TextUtils.isEmpty(userName)) userName = userNameParams.get("default_text");
				if (TextUtils.isEmpty(userName)) userName = "火山小可爱";
				// The file name is the MD5 of the name under the current work root, so the same
				// name reuses an existing PNG instead of drawing it again.
				userNamePngPath = dataCenter.get("cur_work_root") + d.md5Hex(userName) + ".png";
				userNameTextTag = userNameParams.get("text_tag");
				if (!EnvUtils.fileOperation().checkFileExists(userNamePngPath)) {
					UserPngInfo.Builder builder = new UserPngInfo.Builder();
					// Size values are parsed with Integer.valueOf, so each must be a number
					// string, and the color is prefixed with '#'.
					builder.setFontColor("#" + userNameParams.get("text_color"))
						.setFontSize(Integer.valueOf(userNameParams.get("text_size")))
						.setWidth(Integer.valueOf(userNameParams.get("text_width")))
						.setHeight(Integer.valueOf(userNameParams.get("text_height")))
						.setText(userName)
						.setSaveTo(userNamePngPath)
						.setTextAlign(userNameParams.get("text_alignment"));
					PngCreator.createTextPng(builder.build());

				}
				if (getVERecorder() != null) {
					// Binds the PNG to the sticker's text tag; applyBeautyLevels binds it again
					// later from the saved fields.
					getVERecorder().setRenderCacheTexture(userNameTextTag, userNamePngPath);
				}
			} else {
				hasUserNameSticker = false;
			}
        }
	}

	private void showUnionStickers(List<Effect> childEffects, boolean willChangeChild) {
		float width = EnvUtils.screenWidth();
		// The panel starts just past the right edge, transparent, and slides in to 48dp from the
		// right edge over 320 ms.
		stickerUnionView.setX(width);
		stickerUnionView.setAlpha(0f);
		stickerUnionView.setVisibility(View.VISIBLE);
		updateUnionLayout(childEffects);
		stickerUnionView.updateChildSticker(childEffects, new MainProcecor(getVERecorder()), willChangeChild,
				effect -> {
					dataCenter.put("sticker_effect_id", effect.getEffectId());
					dataCenter.put("sticker_id", effect.getEffectId());
				});
		float endx = EnvUtils.screenWidth() - EnvUtils.dp2px(DP_ENDX);
		stickerUnionView.animate().setDuration(DURATION_UNION)
			.alpha(1f)
			.x(endx).start();
	}

	private void updateUnionLayout(List<Effect> childEffects) {
		if (!b.isEmpty(childEffects)) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stickerUnionView.getLayoutParams();
			int childSize = childEffects.size();
			// Panel height is n*36dp plus (n-1)*8dp of gaps, e.g. 3 children give 124dp; at
			// density 1 on a 1920px screen the top margin is (1920-326-124)/2+44 = 779px. An empty
			// list leaves the layout unchanged.
			int height = (int) EnvUtils.dp2px(childSize * DP_UNION_SIZE + (childSize - 1) * DP_UNION_PADDING);
			int screenHeight = EnvUtils.screenHeight();
			layoutParams.topMargin = (int) ((screenHeight - EnvUtils.dp2px(DP_EXTRA) - height) * 1.0f / 2f
					+ EnvUtils.dp2px(DP_TITLE_BAR));
			stickerUnionView.setLayoutParams(layoutParams);
		}
	}

	private boolean isArStickerSelected() {
		// Tests the presenter's selected item by its descriptions, unlike arStickerSelected, which
		// setStickerEffect derives from the sticker type bit.
		return StickerManager.getInstance().isStickerUsed()
				&& stickerPresenter != null
				&& stickerPresenter.getSelectedItem() != null
				&& StickerUtils.checIsArSticker(stickerPresenter.getSelectedItem().getDescriptions());
	}

    public void startGuideTextAnimation(View filterGuideText) {
        filterGuideText.setVisibility(View.VISIBLE);
        filterGuideText.bringToFront();
        // The previous hide task is removed only when filterTextGuideContainer exists.
        if (hideFilterGuideRunnable != null && filterTextGuideContainer != null) {
            filterGuideText.removeCallbacks(hideFilterGuideRunnable);
        }
        hideFilterGuideRunnable = new Runnable() {
            @Override
            public void run() {
                if (filterGuideText != null) {
                    filterGuideText.setVisibility(View.INVISIBLE);
                    hideFilterGuideRunnable = null;
                }
            }
        };
        // The 3000 ms hide is posted from inside a post, so the delay starts on a later pass of
        // the UI loop.
        filterGuideText.post(new Runnable() {
            @Override
            public void run() {
                filterGuideText.postDelayed(hideFilterGuideRunnable, 3000);
            }
        });
    }

    private void registerSensors() {
        if (sensorManager == null) sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The gravity sensor is preferred; devices without one use the coarser orientation
        // listener.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        if (sensor == null) {
            orientationListener = new OrientationEventListener(context) {
                @Override
                public void onOrientationChanged(int rotation) {
                    // Buckets degrees into quarter turns: below 45 or above 315 gives 0 (including
                    // -1 for a flat device), 45 to 135 gives 90, up to 225 gives 180, up to 315
                    // gives 270, e.g. 100 becomes 90.
                    if (rotation < 45 || rotation > 315) {
                        rotation = 0;
                    }
                    if (rotation >= 45 && rotation <= 135) rotation = 90;
                    if (rotation > 135 && rotation <= 225) rotation = 180;
                    if (rotation > 225 && rotation <= 315) rotation = 270;
                    // Two device models named here always report rotation 0.
                    if (TextUtils.equals(android.os.Build.MODEL, "vivo X9") || TextUtils.equals(android.os.Build.MODEL, "vivo X9L"))
                        rotation = 0;
		            if (getVERecorder() != null) getVERecorder().updateRotation(0, 0, rotation);
                }
            };
            orientationListener.enable();
        } else {
            sensorListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    int rotation = 90;
                    // The dominant gravity axis picks the rotation: positive y gives 0, positive x
                    // gives 270, negative y gives 180, and anything else stays 90, e.g. x 9.5 and
                    // y 1 give 270.
                    if (y > 0 && Math.abs(x) < y) {
                        rotation = 0;
                    } else if (x > 0 && Math.abs(y) < x) {
                        rotation = 270;
                    } else if (y < 0 && Math.abs(x) < -y) {
                        rotation = 180;
                    }
                    if (TextUtils.equals(android.os.Build.MODEL, "vivo X9") || TextUtils.equals(android.os.Build.MODEL, "vivo X9L"))
                        rotation = 0;
		            if (getVERecorder() != null) getVERecorder().updateRotation(0, 0, rotation);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            };
            // sampling period in microseconds
            sensorManager.registerListener(sensorListener, sensor, 100000);
        }
    }

	public int getBeautyLevel() {
		return beautyToolsManager.getBeautyLevel();
	}

	private void loadStickerIcon(String uri, List<String> listUrl, ImageView buttonIcon) {
		// Requests the image at 32dp with the default sticker drawable as placeholder.
		ImageModel image = new ImageModel();
		image.setUri(uri);
		image.setUrls(listUrl);
		image.setHeight((int) UIUtils.dip2Px(context, DIP_VALUE_ICON_SIZE));
		image.setWidth((int) UIUtils.dip2Px(context, DIP_VALUE_ICON_SIZE));
		EnvUtils.frescoHelper().bindImage(buttonIcon, image, R.drawable
				.short_video_icon_tool_stickers);
	}

	private void setStickerIconSize(int size) {
		// Assumes the icon sits in a LinearLayout; the same size is applied to width and height.
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) stickerIcon.getLayoutParams();
		layoutParams1.width = size;
		layoutParams1.height = size;
		stickerIcon.setLayoutParams(layoutParams1);
	}

	public void restoreCameraEffectLevel() {
		if (!cameraEffectRestored) {
			// On the live tab the levels are not applied, but the flag is still set, so a later
			// call does not apply them either.
			if (!dataCenter.get("turn_to_live_tab", false)) {
				applyBeautyLevels();
			}
			cameraEffectRestored = true;
		}
	}

	private void applyBeautyLevels() {
		// While a sticker is in use, the regular enlarge-eyes level is applied; otherwise the
		// unique eye level set in the beauty dialog is used.
		if (StickerManager.getInstance().isStickerUsed()) {
			VEBeautyManager.inst().switchEnlargeEyesLevel(beautyToolsManager.getEnLargeEyesLevel());
		} else {
			VEBeautyManager.inst().switchEnlargeEyesLevel(beautyToolsManager.getUniqueEyesLevel());
		}
		VEBeautyManager.inst().switchBeautyLevel(getBeautyLevel());
		// Rebinds the user-name texture only when it was generated and the file still exists.
		if (hasUserNameSticker && EnvUtils.fileOperation().checkFileExists(userNamePngPath)
				&& getVERecorder() != null) {
			getVERecorder().setRenderCacheTexture(userNameTextTag, userNamePngPath);
		}
	}

	@Override
	public void onFirstUseStickerSuccess() {

	}

	@Override
	public void setPannelRedDot(boolean show) {
		// Hidden with INVISIBLE here, whereas initFilterHints uses GONE.
		smallPoint.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
