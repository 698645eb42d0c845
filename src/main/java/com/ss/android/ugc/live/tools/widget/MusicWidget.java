/*
 * Shows the recording screen's exit button, music-choice button and track label, and keeps the
 * shared work model's music fields in step with what the user picks. onCreate registers for many
 * data-center keys. onChanged caches the work model, segment list, work root and union mode, and
 * hides or restores the controls as recording, countdown, pop-up and tab state change. Choosing or
 * re-cutting music opens a route with request 1100, and onActivityResult copies the returned
 * extras into the fields and work model, then turns the recorder's music on. Exit either deletes
 * the work directory and finishes, or asks the user and may save a draft built on an io thread.
 */
package com.ss.android.ugc.live.tools.widget;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.collection.b;
import com.bytedance.ies.sdk.widgets.KVData;
import com.bytedance.ies.sdk.widgets.Widget;
import com.bytedance.router.j;
import com.ss.android.medialib.FFMpegManager;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.IComponent;
import com.ss.android.ugc.live.shortvideo.bridge.depend.OnImageReadyListener;
import com.ss.android.ugc.live.shortvideo.config.ShortVideoConfig;
import com.ss.android.ugc.live.shortvideo.dagger.ShortVideoContext;
import com.ss.android.ugc.live.shortvideo.dialog.MusicPopUpWindow;
import com.ss.android.ugc.live.shortvideo.draft.ModelConverter;
import com.ss.android.ugc.live.shortvideo.draft.NewDraftManager;
import com.ss.android.ugc.live.shortvideo.manager.DraftManager;
import com.ss.android.ugc.live.shortvideo.manager.MusicManager;
import com.ss.android.ugc.live.shortvideo.manager.UmengDottedValueManager;
import com.ss.android.ugc.live.shortvideo.model.NewDraftModel;
import com.ss.android.ugc.live.shortvideo.model.TimeSpeedModel;
import com.ss.android.ugc.live.shortvideo.model.WorkModel;
import com.ss.android.ugc.live.shortvideo.util.EnvUtils;
import com.ss.android.ugc.live.shortvideo.util.MakeVideoPathUtil;
import com.ss.android.ugc.live.shortvideo.util.ProduceDurationManager;
import com.ss.android.ugc.live.shortvideo.util.SystemDialogUtil;
import com.ss.android.ugc.live.shortvideo.util.ToolFileUtil;
import com.ss.android.ugc.live.shortvideo.util.V3Utils;
import com.ss.android.ugc.live.tools.window.RecorderActivity;
import com.ss.android.vesdk.VERecorder;

import io.reactivex.aj;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Listens to its own data-center keys, and also serves as the pop-up's re-cut and dismiss
 * callback, so pop-up events come back through onReCutMusic and onMusicMenuDismiss.
 */
public class MusicWidget extends Widget implements Observer<KVData>, MusicPopUpWindow.OnReCutMusicListener, MusicPopUpWindow.OnWindowDismissListener {

    private TextView chooseMusicButton;

    private MusicPopUpWindow musicPopUpWindow;

    private View rootView;

    /**
     * Recorded segments as last published under "segment_list"; handleExit treats an empty or
     * absent list as nothing recorded.
     */
    private LinkedList<TimeSpeedModel> timeSpeedModels;

    /**
     * Working directory of the current take, taken from "cur_work_root"; exit paths delete this
     * directory and the draft path uses it for the output file.
     */
    private String workRoot;

    /**
     * Only onChanged assigns this, from the "work_model" key, so every method that dereferences it
     * relies on that key having been delivered first.
     */
    private WorkModel workModel;

    private String musicPath;

    private int musicStart;

    private String musicId;

    private String musicName;

    private String musicTrackUrl;

    private String musicCover;

    private long musicDuration;

    private String musicSinger;

    public static final float ALPHA_DISABLE = 0.32f;

    /**
     * Set to true by any "music_union_mode" event and never cleared; it is read once, when the
     * pop-up window is built.
     */
    private boolean musicUnionMode;

    private TextView musicInfoView;

    private ImageView exitButton;

