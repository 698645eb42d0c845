/*
 * Hosts the info-sticker editing layer over the video preview and a time-edit panel that sets the
 * time range in which a sticker shows. onCreate reads the work model and VEEditor from the shared
 * dataCenter and builds the edit view, whose sticker adds and removes are copied into the work
 * model's InfoStickerModel. Playback requests are posted as "op_control" messages that this widget
 * also observes, and onChanged turns them into VEEditor play, pause and seek calls. When the edit
 * view asks for a time edit, setTimeEditMode posts an "op_scale" message, and observing it back
 * animates the bottom panel and changes "show_content". The time-edit panel's listeners are bound
 * lazily, on the first switch in or out of that mode.
 */
package com.ss.android.ugc.live.tools.edit.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.Observer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.ies.sdk.widgets.KVData;
import com.bytedance.ies.sdk.widgets.Widget;
import com.ss.android.ugc.cameramodule.R;
import com.ss.android.ugc.live.shortvideo.model.InfoStickerModel;
import com.ss.android.ugc.live.shortvideo.model.StickerItemModel;
import com.ss.android.ugc.live.shortvideo.model.WorkModel;
import com.ss.android.ugc.live.tools.edit.view.infosticker.operation.ControlOp;
import com.ss.android.ugc.live.tools.edit.view.infosticker.operation.ScaleOp;
import com.ss.android.ugc.live.tools.edit.view.infosticker.edit.InfoStickerEditView;
import com.ss.android.ugc.live.tools.edit.view.infosticker.edit.SlideView;
import com.ss.android.ugc.live.tools.edit.view.infosticker.edit.InfoStickerGestureListener;
import com.ss.android.ugc.live.tools.edit.view.infosticker.edit.StickerDataChangeListener;
import com.ss.android.ugc.live.tools.edit.view.infosticker.edit.SlideCallback;
import com.ss.android.ugc.live.tools.edit.view.infosticker.gesture.defult.GestureDelegate;
import com.ss.android.ugc.live.tools.edit.view.infosticker.model.InfoStickerListItem;
import com.ss.android.ugc.live.tools.edit.view.infosticker.utils.SafeHandler;
import com.ss.android.ugc.live.tools.edit.view.infosticker.utils.InfoStickerUtils;
import com.ss.android.vesdk.VEEditor;

/**
 * 编辑页的InfoSticker编辑界面
 */
public class InfoStickerEditWidget extends Widget implements Observer<KVData> {
    /**
     * Height in dp of the bottom panel. animateBottomLayout converts it with dip2Px and uses it as
     * the slide distance; at a density of 3 it gives 528 px.
     */
    public static final float BOTTOM_LAYOUT_HEIGHT = 176f;
    public static final float TITLE_BAR_HEIGHT = 48f;

    private WorkModel workModel;
    private InfoStickerEditView infoStickerView;

    private LinearLayout llBottomLayout;

    private TextView tvFinish;
    private TextView tvOperationHint;
    private RelativeLayout titleBar;
    private SlideView slideView;
    private ImageView ivPlay;
    /**
     * Whether the time-edit preview is playing. The play button toggles it, while stopPreview,
     * hideTimeEdit and onPause reset it to false; it picks the play or pause icon and the slide
     * view status (6 playing, 7 stopped).
     */
    private boolean playing = false;
    private ImageView ivBack;
    private RelativeLayout contentLayout;


    private FragmentActivity activity;
    private SafeHandler handler;

    /**
     * Set on the first bindListeners call, so click handlers, slide view settings and callbacks
     * are installed only once, however often time-edit mode is toggled.
     */
    private boolean listenersBound;

    private VEEditor veEditor;

    /**
     * Gesture delegate handed to the edit view in initEdit. Its switchFilter override posts
     * "nextFilter" on the dataCenter after the base handling runs.
     */
    private GestureDelegate filterListener;


