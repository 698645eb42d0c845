/*
 * Runs the segmented camera recording controls: a long press or a tap on the circular button
 * starts a segment, either directly or after a 5000 ms countdown, and a tap, the auto-stop point,
 * the length limit or onPause ends it. Each ended segment is stored with its speed in segments,
 * and its real-time length is added to recordedDuration. State is shared with other widgets
 * through dataCenter keys: settings come in through onChanged, and the segment list, the recorded
 * time and the recording flag go back out. While a segment records, a self-reposting handler
 * message polls the media engine to redraw the progress ring and to end the segment at a limit.
 * Finishing joins the segments through the VERecorder on an IO thread and opens the editor; a
 * draft's segments are restored in the background when the native layer reports it is ready.
 */
package com.ss.android.ugc.live.tools.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.ies.sdk.widgets.KVData;
import com.bytedance.ies.sdk.widgets.Widget;
import com.bytedance.ies.uikit.toast.ToastUtils;
import com.ss.android.medialib.MediaRecorderEngine;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.IComponent;
import com.ss.android.ugc.live.shortvideo.config.ShortVideoConfig;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.manager.BeautyToolsManager;
import com.ss.android.ugc.live.shortvideo.manager.StickerManager;
import com.ss.android.ugc.live.shortvideo.manager.UmengDottedValueManager;
import com.ss.android.ugc.live.shortvideo.model.MaterialModel;
import com.ss.android.ugc.live.shortvideo.model.ShortVideoSettingKeys;
import com.ss.android.ugc.live.shortvideo.model.TimeSpeedModel;
import com.ss.android.ugc.live.shortvideo.model.WorkModel;
import com.ss.android.ugc.live.shortvideo.provider.ToolFileIniter;
import com.ss.android.ugc.live.shortvideo.sp.Properties;
import com.ss.android.ugc.live.shortvideo.util.DoubleClickUtil;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.shortvideo.util.MakeVideoPathUtil;
import com.ss.android.ugc.live.shortvideo.util.MetaDataUtil;
import com.ss.android.ugc.live.shortvideo.util.SystemDialogUtil;
import com.ss.android.ugc.live.shortvideo.widget.CircleRecordProgressView;
import com.ss.android.ugc.live.shortvideo.widget.CountDownView;
import com.ss.android.ugc.live.tools.edit.EditorActivity;
import com.ss.android.ugc.live.tools.utils.RecordClickUtil;
import com.ss.android.ugc.live.tools.utils.VideoDurationUtil;
import com.ss.android.ugc.live.tools.window.RecorderActivity;
import com.ss.android.vesdk.VEException;
import com.ss.android.vesdk.VERecorder;

import io.reactivex.aj;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered for every key listed in onCreate, so each published change to those keys arrives
 * through onChanged.
 */
public class NewRecordWidget extends Widget implements Observer<KVData>{
    /**
     * Minimum gap in milliseconds between two accepted taps; a tap that comes sooner after the
     * last accepted one is dropped.
     */
    public static final int INT_CLICK_TIME = 300;
    /**
     * Finish button alpha that means less than 3000 ms is recorded. The finish click compares the
     * alpha to this exact value, so the alpha also acts as the "too short" flag.
     */
    public static final float ALPHA_LESS_THAN_3 = 0.48f;
    public static final float ALPHA_MORE_THAN_3 = 1.0f;
    /**
     * Width and height, in dp, of each countdown view; both sides are equal.
     */
    public static final int DIP_VALUE_COUNTDOWN_WIDTH = 200;
    public static final int DUET_BOTTOM_MARIGIN = 21;
    /**
     * Delay passed to RecordClickUtil.checkClick together with the long-press callback and the tap
     * callback.
     */
    public static final int LONG_CLICK_DELAY_MILLIS = 500;

    private RelativeLayout recordContainer;
    private LinearLayout countDownContainer;
    private CircleRecordProgressView recordProgressView;
    private TextView deleteLastButton;
    private TextView finishButton;
    private View breakPointView;

    private TextView timeText;
    private RelativeLayout recordTimeContainer;

    private boolean countDownEnabled;
    private boolean autoStop;

    /**
     * Auto-stop point on the real-time scale, taken from "last_stop_time". Zero means no point is
     * set. The running segment is stopped once its real time plus recordedDuration reaches this
     * value.
     */
    private long lastStopTime;
    /**
     * 当前录制时长
     */
    private long recordedDuration;
    private ValueAnimator valueAnimator;
    /**
     * Blinking animation on the break point marker; a new one is created at each recording start
     * and cancelled in stopRecording.
     */
    private ObjectAnimator alphaAnimator;

    /**
     * 正在倒计时
     */
    private boolean counting;
    /**
     * 正在录制
     */
    private boolean recording;
    /**
     * Shared work model: replaced on "work_model" and in restoreDraft, changed here and put back
     * under "work_model" after each segment.
     */
    private WorkModel workModel;
    private CountDownView countDownView;

    /**
     * True when the current segment was started by a long press. It chooses the click_type in logs
     * and progress code 111 over 222. It is reset on stop and when a countdown starts.
     */
    private boolean pressed;

    /**
     * One entry per finished segment, oldest first. This same list object is published under
     * "segment_list" and handed to the editor; restoreDraft swaps it for the draft's list.
     */
    private LinkedList<TimeSpeedModel> segments = new LinkedList<>();

    private long concatStartTime;

    /**
     * 点击时间
     */
    private long lastClickTime;

    /**
     * 变速
     */
    private double speed = 1;