    @Override
    public void onCreate() {
        super.onCreate();

        // Observers are registered before initViews because initViews reads workModel, which is
        // assigned only when the "work_model" value arrives through onChanged.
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
            .observeForever("update_tab_type", this)
            .observeForever("hide_window", this);

        initViews();
        // Built after initViews, so the union-mode flag and work model seen here are those
        // delivered during registration.
        initMusicPopUpWindow();
    }

    private void initMusicPopUpWindow() {
        final WorkModel model = dataCenter.get("work_model");
        // In union mode, or when the model's choose-from value is 1003, the window gets no reset
        // or change-music callbacks; otherwise it can clear the music or open the music picker.
        if (musicUnionMode || model.getChooseMusicFrom() == 1003) {
            musicPopUpWindow = new MusicPopUpWindow(context, this,
                this, 19);
        } else {
            // Clearing music from the pop-up goes through resetMusic, which also turns recorder
            // music off.
            musicPopUpWindow = new MusicPopUpWindow(context, this, () -> {
                resetMusic();
            }, this, new MusicPopUpWindow.OnChangeMusicListener() {
                @Override
                public void onChangeMusic() {
                    Intent intent = j.buildRoute(context, "//camera/camera_music")
                        .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_ENTER_FROM", "video_take")
                        .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_WORK_ROOT", model.getWorkRoot()).buildIntent();
                    // The picker's result comes back to onActivityResult under the same request
                    // code 1100 as the button path.
                    startActivityForResult(intent, 1100);
                }
            }, 17);
        }
    }

    /**
     * Clears the cached music fields and the work model's music fields, then republishes the model
     * so other observers see no music selected.
     */
    private void resetMusic() {
        musicPath = "";
        musicStart = 0;
        musicSinger = "";
        musicDuration = 0;
        musicId = "";
        musicName = "";
        workModel.setChooseMusicFrom(0)
            .setMusicPath("")
            .setMusicStart(0)
            .setMusicSinger("")
            .setMusicDuration(0)
            .setMusicId("")
            .setMusicName("")
            .setMusicTrack(0)
            .setMusicTrackUrl("")
            .setMusicType(0);
        dataCenter.put("work_model", workModel);
        chooseMusicButton.setVisibility(View.VISIBLE);
        // Restores the default button label and removes the marquee that applyMusicSelection set.
        chooseMusicButton.setText(R.string.short_video_process_music);
        chooseMusicButton.setEllipsize(null);
        musicInfoView.setVisibility(View.INVISIBLE);
        // Stops the recorder from mixing in the previously selected track.
        getVERecorder().useMusic(false);
    }