    /**
     * Order matters here: views must be found before initEdit uses them, and workModel and
     * veEditor must be read before initEdit passes them to the edit view.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initViews();
        dataCenter.observe("show_content", this, true);
        workModel = (WorkModel) dataCenter.get("work_model");
        veEditor = (VEEditor) dataCenter.get("editor");
        dataCenter.observe("addSticker",this,true);
        dataCenter.observe("op_scale", this, true);
        dataCenter.observe("op_control", this, true);
        // Guarantees a non-null InfoStickerModel, because the sticker change listener and
        // restoreInfoSticker in initEdit dereference it without checking.
        if (workModel.getInfoStickerModel() == null) {
            workModel.setInfoStickerModel(new InfoStickerModel());
        }

        filterListener = new InfoStickerGestureListener() {
            @Override
            public void switchFilter(float velocityX, float velocityY) {
                super.switchFilter(velocityX,velocityY);
                // A negative horizontal velocity posts true for "nextFilter". Zero or positive
                // velocity posts false.
                if(velocityX < 0){
                    dataCenter.put("nextFilter",true);
                }else{
                    dataCenter.put("nextFilter",false);
                }
            }
        };

        initEdit();
    }

    /**
     * Caches the child views of contentView. This must run before any other method here, since
     * none of them null-checks these fields except getInfoStickerEditDurationVisibility.
     */
    private void initViews() {

        llBottomLayout = (LinearLayout) contentView.findViewById(R.id.ll_bottom_layout);
        infoStickerView = (InfoStickerEditView) contentView.findViewById(R.id.infosticker_view);
        contentLayout = (RelativeLayout) contentView.findViewById(R.id.content_layout);
        ivBack = (ImageView) contentView.findViewById(R.id.iv_infosticker_back);
        tvFinish = (TextView) contentView.findViewById(R.id.tv_finish);
        tvOperationHint = (TextView) contentView.findViewById(R.id.tv_operation_hint);
        ivPlay = (ImageView) contentView.findViewById(R.id.iv_play);
        titleBar = (RelativeLayout) contentView.findViewById(R.id.title_bar);
        slideView = (SlideView) contentView.findViewById(R.id.slide_view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_edit_info_sticker_edit;
    }

    /**
     * True only while the time-edit panel is visible. It is false before initViews has run, and
     * also when the panel is INVISIBLE or GONE.
     */
    public boolean getInfoStickerEditDurationVisibility() {
        return contentLayout != null && contentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Requires the widget context to be a FragmentActivity, because of the cast; the activity is
     * kept for drawable lookups in the play button and onPause. The panel starts INVISIBLE until
     * the first animation reveals it. Stickers already in the work model are restored last, after
     * the change listener is installed.
     */
    public void initEdit() {
        activity = (FragmentActivity) context;
        handler = new SafeHandler(activity);
        infoStickerView.setVisibility(View.VISIBLE);
        infoStickerView.init(handler, veEditor, workModel, filterListener);
        infoStickerView.addGestureLayout((ViewGroup) contentView);
        // Keeps the work model's sticker list in step with the edit view, so the model holds what
        // is saved and what restoreInfoSticker rebuilds later.
        infoStickerView.setStickerDataChangeListener(new StickerDataChangeListener() {
            @Override
            public void onStickerAdd(StickerItemModel stickerItemModel) {
                workModel.getInfoStickerModel().addSticker(stickerItemModel);
            }

            @Override
            public void onStickerRemove(StickerItemModel stickerItemModel) {
                workModel.getInfoStickerModel().removeSticker(stickerItemModel);

            }
        });
        contentLayout.setVisibility(View.INVISIBLE);

        // The edit view reports a sticker's start and end times here, which opens time-edit mode
        // with those bounds.
        infoStickerView.setOnInfoStickerTimeEdit(infoStickerModel -> showTimeEdit(infoStickerModel.getStartTime(), infoStickerModel.getEndTime()));
        restoreInfoSticker(workModel.getInfoStickerModel());
    }

    /**
     * Configures the slide view from the work model: minimum cut 1000 ms, maximum cut and length
     * equal to the video length, and a sample time of length / 7.5, so a 15000 ms video samples
     * every 2000 ms. The first entry of getVideoFilePaths is used, so that array must not be
     * empty.
     */
    private void bindListeners() {
        if (!listenersBound) {
            listenersBound = true;
            ivBack.setOnClickListener((v)->{
                infoStickerView.quitTimeEditState();
                hideTimeEdit();
            });
            tvFinish.setOnClickListener((v)->{
                // Saves the chosen range as start to start plus cut duration, together with the
                // scroll offset. For example, a start of 2000 and a cut of 3000 give an end of
                // 5000.
                infoStickerView.saveTimeEditState(slideView.getStartTime(), slideView.getStartTime() + slideView.getCutDuration(), slideView.getOverallXScroll());
                hideTimeEdit();
            });

            // When it pauses, it first posts a skippable seek to the current position and then a
            // stop. When it plays, it only posts play.
            ivPlay.setOnClickListener((v)->{
                Logger.e("InfoStickerWidget", "onPlayBtn");
                playing = !playing;
                infoStickerView.updatePreviewPlayingState(playing);
                if (!playing) {
                    ivPlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_info_sticker_play));
                    dataCenter.put("op_control", ControlOp.skippableSeekTo(veEditor.getCurPosition()));
                    dataCenter.put("op_control", ControlOp.stop());
                    slideView.setCurStatus(7);
                } else {
                    ivPlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_info_sticker_pause));
                    dataCenter.put("op_control", ControlOp.play());
                    slideView.setCurStatus(6);
                }
            });