    /**
     * 草稿还原结束，决定能否进行下一步操作
     */
    private boolean readyToFinish = true;

    /**
     * 是否开始了录制
     */
    private boolean recordStarted;
    /**
     * Work root folder; re-read from "cur_work_root" before joining segments and again in
     * openEditor.
     */
    private String workRoot;
    /**
     * Set on the first draft restore so that later "native_init_finish" events do not restore
     * again.
     */
    private boolean draftRestored;

    /**
     * Polling loop: message 273 reposts itself on each pass while recording is true. On the first
     * pass after recording turns false it removes any queued 273 and stops, so startProgressTimer
     * must run only after recording is set.
     */
    private class UpdateProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 273:
                    if (recording) {
                        // Length of the segment now recording; the division by 1000 puts it on the
                        // scale the rest of the code treats as milliseconds (MAX_RECORDING_TIME /
                        // 1000 is shown to the user as seconds).
                        long segmentDuration = MediaRecorderEngine.getInstance().getEndFrameTime() / 1000;
                        // Converted with the current speed to the real-time scale that
                        // recordedDuration sums, so the two can be added.
                        long realDuration = TimeSpeedModel.calculateRealTime(segmentDuration, speed);
                        if (autoStop) {
                            // Example: recordedDuration 4000 and lastStopTime 10000. The ring
                            // updates until the segment's real time reaches 6000, then the segment
                            // stops and auto-stop is switched off here and for the other
                            // observers.
                            if (realDuration + recordedDuration < lastStopTime) {
                                updateRecordProgress(segmentDuration);
                            } else {
                                stopRecording();
                                autoStop = false;
                                dataCenter.put("auto_stop_status", false);
                            }
                        } else {
                            // At the length limit the segment stops and the video is finished at
                            // once. The stopRecording call inside finishRecording then does
                            // nothing, because recording is already false.
                            if (realDuration + recordedDuration < ShortVideoConfig.MAX_RECORDING_TIME) {
                                updateRecordProgress(segmentDuration);
                            } else {
                                stopRecording();
                                finishRecording();
                            }
                        }
                    } else {
                        removeMessages(273);
                        break;
                    }
                    // Sent with no delay, so the progress is polled as often as the looper gets to
                    // the message. The case then falls through into default, which only breaks.
                    handler.sendEmptyMessage(273);
                default:
                    break;
            }
        }
    }

    /**
     * Built in a field initializer with no looper argument, so it runs on the looper of the thread
     * that builds the widget.
     */
    private UpdateProgressHandler handler = new UpdateProgressHandler();

    @Override
    protected int getLayoutId() {
        return R.layout.widget_new_record;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
        dataCenter.observeForever("change_speed", this)
            .observeForever("auto_stop_status", this)
            .observeForever("count_down", this)
            .observeForever("window_status", this)
            .observeForever("work_model", this, true)
            .observeForever("last_stop_time", this)
            .observeForever("update_record_view", this)
            .observeForever("time_layout_ready", this)
            .observeForever("update_tab_type", this)
            .observeForever("cur_work_root", this, true)
            .observeForever("native_init_finish", this, true);
    }

    @Override
    public void onChanged(KVData kvData) {
        switch (kvData.getKey()) {
            case "update_tab_type":
                int type = (int) kvData.getData();
                // Tab type 1 shows the record controls and raises them above their siblings; any
                // other type hides them but keeps their layout space.
                if (type == 1) {
                    recordContainer.setVisibility(View.VISIBLE);
                    recordContainer.bringToFront();
                } else {
                    recordContainer.setVisibility(View.INVISIBLE);
                }
                break;
            case "window_status":
                // A true window status hides the controls; false shows them and brings them to the
                // front.
                if ((boolean) kvData.getData()) {
                    recordContainer.setVisibility(View.INVISIBLE);
                } else {
                    recordContainer.setVisibility(View.VISIBLE);
                    recordContainer.bringToFront();
                }
                break;
            case "work_model":
                workModel = (WorkModel) kvData.getData();
                break;
            case "change_speed":
                speed = (double) kvData.getData();
                break;
            case "count_down":
                countDownEnabled = (boolean) kvData.getData();
                break;
            case "auto_stop_status":
                autoStop = (boolean)kvData.getData();
                break;
            case "last_stop_time":
                lastStopTime = (long)kvData.getData();
                // A positive stop time is drawn on the ring as a marker; zero or a negative value
                // removes the marker.
                if(lastStopTime > 0){
                    recordProgressView.setCurStopTime(lastStopTime);
                    recordProgressView.setAutoStopPoint(true);
                }else {
                    recordProgressView.setAutoStopPoint(false);
                }
                break;
            case "cur_work_root":
                workRoot =(String)kvData.getData();
                // Writes into the current workModel, so "work_model" must have delivered a model
                // before this key arrives.
                workModel.setWorkRoot(workRoot);
                break;
            case "native_init_finish":
                // Only the arrival of this key matters here; startRecording separately requires
                // its stored value to be 0.
                restoreDraft();
                break;
        }
    }

    /**
     * Copies duration and speed into the medialib model type the recorder restore takes; a null or
     * empty input gives an empty list.
     */
    private List<com.ss.android.medialib.model.TimeSpeedModel> convertTimeSpeedModels(List<TimeSpeedModel> models) {
        List<com.ss.android.medialib.model.TimeSpeedModel> result = new ArrayList<>();
        if (!CollectionUtils.isEmpty(models)) {
            for (TimeSpeedModel model : models) {
                result.add(new com.ss.android.medialib.model.TimeSpeedModel(model.getDuration(), model.getSpeed()));
            }
        }

        return result;
    }

    private void initViews() {
        recordContainer = (RelativeLayout) contentView.findViewById(R.id.record_container);
        countDownContainer = (LinearLayout) contentView.findViewById(R.id.count_down_container);
        recordProgressView = (CircleRecordProgressView) contentView.findViewById(R.id.btn_record_view);
        deleteLastButton = (TextView) contentView.findViewById(R.id.btn_delete_last);
        finishButton = (TextView) contentView.findViewById(R.id.btn_finish);
        breakPointView = contentView.findViewById(R.id.break_point);
        timeText = (TextView) contentView.findViewById(R.id.tv_second);
        recordTimeContainer = (RelativeLayout) contentView.findViewById(R.id.record_time_container);
        // The progress ring is handed the time container, which it updates itself.
        recordProgressView.setTimeLayout(recordTimeContainer);

        deleteLastButton.setOnClickListener(v -> deleteLastSegment());
        finishButton.setOnClickListener(v -> {
            // Ignored while a draft restore is running ("has_finish_restore" false) and for a
            // second click on this button within 2000 ms.
            if (dataCenter.get("has_finish_restore", true) && !DoubleClickUtil.isDoubleClick(finishButton.getId(), 2000L)) {
                // The faded alpha means less than 3000 ms is recorded, so a toast is shown instead
                // of finishing.
                if (finishButton.getAlpha() == ALPHA_LESS_THAN_3) {
                    ToastUtils.displayToast(context, context.getResources().getString(R.string.record_time_not_enough));
                } else {
                    finishRecording();
                }
            }
        });

        // The first callback handles a long press and the second a tap; both run on a main-looper
        // handler.
        RecordClickUtil.checkClick(new Handler(Looper.getMainLooper()), recordProgressView, LONG_CLICK_DELAY_MILLIS,
            () -> {
                // A long press only ever starts a segment and is ignored while recording. With
                // auto-stop on, it also marks the work model as having used auto-stop, which the
                // tap path does not do.
                if (!recording) {
                    pressed = true;

                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("click_type", "press");
                    paramsMap.put("is_appoint", autoStop ? String.valueOf(1) : String.valueOf(0));
                    if (autoStop) {
                        workModel.setAutoStopUsed(true);
                    }
                    ShortVideoContext.getGraph(IComponent.class).getLogService().onMobCombinerEventV3("video_click", paramsMap);
                    // Countdown and auto-stop both force the 5000 ms countdown before recording
                    // starts.
                    if (isAppointing()) {
                        startCountDown(5000);
                    } else {
                        startRecording();
                    }
                }
            }, () -> {
                long nowTimeMillis = RecordClickUtil.getTouchTime();
                // Example: taps at 1000 and 1200 ms give a gap of 200, which is not above 300, so
                // the second tap is dropped and lastClickTime stays 1000.
                if (nowTimeMillis - lastClickTime > INT_CLICK_TIME) {
                    lastClickTime = nowTimeMillis;
                    // Taps during a countdown do nothing; otherwise a tap starts recording when
                    // idle and stops it when recording.
                    if (!counting) {
                        if (!recording) {

                            Map<String, String> paramsMap = new HashMap<>();
                            paramsMap.put("click_type", "click");
                            paramsMap.put("is_appoint", autoStop ? String.valueOf(1) : String.valueOf(0));
                            EnvUtils.logService().onMobCombinerEventV3("video_click", paramsMap);

                            if (isAppointing()) {
                                startCountDown(5000);
                            } else {
                                startRecording();
                            }

                        } else {
                            stopRecording();
                        }
                    }
                }
            });

        // The controls start hidden when the screen opens on the live tab.
        if (dataCenter.get("turn_to_live_tab", false)) {
            recordContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True when countdown or auto-stop is on; either one sends a start through
     * startCountDown(5000).
     */
    private boolean isAppointing(){
        return countDownEnabled || autoStop;
    }

    /**
     * Does nothing while a draft restore is running. With segments present it asks for
     * confirmation; cancel only logs, and confirm drops the last segment from the list, the
     * recorder and the logged partitions.
     */
    private void deleteLastSegment() {
        if (dataCenter.get("has_finish_restore", true)) {
            if (CollectionUtils.isEmpty(segments)) {
                ToastUtils.displayToast(context, context.getResources().getString(R.string.short_video_empty));
            } else {
                SystemDialogUtil.showDefaultSystemDialog(context,
                    context.getResources().getString(R.string.short_video_tip),
                    context.getResources().getString(R.string.short_video_delete_last_info),
                    () -> EnvUtils.logService().onMobCombinerEventV3("cancel_delete_piece", null), () -> {

                        // Total before the delete, kept so an auto-stop point inside the removed
                        // segment can be found below.
                        long lastRecordingDuration = recordedDuration;

                        EnvUtils.logService().onMobCombinerEventV3("delete_piece", null);
                        EnvUtils.logService().onAppLogEvent(context, "umeng", "log_ac_take_video_remove",
                            ShortVideoConfig.LABEL, 0L, MakeVideoPathUtil.getInstance().getActionId(),
                            null);

                        // Checked again because the list may have changed while the dialog was
                        // open.
                        if (!CollectionUtils.isEmpty(segments)) {
                            segments.removeLast();
                            dataCenter.put("segment_list", segments);
                        }

                        // Each stopped segment adds one partition in reportPieceEvent, so removing
                        // one here keeps the partition list in step with segments.
                        UmengDottedValueManager.inst().removeLastPartition();
                        // Rebuilt from the remaining segments rather than subtracted, so the total
                        // always matches the list.
                        recordedDuration = TimeSpeedModel.calculateRealTime(segments);
                        recordProgressView.updateCircleProgress(333, segments,
                            recordedDuration, false);

                        // Under 3000 ms the finish button is hidden; it is not shown again here
                        // when 3000 or more remains.
                        if (recordedDuration < 3000) {
                            finishButton.setVisibility(View.INVISIBLE);
                        }
                        dataCenter.put("cur_recording_time", recordedDuration);

                        // Example: totals 4000 before and 2500 after the delete, with lastStopTime
                        // 3000; 3000 lies within 2500..4000, so the point that fell inside the
                        // removed segment is cleared.
                        if (lastStopTime >= recordedDuration && lastStopTime <= lastRecordingDuration){
                            autoStop = false;
                            dataCenter.put("auto_stop_status", false);
                            lastStopTime = 0L;
                            recordProgressView.setAutoStopPoint(false);
                        }

                        // The recorder drops its last fragment too, so its fragments keep matching
                        // segments.
                        getVERecorder().deleteLastFrag();
                        // With nothing left, the time is reset to 0, both buttons are hidden,
                        // "delete_last_finish" is published and the ring is redrawn with code 555.
                        if (CollectionUtils.isEmpty(segments)) {
                            dataCenter.put("cur_recording_time", 0L);
                            deleteLastButton.setVisibility(View.INVISIBLE);
                            finishButton.setVisibility(View.INVISIBLE);
                            dataCenter.put("delete_last_finish", true);
                            recordProgressView.updateCircleProgress(555, segments,
                                recordedDuration, true);
                        }
                    });
            }
        }
    }

    /**
     * millie is the countdown length in milliseconds. A duet preview is paused even when the
     * length check below fails.
     */
    private void startCountDown(int millie) {

        if (dataCenter.get("previewing_duet", false)) {
            getVERecorder().setPreviewDuetVideoPaused(true);
        }

        // Nothing happens once the length limit is reached; startRecording shows the "full" toast
        // in that case.
        if (recordedDuration < ShortVideoConfig.MAX_RECORDING_TIME) {

            dataCenter.put("count_down_start", true);

            // The controls are hidden during the countdown; startRecording makes them visible
            // again.
            recordContainer.setVisibility(View.INVISIBLE);

            // A positive length builds a new countdown view, whose end listener clears the
            // countdown state and starts recording. Zero or less starts recording at once.
            if(millie > 0){
                countDownView = new CountDownView(context);
                int dp = (int) UIUtils.dip2Px(context, DIP_VALUE_COUNTDOWN_WIDTH);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp, dp);
                countDownView.setLayoutParams(lp);
                countDownView.setVisibility(View.VISIBLE);

                countDownContainer.addView(countDownView);

                countDownView.setCountDownListener(() -> {
                    countDownView = null;
                    counting = false;
                    startRecording();
                });
                countDownView.start(millie);
                // From here until the listener runs, taps are ignored by the tap handler.
                counting = true;
                pressed = false;
            }else {
                countDownView = null;
                startRecording();
            }

        }
    }

    private void startBreakPointAnimation(){
        // Fades the marker from 1 to 0 over 500 ms and back, repeating until cancelAnimations
        // stops it.
        alphaAnimator = ObjectAnimator.ofFloat(breakPointView, "alpha", 1f, 0f);
        alphaAnimator.setDuration(500);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.start();
    }

    private void cancelAnimations(){
        // Either animator may not exist yet, so each is checked for null.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }

        if(alphaAnimator != null){
            alphaAnimator.cancel();
        }
    }

    private void startRecording() {
        // At or past the limit only a toast is shown, with the limit converted to seconds.
        if (recordedDuration >= ShortVideoConfig.MAX_RECORDING_TIME) {
            ToastUtils.displayToast(context, context.getResources().getString(R.string.video_full, ShortVideoConfig.MAX_RECORDING_TIME / 1000));
        } else if (dataCenter.get("has_finish_restore", true) && dataCenter.get("native_init_finish", 1) == 0 && dataCenter.get("verecorder_init_done", false) && isViewValid()) {

            if (dataCenter.get("previewing_duet", false)) {
                getVERecorder().setPreviewDuetVideoPaused(true);
            }

            // Set before startProgressTimer, because the handler loop stops itself on the first
            // pass that sees recording false.
            recording = true;

            recordContainer.setVisibility(View.VISIBLE);
            dataCenter.put("is_recording", true);

            if (getVERecorder() != null) {
                // Effect background music is turned on only when there is neither a music path nor
                // a split video path.
                if (TextUtils.isEmpty(workModel.getMusicPath())
                    && TextUtils.isEmpty(workModel.getSplitVideoPath())) {

                    getVERecorder().setEffectBgmEnable(true);
                } else {
                    getVERecorder().setEffectBgmEnable(false);
                }
                getVERecorder().setRecordBGM(workModel.getMusicPath(), workModel.getMusicStart(), workModel.getMusicDuration(), 1);
            }

            startProgressTimer();
            startBreakPointAnimation();

            // A missing recorder gives 0, which the check below treats as success.
            int initDone = getVERecorder() != null ? getVERecorder().startRecord((float) speed) : 0;

            JSONObject extra = new JSONObject();
            try {
                extra.put("is_vesdk", "1");
                extra.put("use_internal_storage", ToolFileIniter.isInternalStorage() ? "1" : "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EnvUtils.monitorService().monitorStatusRate(
                "hotsoon_video_start_record_status",
                initDone,
                extra);
            // initDone非0失败，退出拍摄
            if (initDone != 0) {
                RecorderActivity recorderActivity = (RecorderActivity) context;
                if (recorderActivity != null) {
                    recorderActivity.finish();
                }
            }
            Properties.KEY_LIVE_FRAGMENT.setValue(false);
            deleteLastButton.setVisibility(View.INVISIBLE);
            // Only on the first segment of this widget, the current camera, beauty, reshape,
            // sticker, filter and speed settings are saved as "first" values for
            // reportTakeFeatures.
            if (!recordStarted) {
                BeautyToolsManager beautyToolsManager = dataCenter.get("beauty_tool_manager");
                UmengDottedValueManager.inst().setFirstCamerapositon(dataCenter.get("camera_position"));
                UmengDottedValueManager.inst().setFirstBeautyLevel(beautyToolsManager == null ? 0 : beautyToolsManager.getBeautyLevel());
                UmengDottedValueManager.inst().setFirstReshapeLevel(beautyToolsManager == null ? 0 : beautyToolsManager.getUniqueEyesLevel());
                UmengDottedValueManager.inst().setFirstStickerId(dataCenter.get("sticker_id", "0"));
                UmengDottedValueManager.inst().setFirstFilterId(Integer.valueOf(dataCenter.get("filter_id", "0")));
                UmengDottedValueManager.inst().setFirstSpeedId(dataCenter.get("change_speed", 1));
                // The delay value is fixed at 5000, whatever the countdown setting.
                UmengDottedValueManager.inst().setFirstDelayId(5000);
                UmengDottedValueManager.inst().setFirstReshapeSource(StickerManager.getInstance().getEnlargeSource());
            }
            recordStarted = true;
        }
    }

    private void stopRecording() {
        // Does nothing when not recording, so repeated calls (pause, finish, limit) add at most
        // one segment.
        if (recording) {
            recording = false;
            deleteLastButton.setVisibility(View.VISIBLE);
            finishButton.setVisibility(View.VISIBLE);

            // Raw length of the segment just ended, on the same scale as in the handler.
            long duration = MediaRecorderEngine.getInstance().getEndFrameTime() / 1000;

            if (getVERecorder() != null) {
                getVERecorder().stopRecord();
                getVERecorder().setEffectBgmEnable(true);
            }

            // The segment stores the raw length cast to int with its speed; only its real-time
            // length goes into the total.
            segments.add(new TimeSpeedModel((int) duration, speed));

            recordedDuration += TimeSpeedModel.calculateRealTime(duration, speed);

            // Example: 2000 recorded plus a 1500 segment gives 3500, so the finish button gets
            // full alpha and can finish.
            if (recordedDuration >= 3000) {
                finishButton.setAlpha(ALPHA_MORE_THAN_3);
            } else {
                finishButton.setAlpha(ALPHA_LESS_THAN_3);
            }

            // The list, the updated work model, the total and the idle flag are published for the
            // other observers.
            dataCenter.put("segment_list", segments);
            workModel.setVideoLength((int) recordedDuration);
            dataCenter.put("work_model", workModel);
            dataCenter.put("cur_recording_time", recordedDuration);
            dataCenter.put("is_recording", false);

            cancelAnimations();
            // A value of -1 makes updateRecordProgress show only the finished total, with no
            // running part.
            updateRecordProgress(-1L);
            recordProgressView.updateCircleProgress(333, segments, recordedDuration, true);

            // A segment stopped before reaching the auto-stop point clears that point. Example:
            // point 8000, total now 6000, so auto-stop is turned off.
            if (recordedDuration < lastStopTime){
                autoStop = false;
                dataCenter.put("auto_stop_status", false);
                lastStopTime = 0L;
                recordProgressView.setAutoStopPoint(false);
            }
            // reportPieceEvent reads pressed, so pressed is reset only after it runs.
            reportPieceEvent(duration);
            pressed = false;
        }
    }

    /**
     * 每次录完上报事件
     */
    private void reportPieceEvent(long duration) {
        BeautyToolsManager beautyToolsManager = dataCenter.get("beauty_tool_manager");
        // The piece's start and end come from recordedDuration, which already includes this
        // segment; countdown is logged as 5000 only when "count_down" is on.
        MaterialModel materialModel = new MaterialModel(
            (int) (recordedDuration - duration),
            (int) recordedDuration,
            TextUtils.isEmpty(workModel.getMusicPath()) ? 0 : 1,
            UmengDottedValueManager.inst().getCameraType(dataCenter.get("camera_position", 1)),
            UmengDottedValueManager.inst().getFloatSpeed(dataCenter.get("change_speed", 1d)),
            dataCenter.get("count_down", false) ? 5000 : 0,
            dataCenter.get("sticker_effect_id", "0"),
            dataCenter.get("sticker_id", "0"),
            Integer.parseInt(dataCenter.get("filter_id", "0")),
            beautyToolsManager == null ? 0 : beautyToolsManager.getEnLargeEyesLevel(),
            beautyToolsManager == null ? 0 : beautyToolsManager.getUniqueEyesLevel(),
            beautyToolsManager == null ? 0 : beautyToolsManager.getBeautyLevel(),
            autoStop? 1 : 0,
            "off");
        UmengDottedValueManager.inst().addPartition(materialModel);

        Map<String, String> paramsV3 = new HashMap<>();
        if (pressed) {
            paramsV3.put("click_type", "press");
        } else {
            paramsV3.put("click_type", "click");
        }
        if (!CollectionUtils.isEmpty(segments)) {
            // Logs the raw length stored with the newest segment.
            paramsV3.put("piece_duration", String.valueOf(segments.get(segments.size() - 1).getDuration()));
        }
        paramsV3.put("piece_camera_id",
            dataCenter.get("camera_position", 0) == 0 ? "front" : "rear");
        paramsV3.put("piece_beauty_id", String.valueOf(beautyToolsManager == null ? 0 : beautyToolsManager.getBeautyLevel()));
        paramsV3.put("piece_sticker_id", dataCenter.get("sticker_id", "0"));
        paramsV3.put("piece_filter_id", dataCenter.get("filter_id", "0"));

        // Read from dataCenter and hiding the field; speeds other than 0.5, 1 and 2 leave
        // piece_speed_id unset.
        double speed = dataCenter.get("change_speed", 1d);
        if (speed == 0.5d) {
            paramsV3.put("piece_speed_id", "slow");
        } else if (speed == 1d) {
            paramsV3.put("piece_speed_id", "normal");
        } else if (speed == 2d) {
            paramsV3.put("piece_speed_id", "fast");
        }

        paramsV3.put("piece_delay_id", String.valueOf(5));
        paramsV3.put("piece_reshape_id", String.valueOf(beautyToolsManager == null ? 0 : beautyToolsManager.getUniqueEyesLevel()));
        // Source 17 is logged as beauty and 18 as sticker; any other value leaves the key out.
        switch (StickerManager.getInstance().getEnlargeSource()) {
            case 17:
                paramsV3.put("piece_reshape_source", "beauty");
                break;
            case 18:
                paramsV3.put("piece_reshape_source", "sticker");
                break;
        }
        EnvUtils.logService().onMobCombinerEventV3("video_piece", paramsV3);
    }

    /**
     * 用于更新录制进度
     */
    private void startProgressTimer() {
        // Starts the 273 polling loop in UpdateProgressHandler.
        handler.sendEmptyMessage(273);
    }

    /**
     * 上报拍摄特征
     */
    private void reportTakeFeatures() {
        // With music, its id is logged as a number; an id that does not parse is printed and that
        // event is skipped.
        if (TextUtils.isEmpty(workModel.getMusicPath())) {
            EnvUtils.logService().onMobCombinerEvent(context, "video_take_features", "music", 2L, 0L);
        } else {
            try {
                EnvUtils.logService().onMobCombinerEvent(context, "video_take_features", "music", 1L, Long.parseLong(workModel.getMusicId()));
            } catch (NumberFormatException exp) {
                exp.printStackTrace();
            }
        }

        UmengDottedValueManager manager = UmengDottedValueManager.inst();
        BeautyToolsManager beautyToolsManager = dataCenter.get("beauty_tool_manager");

        EnvUtils.logService().onMobCombinerEvent(context,
            "video_take_features",
            "camera",
            manager.getCamerePositionVal(dataCenter.get("camera_position", 0)), 0L);

        Map<String, String> paramsMapV3 = new HashMap<>();
        paramsMapV3.put("take_type", "camera");

        // Uses the camera saved at the first recording start; values other than 0 and 1 leave
        // camera_id unset.
        switch (manager.getFirstCamerapositon()) {
            case 0:
                paramsMapV3.put("camera_id", "front");
                break;
            case 1:
                paramsMapV3.put("camera_id", "rear");
                break;
        }

        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

        EnvUtils.logService().onMobCombinerEvent(context,
            "video_take_features",
            "beauty",
            manager.getNonzeroVal(beautyToolsManager == null ? 0 : beautyToolsManager.getBeautyLevel()), 0L);

        paramsMapV3 = new HashMap<>();
        paramsMapV3.put("take_type", "beauty");
        paramsMapV3.put("beauty_id", String.valueOf(manager.getFirstBeautyLevel()));

        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

        // Any failure while building or sending the sticker event is swallowed.
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", dataCenter.get("sticker_id", "0"));
            EnvUtils.logService().onMobCombinerEvent(context, "video_take_features", "stickers", 0L, 0L, jsonObject);
        }catch (Exception e){

        }

        paramsMapV3 = new HashMap<>();
        paramsMapV3.put("take_type", "sticker");
        paramsMapV3.put("sticker_id", String.valueOf(manager.getFirstStickerId()));

        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

        EnvUtils.logService().onMobCombinerEvent(context,
            "video_take_features",
            "filter",
            manager.getNonzeroVal(Integer.parseInt(dataCenter.get("filter_id", "0"))), 0L);

        paramsMapV3 = new HashMap<>();
        paramsMapV3.put("take_type", "filter");
        paramsMapV3.put("filter_id", String.valueOf(manager.getFirstFilterId()));

        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

        EnvUtils.logService().onMobCombinerEvent(context,
            "video_take_features",
            "speed",
            manager.getSpeedVal(dataCenter.get("change_speed", 1d)), 0L);

        paramsMapV3 = new HashMap<>();
        paramsMapV3.put("take_type", "speed");
        paramsMapV3.put("speed_id", String.valueOf(manager.getFirstSpeedId()));

        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

        EnvUtils.logService().onMobCombinerEvent(context,
            "video_take_features",
            "delay",
            manager.getCountDownVal(5000), 0L);

        paramsMapV3 = new HashMap<>();
        paramsMapV3.put("take_type", "delay");
        // The saved delay is in milliseconds and is logged in seconds.
        paramsMapV3.put("delay_id", String.valueOf(manager.getFirstDelayId() / 1000));

        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

        EnvUtils.logService().onMobCombinerEvent(context,
            "video_take_features",
            "take_action",
            pressed ? 2L : 1L, 0L);

        EnvUtils.logService().onMobCombinerEvent(context,
            "video_take_features",
            "reshape",
            beautyToolsManager == null ? 0L : beautyToolsManager.getUniqueEyesLevel(), 0L);

        paramsMapV3 = new HashMap<>();
        paramsMapV3.put("take_type", "reshape");
        paramsMapV3.put("reshape_id", String.valueOf(manager.getFirstReshapeLevel()));

        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

        // This map still holds reshape_id, so the second reshape event carries both the id and the
        // source; unknown sources fall back to "beauty".
        switch (manager.getFirstReshapeSource()) {
            case 17:
                paramsMapV3.put("reshape_source", "beauty");
                break;
            case 18:
                paramsMapV3.put("reshape_source", "sticker");
                break;
            default:
                paramsMapV3.put("reshape_source", "beauty");
        }

        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

        paramsMapV3 = new HashMap<>();
        paramsMapV3.put("take_type", "music");
        if (TextUtils.isEmpty(workModel.getMusicPath())) {
            paramsMapV3.put("music_status", "off");
        } else {
            paramsMapV3.put("music_status", "on");
        }


        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

        paramsMapV3 = new HashMap<>();
        paramsMapV3.put("take_type", "zoom");
        // Zoom use is read from "is_zoom_used" and logged as "1" or "0".
        paramsMapV3.put("is_zoom", dataCenter.get("is_zoom_used", false)? "1":"0");

        EnvUtils.logService().onMobCombinerEventV3("video_take_features", paramsMapV3);

    }

    private void finishRecording() {
        // Blocked while a draft restore runs. The running segment is stopped first so it is part
        // of the joined video.
        if (readyToFinish) {
            stopRecording();
            //拍摄特征上报
            reportTakeFeatures();

            EnvUtils.progressDialogHelper().showLoadingDialog((Activity) context,
                context.getResources().getString(R.string.short_video_process));
            // The map runs on an IO thread because of subscribeOn; the result and any error are
            // handled on the main thread.
            aj.just(true)
                .map(result -> {
                    // Stays empty when joining fails, which the subscriber treats as "do not open
                    // the editor".
                    String[] outputs = new String[0];
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // If building the metadata fails, an empty string is encrypted and passed
                        // instead.
                        String s = "";
                        try {
                            jsonObject.put("is_record", 1);
                            jsonObject.put("is_cropped", 0);
                            jsonObject.put("ts", System.currentTimeMillis() / 1000);
                            s = jsonObject.toString();
                        } catch (Exception e) {

                        }
                        workRoot =(String) dataCenter.get("cur_work_root");

                        // Output goes to concat/concat.mp4 under the work root; the size is 1280
                        // by 720 when the 720p setting is 1, otherwise 1024 by 576.
                        outputs = concatSegments(s, MetaDataUtil.getMetaData(true, false, context, workRoot + "concat/concat.mp4", (int) recordedDuration, ShortVideoSettingKeys.ENANBLE_VIDEO_RECODE_720P.getValue() == 1 ? 1280 : 1024, ShortVideoSettingKeys.ENANBLE_VIDEO_RECODE_720P.getValue() == 1 ? 720 : 576));
                    } catch (VEException e) {
                        // A join error is reported with status -20000 and its code and
                        // description, and the empty result is returned.
                        JSONObject extra = new JSONObject();
                        try {
                            extra.put("errorDesc", e.getMsgDes());
                            extra.put("errorCode", e.getRetCd());
                            extra.put("is_vesdk", "1");
                        } catch (JSONException e1) {
                            e.printStackTrace();
                        }
                        EnvUtils.monitorService().monitorStatusRate(
                            "hotsoon_concat_success_rate",
                            -20000,
                            extra);
                    }
                    return outputs;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(outputs -> {
                    EnvUtils.progressDialogHelper().hideLoadingDialog();
                    long costTime = System.currentTimeMillis() - concatStartTime;

                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("is_vesdk", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result only closes the dialog; a non-empty one is reported with
                    // status 0 and opens the editor.
                    if (outputs.length != 0) {
                        EnvUtils.monitorService().monitorStatusRate("hotsoon_concat_success_rate",
                            0,
                            extra);
                        openEditor(outputs);
                    }
                }, throwable -> {
                    // Any other error only closes the loading dialog.
                    EnvUtils.progressDialogHelper().hideLoadingDialog();
                });
        }
    }

    /**
     * synchronized so two joins on this widget cannot overlap; the metadata JSON is encrypted
     * before it is passed to the recorder.
     */
    private synchronized String[] concatSegments(String jsonString, String outputPath) {
        return getVERecorder().concat(0, outputPath, EnvUtils.antiCheatService().encrypt(jsonString));
    }

    /**
     * Index 0 of filePaths is used as the video and index 1 as the audio, so the join must return
     * at least two paths.
     */
    private void openEditor(String[] filePaths) {
        EnvUtils.logService().onAppLogEvent(context, "umeng", "log_ac_take_video_next", ShortVideoConfig.LABEL, 0L, MakeVideoPathUtil.getInstance().getActionId(), null);

        workModel.setAudioFilePaths(new String[]{filePaths[1]});
        workModel.setVideoFilePaths(new String[]{filePaths[0]});
        // Both wave and music volume start at 100 for the editor.
        workModel.setWaveVolume(100);
        workModel.setMusicVolume(100);

        workModel.setVideoReverseFilePaths(null);

        workModel.setOutPutVideoFilePath(workRoot + "output.mp4");

        workModel.setVideoSegmentInfo(UmengDottedValueManager.inst().getMaterialJsonString());
        workModel.setChooseFilterFrom(hasFilterUsed() ? 1 : 0);

        workRoot =(String) dataCenter.get("cur_work_root");
        workModel.setWorkRoot(workRoot);

        // The live segments list is given to the editor's work model.
        workModel.setTimeSpeedModels(segments);
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_WORK_MODEL", workModel);
        intent.putExtra("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_IS_FROM_DRAFT", dataCenter.get("is_draft_editing", false));

        if (context != null) {
            startActivity(intent);
        }

        // When editing a draft, the recorder screen closes after starting the editor.
        if (dataCenter.get("is_draft_editing", false)) {
            RecorderActivity recorderActivity = (RecorderActivity) context;
            if (recorderActivity != null) {
                recorderActivity.finish();
            }
        }
    }

    /**
     * True when any logged partition has a nonzero filter id; an empty or null list gives false.
     */
    private boolean hasFilterUsed() {
        List<MaterialModel> materialModelList = UmengDottedValueManager.inst().getMaterialList();
        if (!CollectionUtils.isEmpty(materialModelList)) {
            for (int i = 0; i < materialModelList.size(); i++) {
                if (materialModelList.get(i).getFilterId() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 更新录制时长显示和进度
     */
    private void updateRecordProgress(long duration) {
        // duration is the raw length of the running segment; zero or less means none and shows
        // only the finished total.
        long totalDuration = recordedDuration;
        if (duration > 0) {
            totalDuration += TimeSpeedModel.calculateRealTime(duration, speed);
        }
        timeText.setText(VideoDurationUtil.formatVideoStringDuration(totalDuration));

        // Example: 2500 finished plus a running part worth 700 gives 3200, so the finish button
        // appears at full alpha; exactly 3000 does not.
        if (totalDuration > 3000) {
            finishButton.setVisibility(View.VISIBLE);
            finishButton.setAlpha(ALPHA_MORE_THAN_3);
        }

        // Code 111 is used for a press-started segment and 222 otherwise; other places pass 333
        // after a stop or delete and 555 for a reset.
        recordProgressView.updateCircleProgress(pressed ? 111 : 222, segments, totalDuration,
            true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here keeps the running segment as a finished segment when the screen is paused.
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this observer from every key registered in onCreate.
        dataCenter.removeObserver(this);
    }

    private void restoreDraft() {
        // Unboxed without a default, so "is_draft_editing" must already be set when native init
        // finishes.
        boolean isDraftEditing = dataCenter.get("is_draft_editing");
        workModel = (WorkModel) dataCenter.get("work_model");
        if (isDraftEditing && !draftRestored) {
            // The draft's own list object becomes segments, so later changes also change the work
            // model's list.
            segments = workModel.getTimeSpeedModels();
            List<com.ss.android.medialib.model.TimeSpeedModel> models = convertTimeSpeedModels(segments);

            recordedDuration = com.ss.android.medialib.model.TimeSpeedModel.calculateRealTime(models);

            dataCenter.put("work_model", workModel);
            dataCenter.put("segment_list", segments);
            dataCenter.put("cur_recording_time",recordedDuration);

            // Over 3000 ms shows the finish button; otherwise only its alpha is set, and its
            // visibility is left as it was.
            if (recordedDuration > 3000) {
                finishButton.setVisibility(View.VISIBLE);
                finishButton.setAlpha(ALPHA_MORE_THAN_3);
            } else {
                finishButton.setAlpha(ALPHA_LESS_THAN_3);
            }

            deleteLastButton.setVisibility(View.VISIBLE);

            recordProgressView.restoreRecordProgress(333, workModel.getTimeSpeedModels(), recordedDuration);

            // Music chosen from source 1001 is published again under "music_draft_restore".
            if (workModel.getChooseMusicFrom() == 1001) {
                dataCenter.put("music_draft_restore", workModel);
            }

            // While tryRestore runs, finishing and the gates that read "has_finish_restore"
            // (delete, finish click, start) are blocked; both result paths lift the block.
            aj.just(true)
                .map(res -> {
                    readyToFinish = false;
                    dataCenter.put("has_finish_restore", false);
                    return getVERecorder().tryRestore(models, workModel.getMusicPath(),
                        workModel.getMusicStart(), 1);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(initResult -> {
                    readyToFinish = true;
                    dataCenter.put("has_finish_restore", true);
                    // A result of 0 counts as success; any other result, or an error, resets the
                    // ring with code 555 and shows the failure toast.
                    if (initResult == 0) {
                        ToastUtils.displayToast(context, R.string.short_video_restore);
                    } else {
                        recordProgressView.updateCircleProgress(555, segments,
                            recordedDuration, true);
                        ToastUtils.displayToast(context, R.string.short_video_restore_fail);
                    }
                    EnvUtils.monitorService().monitorStatusRate("video_restore_success_rate", initResult, null);
                }, throwable -> {
                    readyToFinish = true;
                    dataCenter.put("has_finish_restore", true);
                    recordProgressView.updateCircleProgress(555, segments,
                        recordedDuration, true);
                    ToastUtils.displayToast(context, R.string.short_video_restore_fail);
                });

            // Set at once rather than after the restore completes, so a repeated init event during
            // the restore does not start a second one.
            draftRestored = true;
        }
    }

    /**
     * Read from "ve_recorder" on each call and may be null; some callers check for null and others
     * use it directly.
     */
    public VERecorder getVERecorder() {
        return dataCenter.get("ve_recorder");
    }

}