    public MusicWidget(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Looks up the three controls, wires their clicks and sets the initial visibility from
     * data-center flags and the work model.
     */
    private void initViews() {
        exitButton = (ImageView) contentView.findViewById(R.id.exit);
        chooseMusicButton = (TextView) contentView.findViewById(R.id.btn_choose_music);
        musicInfoView = (TextView) contentView.findViewById(R.id.music_info);

        exitButton.setOnClickListener(view -> {
            handleExit();
        });

        chooseMusicButton.setOnClickListener(view -> {
            // With no music chosen the button opens the picker; once a path is set the same button
            // toggles the music pop-up instead.
            if (TextUtils.isEmpty(workModel.getMusicPath())) {
                Intent intent = j.buildRoute(context, "//camera/camera_music")
                    .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_ENTER_FROM", "video_take")
                    .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_WORK_ROOT", workModel.getWorkRoot()).buildIntent();
                startActivityForResult(intent, 1100);
            } else {
                //----------------------------------lable log with v3--------------------------------

                V3Utils.newEvent(V3Utils.TYPE.CLICK, V3Utils.BELONG.VIDEO, "video_take")
                    .putModule("top_tab")
                    .put("music", MusicManager.getInstance().getTitle())
                    .put("music_id", MusicManager.getInstance().getMusicId())
                    .submit("music_video_take_icon_click", EnvUtils.logService());
                if (musicPopUpWindow == null || !musicPopUpWindow.isShowing()) {
                    Map<String, String> map = new HashMap();
                    map.put("song_id", workModel.getMusicId());
                    map.put("edit_page", "video_take");
                    EnvUtils.logService().onMobCombinerEventV3("change_music_show", map);
                    // Gravity 80 is Gravity.BOTTOM, so the window is anchored at the bottom of the
                    // root view; publishing window_status true then hides controls here and in
                    // other widgets that observe that key.
                    musicPopUpWindow.showAtLocation(rootView, 80, 0, 0);
                    dataCenter.put("window_status", true);
                } else {
                    musicPopUpWindow.dismiss();
                }
            }
        });
        // When opened to switch to the live tab, the controls start hidden.
        boolean isTurn = dataCenter.get("turn_to_live_tab", false);
        if (isTurn) {
            hideControls();
        }
        boolean isDraftEditing = dataCenter.get("is_draft_editing", false);
        if (isDraftEditing) {
            chooseMusicButton.setVisibility(View.GONE);
        }
        // A split-video path means the take comes from an existing video, so the music controls
        // stay hidden and no music is loaded from the model.
        if (TextUtils.isEmpty(workModel.getSplitVideoPath())) {
            loadMusicFromModel(workModel);
        } else {
            hideControls();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_music;
    }

    @Override
    public void onChanged(KVData item) {
        // Keys that only carry state update fields; the recording, countdown, window and tab keys
        // drive hideControls and restoreControls, and on_back reuses the exit flow.
        switch (item.getKey()) {
        case "auto_stop_status":
            break;
        case "work_model":
            workModel = item.getData();
            break;
        case "is_recording":
            boolean isRecording = item.getData();
            if (isRecording) {
                hideControls();
            } else {
                restoreControls();
            }
            break;
        case "window_status":
            Boolean status = item.getData();
            if (status) {
                hideControls();
            } else {
                restoreControls();
            }
            break;
        case "count_down_start":
            hideControls();
            break;
        case "delete_last_finish":
            restoreControls();
            break;
        case "segment_list":
            timeSpeedModels = item.getData();
            // Copied into the work model at once so that a draft saved later carries the current
            // segment list.
            workModel.setTimeSpeedModels(timeSpeedModels);
            break;
        case "cur_work_root":
            workRoot = item.getData();
            workModel.setWorkRoot(workRoot);
            break;
        case "on_back":
            handleExit();
            break;
        case "update_tab_type": {
            int tabType = item.getData();
            // Tab type 1 is the only tab that shows these controls; any other value hides them.
            if (tabType == 1) {
                restoreControls();
            } else {
                hideControls();
            }
            break;
        }
        case "music_union_mode":
            // The value carried by the event is ignored; any event switches union mode on.
            musicUnionMode = true;
            break;
        case "hide_window":
            if (musicPopUpWindow != null && musicPopUpWindow.isShowing()) {
                musicPopUpWindow.dismiss();
            }
            break;
        default:
            break;
        }
    }

    /**
     * The exit button always returns, but the music controls are touched only when there is no
     * split video. Example: with cur_recording_time 0 the choose button is shown and the label
     * hidden; with 3000 and a selected track the label is shown and the choose button is left as
     * it was.
     */
    private void restoreControls() {
        exitButton.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(workModel.getSplitVideoPath())) {
            final long duration = dataCenter.get("cur_recording_time", 0L);
            if (duration == 0) {
                chooseMusicButton.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(musicPath) && duration > 0) {
                musicInfoView.setVisibility(View.VISIBLE);
            } else {
                musicInfoView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden controls take no layout space.
     */
    private void hideControls() {
        exitButton.setVisibility(View.GONE);
        musicInfoView.setVisibility(View.GONE);
        chooseMusicButton.setVisibility(View.GONE);
    }

    /**
     * Restores a selection stored in the model, for example from a draft; it does nothing unless
     * both name and path are non-empty.
     */
    private void loadMusicFromModel(WorkModel model) {
        if (!TextUtils.isEmpty(model.getMusicName()) && !TextUtils.isEmpty(model.getMusicPath())) {
            musicPath = model.getMusicPath();
            musicName = model.getMusicName();
            // The start offset is reset to 0 rather than taken from the model.
            musicStart = 0;
            musicSinger = model.getMusicSinger();
            musicId = model.getMusicId();
            musicTrackUrl = model.getMusicTrackUrl();
            musicDuration = model.getMusicDuration();
            if (!TextUtils.isEmpty(musicTrackUrl)) {
                // Loads the track image asynchronously and publishes it as "wav_bitmap" for other
                // observers; a load failure is ignored.
                EnvUtils.frescoHelper().getImageBitmap(musicTrackUrl, context,
                    new OnImageReadyListener() {
                        @Override
                        public void onImageLoadSuccess(Bitmap bitmap) {
                            dataCenter.put("wav_bitmap", bitmap);
                        }


                        @Override
                        public void onImageLoadFail(Exception exception) {
                        }
                    });
            }

            musicInfoView.setText(musicName + "-" + musicSinger);
            musicInfoView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A repeat limit of -1 makes the marquee scroll indefinitely.
            musicInfoView.setMarqueeRepeatLimit(-1);
            // While editing a draft the track label is shown at once; otherwise it waits for
            // restoreControls to show it after recording has begun.
            if (dataCenter.get("is_draft_editing", false)) {
                musicInfoView.setVisibility(View.VISIBLE);
            } else {
                musicInfoView.setVisibility(View.INVISIBLE);
            }
            applyMusicSelection();
        }
    }

    /**
     * Shared tail of loading from the model and of a picker result: labels the button with
     * "name-singer", resets the auto-stop state and enables recorder music.
     */
    private void applyMusicSelection() {
        chooseMusicButton.setText(this.musicName + "-" + this.musicSinger);
        chooseMusicButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        chooseMusicButton.setMarqueeRepeatLimit(-1);
        // A new track clears any earlier auto-stop point, so the auto-stop status and last stop
        // time go back to false and 0.
        this.dataCenter.put("auto_stop_status", false);
        this.dataCenter.put("last_stop_time", 0L);
        this.getVERecorder().useMusic(true);
    }

    private void finishActivity() {
        RecorderActivity activity = (RecorderActivity) context;
        if (activity != null) {
            activity.finish();
        }
    }

    private void handleExit() {
        // Exit is ignored until "has_finish_restore" is true; a missing value counts as true.
        boolean hasFinishRestore = dataCenter.get("has_finish_restore", true);
        if (!hasFinishRestore) {
            return;
        }

        boolean isLogin = ShortVideoContext.getGraph(IComponent.class).getLiveStreamService().isLogin();
        // A logged-out user cannot keep a draft, so the work directory is deleted and the screen
        // closed without asking.
        if (!isLogin) {
            ToolFileUtil.deleteDirectory(workRoot);
            finishActivity();
            return;
        }

        boolean isDraftResume = dataCenter.get("is_draft_editing");
        // Outside draft editing with no recorded segments there is nothing to save, so the current
        // work root is deleted without a dialog and the cancel events are logged.
        if (!isDraftResume && b.isEmpty(timeSpeedModels)) {
            {
                String draftEditing = dataCenter.get("cur_work_root", "");
                ToolFileUtil.deleteDirectory(draftEditing);
                finishActivity();
                EnvUtils.logService().onMobCombinerEventV3("camera_cancel", null);
                EnvUtils.logService().onAppLogEvent(context, "umeng", "log_ac_take_video_close", ShortVideoConfig.LABEL, 0L, MakeVideoPathUtil.getInstance().getActionId(), null);
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        String title;
        String rightText;
        String leftText;

        // Draft editing asks whether to abandon the edit; a new take offers saving a draft or
        // leaving it.
        if (isDraftResume) {
            title = context.getResources().getString(R.string.is_abort_edit);
            leftText = context.getResources().getString(R.string.cancel_back);
            rightText = context.getResources().getString(R.string.give_up);
        } else {
            title = context.getResources().getString(R.string.hint_can_continue_record_from_draft);
            leftText = context.getResources().getString(R.string.save_and_exit);
            rightText = context.getResources().getString(R.string.leave_it);
        }
        // The first callback deletes the work root and finishes in both modes; the second does
        // nothing while resuming a draft and otherwise saves the take as a draft.
        SystemDialogUtil.showSelfSystemDialog(context, "", title, leftText, rightText, () -> {
            if (isDraftResume) {
                ToolFileUtil.deleteDirectory(workRoot);
                finishActivity();
            } else {
                ToolFileUtil.deleteDirectory(workRoot);
                finishActivity();
            }

        }, () -> {
            if (isDraftResume) {
                return;
            }

            RecorderActivity activity = (RecorderActivity) context;
            if (activity != null) {
                    String message = EnvUtils.context()
                        .getResources()
                        .getString(R.string.short_video_process);
                    EnvUtils.progressDialogHelper().showLoadingDialog(activity, message);
            }

            // The map runs on an io thread because of subscribeOn, and the subscriber callbacks
            // run on the main thread because of observeOn.
            aj.just(true).map(aBoolean -> {

                // concat joins the recorded segments; index 0 is used as the video file and index
                // 1 as the audio file.
                String[] videofiles = getVERecorder().concat();
                String vhash = videofiles[0];

                FFMpegManager mInstance = FFMpegManager.getInstance();
                // From the cover info array, element 0 is the status, tested against 0 below, and
                // elements 2 and 3 are width and height.
                int infos[] = mInstance.initVideoToCover(vhash);
                int tulple[] = mInstance.getCover(0);
                int videoWidth = infos[2];
                int videoHeight = infos[3];

                workModel.setVideoHeight(videoHeight);
                workModel.setVideoWidth(videoWidth);
                NewDraftModel newDraftModel;
                if (infos[0] != 0) {
                    // cover initialisation failed, no draft model is returned
                    EnvUtils.progressDialogHelper().hideLoadingDialog();
                    // On failure nothing is inserted; the error handler below takes over.
                    throw new IllegalStateException("cover init failed: " + infos[0]);
                } else {
                    // The pixels from getCover(0) are turned into an ARGB_8888 bitmap of the
                    // reported size, and this frame becomes the draft cover.
                    Bitmap thumbMap = Bitmap.createBitmap(tulple, videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                    String finalCoverPath;
                    mInstance.uninitVideoToCover();

                    // Plain concatenation with no separator, so the work root must already end
                    // with a path separator.
                    finalCoverPath = workModel.getWorkRoot() + "cover.png";
                    ShortVideoConfig.bitmap2File(finalCoverPath, thumbMap);

                    workModel.setFinalCoverPath(finalCoverPath);
                    workModel.setAudioFilePaths(new String[] {videofiles[1]});
                    workModel.setVideoFilePaths(new String[] {videofiles[0]});
                    // This uses the workRoot field as it stands before it is reread from the data
                    // center two steps later.
                    workModel.setOutPutVideoFilePath(workRoot + "output.mp4");
                    workModel.setCoverTimeStamp(0);
                    workModel.setMusicVolume(100);
                    workModel.setWaveVolume(100);
                    workModel.setVideoSegmentInfo(UmengDottedValueManager.inst().getMaterialJsonString());
                    // Reread so the saved model carries the latest work root and segment list, not
                    // only the values cached through onChanged.
                    workRoot = dataCenter.get("cur_work_root");
                    timeSpeedModels = dataCenter.get("segment_list");
                    workModel.setWorkRoot(workRoot);
                    workModel.setTimeSpeedModels(timeSpeedModels);

                    workModel.updateProduceDuration(ProduceDurationManager.getInstance().endProduce());
                    newDraftModel = ModelConverter.workmodelToDraftModel(workModel);

                }
                // A thrown exception above skips this return and reaches the error consumer, which
                // only hides the loading dialog.
                return newDraftModel;
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(newDraftModel -> {
                    NewDraftManager.inst(context).insertDraftItem(newDraftModel,
                        new NewDraftManager.DraftInsertNotifyer() {
                            @Override
                            public void onDraftInsertSuccess() {
                                // Only success finishes the activity. A failed insert only
                                // closes the dialog.
                                EnvUtils.progressDialogHelper().hideLoadingDialog();
                                // Status 0 is reported to the draft-creation fail-rate monitor
                                // when an insert succeeds.
                                EnvUtils.monitorService().monitorStatusRate("hotsoon_draft_create_fail_rate", 0, null);
                                // After a saved draft the user is sent to the main profile tab and
                                // the recorder activity is closed.
                                EnvUtils.uiService().startMainActivityProfileTab(context);
                                DraftManager.getInstance().updateEntranceCover();
                                RecorderActivity activity = (RecorderActivity) context;
                                if (activity != null) {
                                    activity.finish();
                                }
                            }

                            @Override
                            public void onDraftInsertFail(Throwable e) {
                                EnvUtils.progressDialogHelper().hideLoadingDialog();
                            }
                        });

                }, throwable -> {
                    EnvUtils.progressDialogHelper().hideLoadingDialog();
                });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker can return null data; nothing is changed in that case.
        if (data == null) {
            return;
        }
        // Request 1100 serves both the music picker and the cut-music route, so each result
        // replaces the whole selection.
        if (requestCode == 1100) {
            musicPath = data.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PATH");
            musicName = data.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_TEXT");
            musicStart = data.getIntExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_CUT_START_TIME", 0);
            musicSinger = data.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUTHOR");
            musicId = data.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_ID");
            musicCover = data.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PIC");
            musicTrackUrl = data.getStringExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUDIO_TRACK");
            // Missing extras leave the strings null and give 0 for start and duration.
            musicDuration = data.getLongExtra("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_DURATION", 0L);
            if (!TextUtils.isEmpty(musicTrackUrl)) {
                EnvUtils.frescoHelper().getImageBitmap(musicTrackUrl, context,
                    new OnImageReadyListener() {
                        @Override
                        public void onImageLoadSuccess(Bitmap bitmap) {
                            dataCenter.put("wav_bitmap", bitmap);
                        }

                        @Override
                        public void onImageLoadFail(Exception exception) {
                        }
                    });
            }

            musicInfoView.setText(musicName + "-" + musicSinger);

            // The fields above are updated even when the work model is null, but only a non-null
            // model gets the values and the picker's type and source codes.
            if (this.workModel != null) {
                this.workModel.setMusicTrackUrl(musicTrackUrl);
                this.workModel.setMusicName(musicName);
                this.workModel.setMusicSinger(musicSinger);
                this.workModel.setMusicStart(musicStart);
                this.workModel.setMusicId(musicId);
                this.workModel.setMusicType(3002);
                // The long duration is narrowed to int when stored in the model.
                this.workModel.setMusicDuration((int) musicDuration);
                this.workModel.setMusicPath(musicPath);
                this.workModel.setChooseMusicFrom(1001);
                this.workModel.setMusicCover(musicCover);
            }

            // Republished so other observers pick up the new music fields.
            dataCenter.put("work_model", this.workModel);

            applyMusicSelection();
        }
    }

    public VERecorder getVERecorder() {
        return dataCenter.get("ve_recorder");
    }

    @Override
    public void onMusicMenuDismiss() {
        // Publishing false makes this widget and the other window_status observers restore their
        // controls.
        dataCenter.put("window_status", false);
    }

    @Override
    public void onReCutMusic() {
        // Logs the cut event with the current source, then opens the cut-music screen with the
        // current selection.
        Map<String, String> params = new HashMap<>();
        params.put("edit_page", "video_take");
        params.put("source", workModel.getSourceFrom());
        if (params.containsKey("source")) {
            ShortVideoContext.getGraph(IComponent.class).getLogService().onMobCombinerEventV3("change_music_cut", params);
        }
        Intent intent = j.buildRoute(context, "//camera/cutMusic")
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_TEXT", workModel.getMusicName())
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUTHOR", workModel.getMusicSinger())
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PIC", workModel.getMusicCover())
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_PATH", workModel.getMusicPath())
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_ID", workModel.getMusicId())
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_IS_LOCAL_MUSIC", workModel.getMusicType() == 3001)
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_AUDIO_TRACK", workModel.getMusicTrackUrl())
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_MUSIC_CUT_START_TIME", workModel.getMusicStart())
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_ENTER_FROM", "video_take")
            .withParam("com.ss.android.ugc.live.intent.extra.EXTRA_VIDEO_ENTER_SOURCE", dataCenter.get("record_enter_source", 0)).buildIntent();
        // The result returns with request 1100 and so goes through the same update path as a newly
        // picked track.
        startActivityForResult(intent, 1100);
    }
}