            slideView.setMinCutTime(1000);
            slideView.setMaxCutTime(workModel.getVideoLength());
            slideView.setVideoLength(workModel.getVideoLength());
            slideView.setVideoPath(workModel.getVideoFilePaths()[0]);
            slideView.setRecyclerScrollEnable(false);
            slideView.setSampleTime((int) (workModel.getVideoLength() * 1.0 / 7.5));
            slideView.setCallBack(new SlideCallback() {
                @Override
                public void onRecyclerScrolling(int scrollTimeMilliseconds) {
                }

                @Override
                public void onRecyclerEnd() {
                }


                @Override
                public void onSelectDuration(int duration) {
                }

                @Override
                public void onControlLeftSlideDown() {
                    slideView.setIndicatorToLeft();
                }


                @Override
                public void onControlRightSlideDown() {
                    slideView.setIndicatorToEnd();
                }

                // While the left handle is dragged, preview stops, the edit view's range is
                // widened to the full editor duration, and an in-progress seek follows the handle.
                @Override
                public void onControlLeftSlideMove(int pos) {
                    stopPreview();
                    updateTimeEdit(0, veEditor.getDuration());
                    slideView.setIndicatorToLeft();
                    dataCenter.put("op_control", ControlOp.skippableSeekTo(pos));
                }

                // On release, a final seek lands on the start time, and the range is set to start
                // minus 30 ms, clamped at 0. A start of 20 gives 0, and a start of 1000 gives 970.
                @Override
                public void onControlLeftSlideUp(int startTime, int endTime) {
                    dataCenter.put("op_control", ControlOp.unskippableSeekTo(startTime));
                    updateTimeEdit(Math.max(startTime - 30,0), endTime);
                }

                @Override
                public void onControlRightSlideMove(int pos) {
                    stopPreview();
                    updateTimeEdit(0, veEditor.getDuration());
                    slideView.setIndicatorToEnd();
                    dataCenter.put("op_control", ControlOp.skippableSeekTo(pos));
                }

                // Mirrors the left handle: the final seek goes to the end, and the range end
                // becomes end plus 30 ms, capped at the duration. An end of 9990 with a duration
                // of 10000 gives 10000.
                @Override
                public void onControlRightSlideUp(int startTime, int endTime) {
                    dataCenter.put("op_control", ControlOp.unskippableSeekTo(endTime));
                    updateTimeEdit(startTime, Math.min(endTime + 30,veEditor.getDuration()));
                }
            });
            // Lets the slide view poll the editor's playback position.
            slideView.setSlideCurPosCallback(new SlideView.CurPositionProvider() {
                @Override
                public int getCurPosition() {
                    return veEditor.getCurPosition();
                }
            });

            // Dragging the indicator stops preview on down, posts in-progress seeks on move, and
            // posts a final seek on up. The float time is truncated to whole milliseconds.
            slideView.setSlideIndicatorCallback(new SlideView.SlideIndicatorCallback() {
                @Override
                public void onDown() {
                    stopPreview();
                }

                @Override
                public void onMove(float currentTime) {
                    Logger.e("InfoStickerWidget","curTime:"+currentTime);
                    InfoStickerEditWidget.this.dataCenter.put("op_control", ControlOp.skippableSeekTo((long) currentTime));
                }

                @Override
                public void onUp(float currentTime) {
                    Logger.e("InfoStickerWidget","curTime:"+currentTime);
                    InfoStickerEditWidget.this.dataCenter.put("op_control", ControlOp.unskippableSeekTo((long) currentTime));
                }
            });

        }
    }

    public void quitTimeEditState() {
        infoStickerView.quitTimeEditState();
    }


    /**
     * Acts only while playing. It posts a stop, resets the status to 7 and shows the play icon.
     */
    private void stopPreview() {
        if (playing) {
            playing = false;
            dataCenter.put("op_control", ControlOp.stop());
            slideView.setCurStatus(7);
            ivPlay.setImageDrawable(ivPlay.getContext().getResources().getDrawable(R.drawable.icon_info_sticker_play));
        }
    }

    /**
     * Forwards the range to the edit view with 0 as the third argument, whereas the finish button
     * passes the slide view's scroll offset.
     */
    private void updateTimeEdit(int st,int ed){
        Logger.e("wht_time", "updateWhenSelectChange " + st + " " + ed);
        infoStickerView.updateTimeEditState(st, ed, 0);
    }

    /**
     * The count is taken from the edit view, so with 9 stickers an add goes through and makes 10,
     * and the next add is refused with a toast. On success the widget's content view is made
     * visible before the sticker is added.
     */
    public void addInfoSticker(String filterEffect, String unzipPath, String temper) {
        //允许最大贴纸数量为10
        if (infoStickerView.getStickNumber() >= 10) {
            UIUtils.displayToast(infoStickerView.getContext(), R.string.infosticker_maxsize_limit_toast);
        } else {
            contentView.setVisibility(View.VISIBLE);
            infoStickerView.addInfoSticker(filterEffect, unzipPath, temper);
        }
    }

    /**
     * Delegates to the edit view, which rebuilds the stickers held in the given model.
     */
    public void restoreInfoSticker(InfoStickerModel infoStickerModel) {
        infoStickerView.restoreInfoSticker(infoStickerModel);
    }


    /**
     * The -1 bounds are not read, because the disable path of setTimeEditMode never calls
     * restoreTimeEditState.
     */
    public void hideTimeEdit() {
        setTimeEditMode(false, -1, -1);
    }

    private void showTimeEdit(int startTime, int endTime) {
        setTimeEditMode(true, startTime, endTime);
    }

    /**
     * Always binds listeners first, so the panel is configured before either branch runs. Entering
     * blocks gestures and scrolling through dataCenter flags, hides the sticker layer, enables the
     * controls and posts a scale-down "op_scale". Leaving restores the flags, posts a seek to 0,
     * then play, then stop in that order, disables the controls and posts a scale-up "op_scale".
     */
    private void setTimeEditMode(boolean enable, int startTime, int endTime) {
        bindListeners();
        if (enable) {
            dataCenter.put("is_can_gesture", false);
            dataCenter.put("is_stop_scroll", true);
            infoStickerView.setVisibility(View.INVISIBLE);
            veEditor.setLoopPlay(true);
            dataCenter.put("op_scale", ScaleOp.setBackgroundColorAndScaleDown(infoStickerView.getResources().getColor(R.color.info_sticker_time_edit_bg)));
            ivPlay.setImageDrawable(ivPlay.getContext().getResources().getDrawable(R.drawable.icon_info_sticker_play));
            ivPlay.setEnabled(true);
            slideView.setEnabled(true);
            restoreTimeEditState(startTime, endTime);
        } else {
            dataCenter.put("is_can_gesture", true);
            dataCenter.put("is_stop_scroll", false);
            slideView.onDismiss();
            infoStickerView.setVisibility(View.VISIBLE);
            dataCenter.put("op_control", ControlOp.unskippableSeekTo(0));
            veEditor.setLoopPlay(true);
            dataCenter.put("op_control", ControlOp.play());
            ivPlay.setEnabled(false);
            slideView.setEnabled(false);
            playing = false;
            infoStickerView.updatePreviewPlayingState(playing);
            slideView.setCurStatus(7);
            dataCenter.put("op_control", ControlOp.stop());
            dataCenter.put("op_scale", ScaleOp.setBackgroundColorAfterScaleUp(infoStickerView.getResources().getColor(R.color.const_bgInverse)));
        }
    }

    /**
     * The slide view is restored only when both bounds are non-negative, so hideTimeEdit's -1
     * values would skip it. A final seek to 0 is posted in every case.
     */
    private void restoreTimeEditState(int startTime, int endTime) {
        if (startTime >= 0 && endTime >= 0) {
            slideView.restoreState(startTime, endTime);
        }
        dataCenter.put("op_control", ControlOp.unskippableSeekTo(0));
    }

    /**
     * Messages are ignored once the view is invalid or when the key is empty. "is_can_gesture" is
     * read once per message and defaults to true when unset.
     */
    @Override
    public void onChanged(KVData o) {
        if (isViewValid() && !TextUtils.isEmpty(o.getKey())) {
            boolean isCanGesture = dataCenter.get("is_can_gesture", true);
            switch (o.getKey()) {
                case "show_content":
                    int mode = (int) o.getData();
                    // Only bit 10 (value 1024) decides visibility. switchStickerMode posts 1024 or
                    // 1349 (1024 + 325), so both values show the content, while 0 hides it with
                    // GONE.
                    if ((mode & (1 << 10)) > 0) {
                        if (infoStickerView != null) {
                            infoStickerView.updateEditState(isCanGesture);
                        }
                        contentView.setVisibility(View.VISIBLE);
                        contentView.requestLayout();
                    } else {
                        if (infoStickerView != null) {
                            infoStickerView.updateEditState(isCanGesture);
                        }
                        contentView.setVisibility(View.GONE);
                    }
                    break;

                case "op_scale":
                    ScaleOp scaleOp = (ScaleOp) o.getData();
                    // An op value of 1 switches to scale-down mode and slides the panel in. Every
                    // other value scales back up and slides it out.
                    if (scaleOp.getOp() == 1) {
                        infoStickerView.updateEditState(isCanGesture);
                        switchStickerMode(true);
                    } else {
                        infoStickerView.updateEditState(isCanGesture);
                        switchStickerMode(false);
                    }
                    break;

                case "op_control":
                    ControlOp controlOp = (ControlOp) o.getData();
                    // The types map as follows: 0 plays, 1 pauses, 2 seeks with the in-progress
                    // flag, and 3 seeks with the last-seek flag. Any other type is ignored, and
                    // the long seek target is cast to int.
                    switch (controlOp.mType) {
                        case 0:
                            veEditor.play();
                            break;

                        case 1:
                            veEditor.pause();
                            break;

                        case 2:
                            veEditor.seek((int) controlOp.mSeekTo, VEEditor.SEEK_MODE.EDITOR_SEEK_FLAG_OnGoing);
                            break;

                        case 3:
                            veEditor.seek((int) controlOp.mSeekTo, VEEditor.SEEK_MODE.EDITOR_SEEK_FLAG_LastSeek);
                            break;

                        default:
                            break;
                    }
                    break;

                case "addSticker":
                    InfoStickerListItem infoSticker = (InfoStickerListItem) o.getData();
                    // The third argument depends on the sticker type: type 2 gets the stored
                    // "temperature" (0 if unset) as a string, types 3 and 4 get the current Unix
                    // time in seconds, and all other types get null.
                    switch (InfoStickerUtils.getStickerType(infoSticker.getEffect())) {
                        case 2:
                            addInfoSticker(infoSticker.getEffect().getEffectId(), infoSticker.getEffect().getUnzipPath(), String.valueOf(dataCenter.get("temperature", 0)));
                            break;
                        case 3:
                        case 4:
                            addInfoSticker(infoSticker.getEffect().getEffectId(), infoSticker.getEffect().getUnzipPath(), String.valueOf(System.currentTimeMillis() / 1000));
                            break;
                        default:
                            addInfoSticker(infoSticker.getEffect().getEffectId(), infoSticker.getEffect().getUnzipPath(), null);
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The "show_content" value posted here comes back through onChanged and sets this widget's own
     * visibility.
     */
    private void switchStickerMode(boolean isScaleDown) {
        if (isScaleDown) {
            dataCenter.put("scaleSurfaceViewSticker", true);
            dataCenter.put("show_content", 1024);
        } else {
            dataCenter.put("scaleSurfaceViewSticker", false);
            dataCenter.put("show_content", 1349);
        }

        animateBottomLayout(isScaleDown);
    }

    /**
     * The content layout is made visible before animating so the slide can be seen. Showing moves
     * the bottom panel from deltaY to 0 and hiding moves it from 0 to deltaY, each over 400 ms.
     * The title bar is shown only when showing.
     */
    private void animateBottomLayout(final boolean show) {
        this.contentLayout.setVisibility(View.VISIBLE);
        if (show) {
            this.titleBar.setVisibility(View.VISIBLE);
        } else {
            this.titleBar.setVisibility(View.INVISIBLE);
        }
        this.llBottomLayout.setVisibility(View.VISIBLE);
        int deltaY = (int) (UIUtils.dip2Px(context, BOTTOM_LAYOUT_HEIGHT));
        ObjectAnimator animator = ObjectAnimator.ofFloat(llBottomLayout, "translationY", show ? deltaY : 0f, !show ? deltaY : 0f);
        animator.setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Visibility is settled only at the end: after showing, the layout is brought to the
            // front, and after hiding, it is set to GONE.
            @Override
            public void onAnimationEnd(Animator animation) {
                llBottomLayout.clearAnimation();
                if (show) {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentLayout.requestLayout();
                    contentLayout.bringToFront();
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * Leaves preview paused on pause, in the same way as the play button's pause path: a skippable
     * seek to the current position, then a stop. This relies on activity having been set in
     * initEdit.
     */
    @Override
    public void onPause() {
        super.onPause();
        playing = false;
        infoStickerView.updatePreviewPlayingState(playing);
        ivPlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_info_sticker_play));
        slideView.setCurStatus(7);
        dataCenter.put("op_control", ControlOp.skippableSeekTo(veEditor.getCurPosition()));
        dataCenter.put("op_control", ControlOp.stop());
    }

    /**
     * Dismisses the slide view and stops observing the dataCenter, so no further KVData reaches
     * this widget.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        slideView.onDismiss();
        dataCenter.removeObserver(this);
    }
}
