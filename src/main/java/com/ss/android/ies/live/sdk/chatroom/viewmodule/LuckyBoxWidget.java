/*
 * Shows a floating banner for the room's red envelopes, fed by a RedEnvelopePresenter: on every
 * data change it reads the next envelope, updates the count badge, runs a per-second countdown and
 * spins a highlight once a large envelope is available. Tapping the banner opens a
 * RedEnvelopeDialog, which receives countdown updates through RedEnvelopeCallback until dismissed.
 * The toolbar button opens a GiftSendDialog, logging in first if needed. Data-center keys and
 * EventBus events move the banner's parent view, saving its original layout params so they can be
 * restored. onLoad must run first, since it builds the presenter the other callbacks use.
 */
package com.ss.android.ies.live.sdk.chatroom.viewmodule;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.ies.api.exceptions.server.ApiServerException;
import com.bytedance.ies.sdk.widgets.DataCenter;
import com.bytedance.ies.sdk.widgets.KVData;
import com.bytedance.ies.sdk.widgets.LiveRecyclableWidget;
import com.bytedance.ies.uikit.rtl.RtlUtils;
import com.bytedance.router.RouteBuilder;
import com.bytedance.router.Router;
import com.ss.android.ies.live.sdk.R;
import com.ss.android.ies.live.sdk.api.depend.model.live.Room;
import com.ss.android.ies.live.sdk.chatroom.event.InteractStateEvent;
import com.ss.android.ies.live.sdk.chatroom.event.PkStateEvent;
import com.ss.android.ies.live.sdk.chatroom.event.VideoOrientationEvent;
import com.ss.android.ies.live.sdk.chatroom.presenter.RedEnvelopePresenter;
import com.ss.android.ies.live.sdk.chatroom.ui.GiftSendDialog;
import com.ss.android.ies.live.sdk.chatroom.ui.RedEnvelopeDialog;
import com.ss.android.ies.live.sdk.chatroom.viewmodule.toolbar.ToolbarButton;
import com.ss.android.ies.live.sdk.chatroom.viewmodule.toolbar.ToolbarButtonHandler;
import com.ss.android.ies.live.sdk.chatroom.viewmodule.toolbar.ToolbarCommand;
import com.ss.android.ies.live.sdk.chatroom.viewmodule.toolbar.ToolbarHelper;
import com.ss.android.ies.live.sdk.chatroom.viewmodule.toolbar.ToolbarManager;
import com.ss.android.ies.live.sdk.config.LiveSettingKeys;
import com.ss.android.ies.live.sdk.di.LiveSDKContext;
import com.ss.android.ies.live.sdk.gift.GiftManager;
import com.ss.android.ies.live.sdk.gift.model.Gift;
import com.ss.android.ies.live.sdk.login.LoginCallback;
import com.ss.android.ies.live.sdk.message.model.RedEnvelopeMessage;
import com.ss.android.ies.live.sdk.recharge.RechargeDialog;
import com.ss.android.ies.live.sdk.utils.DisplayUtils;
import com.ss.android.ies.live.sdk.utils.TimeUtils;
import com.ss.android.ies.live.sdk.utils.ToastUtils;
import com.ss.android.ies.live.sdk.widget.LiveDialog;
import com.ss.android.ugc.core.log.Logger;
import com.ss.android.ugc.core.model.user.api.IUser;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 惊喜红包 banner
 */

public class LuckyBoxWidget extends LiveRecyclableWidget implements Observer<KVData>,
        DialogInterface.OnDismissListener, View.OnClickListener, RedEnvelopePresenter.RedEnvelopeView {

    private static final String TAG = LuckyBoxWidget.class.getSimpleName();
    private TextView redPointView;
    private TextView countDownView;
    private View largeAnimView;

    private boolean isAnchor;
    private Room room;
    private String enterSource;

    private RedEnvelopePresenter presenter;
    private GiftSendDialog giftDialog;
    private RedEnvelopeDialog redEnvelopeDialog;

    /**
     * Emits once per second while an envelope is waiting; it is replaced each time a new envelope
     * id reaches the banner, and disposed when the wait ends or no envelope remains.
     */
    private Disposable countDownSubscription;
    /**
     * True while the shown envelope meets the presenter's large-envelope diamond threshold;
     * hideCountDown starts the rotation only when this is set.
     */
    private boolean largeEnvelopeReady;
    /**
     * Points at the open RedEnvelopeDialog (set in wannaTake, cleared in onDismiss), so countdown
     * ticks reach the dialog only while it exists.
     */
    private RedEnvelopeCallback bannerListener;
    private ObjectAnimator rotateAnimator;
    /**
     * Parent layout params saved before a PK or margin move. Non-null means a move is in effect:
     * further moves are ignored until the saved params are restored.
     */
    private RelativeLayout.LayoutParams originalLayoutParams;
    private boolean isPortrait;

    @Override protected int getLayoutId() {
        return R.layout.view_lucky_box_banner;
    }

    @Override public void onInit(Object... objects) {
        redPointView = (TextView)contentView.findViewById(R.id.tv_red_point);
        countDownView = (TextView)contentView.findViewById(R.id.tv_count_down);
        largeAnimView = contentView.findViewById(R.id.bg_large_anim);
        contentView.setOnClickListener(this);
    }

    /**
     * Requires data_is_anchor and data_is_portrait to be present in the data center, since casting
     * to Boolean and unboxing a missing value throws.
     */
    @Override public void onLoad(final Object... objects) {
        this.isAnchor = (Boolean)this.dataCenter.get("data_is_anchor");
        this.room = (Room)this.dataCenter.get("data_room");
        this.enterSource = (String)this.dataCenter.get("data_enter_source");
        this.isPortrait = (Boolean)this.dataCenter.get("data_is_portrait");
        presenter = new RedEnvelopePresenter(room, isAnchor, enterSource);
        presenter.attachView(this);

        // Audio rooms pin the banner's parent to the bottom-right corner, 140dp up and 8dp in,
        // keeping only the old width and height. This becomes the base layout that later moves
        // save and restore.
        if (room.isLiveTypeAudio()) {
            final RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) ((View) this.contentView.getParent()).getLayoutParams();
            final RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.bottomMargin = DisplayUtils.dp2Px(140);
            params.rightMargin = DisplayUtils.dp2Px(8);
            ((View) this.contentView.getParent()).setLayoutParams(params);
        }

        EventBus.getDefault().register(this);
        // All three keys are dropped together by removeObserver(this) in onUnload.
        this.dataCenter
                .observe("cmd_video_orientation_changed", this, true)
                .observe("cmd_interact_audio", this)
                .observeForever("cmd_pk_state_change", this);

        // Registers the toolbar's red envelope button; its clicks reach wannaSend through
        // ToolbarCallback.
        ToolbarManager.unfolded().load(ToolbarButton.RED_ENVELOPE, new ToolbarCallback());
    }

    /**
     * Closes any open dialog, unregisters from EventBus and the data center, stops the rotation
     * and detaches the presenter. largeEnvelopeReady and originalLayoutParams are reset so a later
     * onLoad starts from default state.
     */
    @Override public void onUnload() {
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
        if (redEnvelopeDialog != null && redEnvelopeDialog.isShowing()) {
            redEnvelopeDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        dataCenter.removeObserver(this);
        stopRotation();
        presenter.detachView();
        contentView.setVisibility(View.GONE);
        largeEnvelopeReady = false;
        originalLayoutParams = null;
    }

    /**
     * Asks the presenter to fetch the envelope list again on every resume.
     */
    @Override public void onResume() {
        super.onResume();
        presenter.fetchList();
    }

    /**
     * Rebuilds the banner from presenter.next(). The badge and the large-envelope flag refresh on
     * every call, but the countdown restarts only when the envelope id differs from the stored
     * showing id. Repeated updates for the same envelope therefore do not reset its timer.
     */
    @Override public void onDataSetChanged() {
        RedEnvelopeMessage nextRedEnvelope = presenter.next();
        // With no envelope the banner is hidden but keeps its space. The showing id is reset to 0,
        // so a later envelope with a nonzero id counts as new.
        if (nextRedEnvelope == null) {
            contentView.setVisibility(View.INVISIBLE);
            presenter.setBannerShowingId(0);
            stopRotation();
            disposeSubscription(countDownSubscription);
            return;
        }

        contentView.setVisibility(View.VISIBLE);

        int leftOverCount = presenter.getLeftOverCount();
        // The badge appears only for two or more envelopes; a count of 1 or 0 hides it.
        if (leftOverCount > 1) {
            redPointView.setText(String.valueOf(leftOverCount));
            redPointView.setVisibility(View.VISIBLE);
        } else {
            redPointView.setVisibility(View.GONE);
        }

        // A threshold of -1 turns the large-envelope state off. Otherwise, with a threshold of
        // 500, an envelope of 500 diamonds is large and one of 499 is not.
        int largeEnvelopeCount = presenter.getLargeEnvelopeCount();
        if (nextRedEnvelope.diamondCount >= largeEnvelopeCount && largeEnvelopeCount != -1) {
            largeEnvelopeReady = true;
            // A large envelope that is still waiting must not spin yet; its rotation starts from
            // hideCountDown once the wait reaches zero.
            if (nextRedEnvelope.needWait()) {
                stopRotation();
            }
        } else {
            largeEnvelopeReady = false;
            stopRotation();
        }

        // Same envelope as already shown: its countdown or available state was set up on an
        // earlier call, so nothing more is done.
        if (nextRedEnvelope.redEnvelopeId == presenter.getBannerShowingId()) {
            return;
        }

        presenter.setBannerShowingId(nextRedEnvelope.redEnvelopeId);

        // A wait of zero or less means the envelope can be taken now, so the countdown is hidden
        // and the open dialog is told at once.
        int waitTime = nextRedEnvelope.getWaitTime();
        if (waitTime <= 0) {
            hideCountDown();
            if (bannerListener != null) {
                bannerListener.onAvailable(nextRedEnvelope.redEnvelopeId);
            }
        } else {
            countDownView.setVisibility(View.VISIBLE);
            countDownView.setText(TimeUtils.second2SimpleString(waitTime));
            if (bannerListener != null) {
                bannerListener.update(nextRedEnvelope.redEnvelopeId, waitTime);
            }
            // Drops any countdown left from a previous envelope so two timers never write to
            // countDownView.
            disposeSubscription(countDownSubscription);
            // take(waitTime + 1) gives ticks at 1 through waitTime + 1 seconds; for a wait of 3
            // there are four ticks. The extra tick lands after the wait has passed, so the zero
            // branch below can run.
            countDownSubscription = Observable.interval(1, TimeUnit.SECONDS).take(waitTime + 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(getAutoUnbindTransformer())
                    .subscribe(aLong -> {
                        // Each tick re-reads presenter.next() instead of the captured envelope. If
                        // the head of the queue changes, the countdown follows the new envelope
                        // without updating the showing id.
                        RedEnvelopeMessage redEnvelope = presenter.next();
                        if (redEnvelope == null) {
                            countDownView.setVisibility(View.GONE);
                            disposeSubscription(countDownSubscription);
                            return;
                        }

                        int time = redEnvelope.getWaitTime();
                        if (time <= 0) {
                            hideCountDown();
                            if (bannerListener != null) {
                                bannerListener.onAvailable(redEnvelope.redEnvelopeId);
                            }
                        } else {
                            if (bannerListener != null) {
                                bannerListener.update(redEnvelope.redEnvelopeId, time);
                            }
                            countDownView.setText(TimeUtils.second2SimpleString(time));
                        }
                    }, throwable -> Logger.stacktrace(6, TAG, throwable.getStackTrace()));
        }
    }

    /**
     * Ends the countdown display and starts the rotation only for a large envelope. That is why
     * onDataSetChanged sets largeEnvelopeReady before calling this.
     */
    private void hideCountDown() {
        countDownView.setVisibility(View.GONE);
        disposeSubscription(countDownSubscription);
        if (largeEnvelopeReady) {
            startRotation();
        }
    }

    @Override
    public void onClick(View view) {
        // Ignored while an envelope dialog is already open, so quick double taps do not stack
        // dialogs; wannaTake also ignores a null next envelope.
        if (view.getId() == R.id.luckybox_content && (redEnvelopeDialog == null || !redEnvelopeDialog.isShowing())) {
            wannaTake(presenter.next());
        }
    }

    /**
     * Reports a failed send. For error code 40001, a LIVE_ROOM_CHARGE_TYPE of 1 shows a toast plus
     * a RechargeDialog, and any other value shows a dialog whose OK button routes to chargeDeal.
     * Other server errors show their own prompt, and any other throwable shows a generic message.
     */
    @Override public void onSendFailed(Throwable e) {
        if (e == null || context == null) {
            return;
        } else if (e instanceof ApiServerException) {
            if (40001 == ((ApiServerException) e).getErrorCode()) {
                if (LiveSettingKeys.LIVE_ROOM_CHARGE_TYPE.getValue() == 1) {
                    ToastUtils.centerToast(R.string.send_failed_insufficient_balance);
                    // RechargeDialog needs a FragmentManager, so it is skipped when the context is
                    // not a FragmentActivity; the toast above still shows.
                    if (context instanceof FragmentActivity) {
                        RechargeDialog.newInstance((Activity)context, room, isPortrait, isAnchor).show(((FragmentActivity) context).getSupportFragmentManager(), "RechargeDialog");
                    }

                } else {
                    new LiveDialog.Builder(context, 0)
                            .setTitle(context.getString(R.string.not_enough_diamond))
                            .setButton(0, R.string.ok, (dialog, which) -> {
                                RouteBuilder route = Router.buildRoute(context, "chargeDeal");
                                route.withParam("com.ss.android.ugc.live.intent.extra.DIAMOND_ENTER_FROM", "live_detail");
                                // Room details are added only when a room is set; otherwise the
                                // route opens with just the enter-from value.
                                if (room != null) {
                                    route.withParam("com.ss.android.ugc.live.intent.extra.ROOM_ID",
                                            String.valueOf(room.getId()))
                                            .withParam("com.ss.android.ugc.live.intent.extra.REQUEST_ID", room.getRequestId())
                                            .withParam("com.ss.android.ugc.live.intent.extra.LOG_PB", room.getLog_pb());
                                }
                                route.open();
                                dialog.dismiss();
                            })
                            .setButton(1, R.string.cancel, (dialog, which) -> dialog.dismiss())
                            .show();
                }
            } else {
                ToastUtils.centerToast(((ApiServerException) e).getPrompt());
            }
        } else {
            ToastUtils.centerToast(R.string.luckybox_send_failed);
        }
    }

    /**
     * Requires login first, and a successful login calls this method again, which then takes the
     * logged-in branch. If the red envelope gift is not cached, the gift list is synced first; if
     * the gift is still missing after that, nothing is shown.
     */
    @Override public void wannaSend() {
        if (!LiveSDKContext.liveGraph().login().isLogin()) {
            LiveSDKContext.liveGraph().login().openLogin(context, R.string.login_dialog_message,
                    "red_envelope", -1, new LoginCallback() {
                        @Override public void onSuccess(IUser user) {
                            super.onSuccess(user);
                            wannaSend();
                        }

                        @Override public void onCancel() {
                            super.onCancel();
                        }
                    });
        } else {
            Gift gift = GiftManager.inst().getRedEnvelopeGift();
            if (gift != null) {
                showGiftDialog(gift);
            } else {
                GiftManager.inst().syncGiftList(new GiftManager.SyncGiftListCallback() {
                    @Override
                    public void onSyncGiftListFinish(List<Gift> gifts) {
                        Gift gift = GiftManager.inst().getRedEnvelopeGift();
                        if (gift != null) {
                            showGiftDialog(gift);
                        }
                    }
                }, "", room.getId());
            }
        }
    }

    private void showGiftDialog(Gift gift) {
        // Does nothing once the view is no longer valid, and keeps an already-showing dialog
        // rather than opening a second one.
        if (isViewValid() && (giftDialog == null || !giftDialog.isShowing())) {
            giftDialog = new GiftSendDialog(context, gift, presenter, isPortrait);
            giftDialog.setOnDismissListener(this);
            giftDialog.show();
        }
    }

    @Override
    public void wannaTake(RedEnvelopeMessage message) {
        // The same open-dialog check as onClick, repeated here because wannaTake can be called
        // directly through RedEnvelopeView.
        if (isViewValid() && message != null && (redEnvelopeDialog == null || !redEnvelopeDialog.isShowing())) {
            redEnvelopeDialog = new RedEnvelopeDialog(context, message, presenter, room, isAnchor, isPortrait, enterSource);
            redEnvelopeDialog.setOnDismissListener(this);
            // The dialog doubles as the countdown listener, so ticks from onDataSetChanged update
            // its timer until onDismiss clears it.
            bannerListener = redEnvelopeDialog;
            redEnvelopeDialog.show();
        }
    }

    /**
     * Clearing the fields lets onClick, wannaTake and showGiftDialog open a fresh dialog next
     * time; bannerListener is cleared so ticks stop reaching the closed dialog.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        if (dialog instanceof RedEnvelopeDialog) {
            redEnvelopeDialog = null;
            bannerListener = null;
        } else if (dialog instanceof GiftSendDialog) {
            giftDialog = null;
        }
    }

    @Override public void onChanged(KVData data) {
        if (isViewValid() && data != null && !TextUtils.isEmpty(data.getKey())) {
            switch (data.getKey()) {
                case "cmd_pk_state_change" :
                    handlePkState(data.<PkStateEvent>getData());
                    break;
                case "cmd_video_orientation_changed" :
                    // Moves the banner only when the video is horizontal and the room is portrait;
                    // other orientation events leave the layout unchanged.
                    if (data.<VideoOrientationEvent>getData().isVideoHorizontal() && isPortrait) {
                        setBannerMargin(true, DisplayUtils.dp2Px(8), DisplayUtils.dp2Px(150));
                    }
                    break;
                case "cmd_interact_audio": {
                    InteractStateEvent event = data.getData();
                    // Interaction on applies the dimension-based margins, and off restores the
                    // saved layout. The move is skipped if another move is already in effect.
                    if (event.mInteractState) {
                        setBannerMargin(true, DisplayUtils.getDimension(R.dimen.redenvelop_margin_right_for_radio_interact), DisplayUtils.getDimension(R.dimen.redenvelop_margin_bottom_for_radio_interact));
                    } else {
                        setBannerMargin(false, 0, 0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same handling as the cmd_interact_audio key, for events posted on EventBus instead of
     * through the data center.
     */
    public void onEvent(InteractStateEvent event) {
        if (isViewValid()) {
            if (event.mInteractState) {
                setBannerMargin(true, DisplayUtils.getDimension(R.dimen.redenvelop_margin_right_for_radio_interact), DisplayUtils.getDimension(R.dimen.redenvelop_margin_bottom_for_radio_interact));
            } else {
                setBannerMargin(false, 0, 0);
            }
        }
    }

    /**
     * During PK, what 0 pins the banner to the top: top-left in RTL layouts on API 17 and later
     * (40dp down for viewers, 80dp for the anchor), otherwise top-right at 80dp. In that case what
     * 1 restores the saved layout. Outside PK, what 0 moves it bottom-right with 8dp and 150dp
     * margins, and what 1 restores it.
     */
    private void handlePkState(PkStateEvent pkEvent) {
        if (isViewValid()) {
            if (pkEvent.isPk) {
                if (pkEvent.what == 0) {
                    // Only the first move saves the original params, so a later restore always
                    // returns to the layout that existed before any move.
                    if (originalLayoutParams == null) {
                        originalLayoutParams = (RelativeLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
                        RelativeLayout.LayoutParams pkLp = new RelativeLayout.LayoutParams(originalLayoutParams.width, originalLayoutParams.height);
                        // setMarginEnd and the RTL check need API 17, so older devices always take
                        // the right-aligned branch.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && RtlUtils.isAppRTL(context)) {
                            pkLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            pkLp.addRule(RelativeLayout.ALIGN_TOP);
                            if (isAnchor) {
                                pkLp.topMargin = DisplayUtils.dp2Px(80);
                            } else {
                                pkLp.topMargin = DisplayUtils.dp2Px(40);
                            }
                            pkLp.setMarginEnd(DisplayUtils.dp2Px(8));
                        } else {
                            pkLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            pkLp.addRule(RelativeLayout.ALIGN_TOP);
                            pkLp.topMargin = DisplayUtils.dp2Px(80);
                            pkLp.rightMargin = DisplayUtils.dp2Px(8);
                        }
                        ((View) contentView.getParent()).setLayoutParams(pkLp);
                    }
                } else if (pkEvent.what == 1) {
                    setBannerMargin(false, 0, 0);
                }
            } else {
                if (pkEvent.what == 0) {
                    setBannerMargin(true, DisplayUtils.dp2Px(8), DisplayUtils.dp2Px(150));
                } else if (pkEvent.what == 1) {
                    setBannerMargin(false, 0, 0);
                }
            }
        }
    }

    /**
     * With add true, the parent is anchored bottom-right with the given pixel margins and its
     * original width and height, but only when no move is active. With add false, the saved params
     * are put back and cleared; nothing happens if none were saved.
     */
    private void setBannerMargin(boolean add, int rightMargin, int bottomMargin) {
        if (add) {
            if (originalLayoutParams == null) {
                originalLayoutParams = (RelativeLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(originalLayoutParams.width, originalLayoutParams.height);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.bottomMargin = bottomMargin;
                params.rightMargin = rightMargin;
                ((View) contentView.getParent()).setLayoutParams(params);
            }
        } else {
            if (originalLayoutParams != null) {
                ((View) contentView.getParent()).setLayoutParams(originalLayoutParams);
                originalLayoutParams = null;
            }
        }
    }

    /**
     * Only marks the message as having shown its large animation; no animation runs here.
     */
    @Override public void animateLargeEnvelopeEnter(RedEnvelopeMessage message) {
        message.setHasShownLargeAnimation(true);
    }

    /**
     * Spins largeAnimView one full turn at a constant rate, since a null interpolator means linear
     * timing. The turn lasts RED_PACKET_DISPLAY_DURATION seconds, so a value of 5 gives 5000 ms,
     * and the view is visible only while it runs.
     */
    private void startRotation() {
        // Cancels any running rotation first so that only one animator drives the view.
        stopRotation();
        rotateAnimator = ObjectAnimator.ofFloat(largeAnimView, "rotation", 0, 360);
        rotateAnimator.setInterpolator(null);
        rotateAnimator.setDuration(LiveSettingKeys.RED_PACKET_DISPLAY_DURATION.getValue() * 1000);
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animator) {
                largeAnimView.setVisibility(View.VISIBLE);
            }

            // Android animators also call onAnimationEnd after a cancel, so the view hides on
            // either path.
            @Override public void onAnimationEnd(Animator animator) {
                largeAnimView.setVisibility(View.GONE);
            }

            @Override public void onAnimationCancel(Animator animator) {

            }

            @Override public void onAnimationRepeat(Animator animator) {

            }
        });
        rotateAnimator.start();
    }

    private void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // Hides the view even when no animator was ever created.
        largeAnimView.setVisibility(View.GONE);
    }

    private void disposeSubscription(Disposable subscription) {
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Receives a waiting envelope's state: update gets the seconds left while waiting, and
     * onAvailable fires once the wait reaches zero.
     */
    public interface RedEnvelopeCallback {

        void update(long id, int seconds);

        void onAvailable(long id);
    }

    /**
     * Only clicks are handled here, opening the send flow; toolbar commands and lifecycle calls go
     * straight to ToolbarHelper.
     */
    private class ToolbarCallback implements ToolbarButtonHandler.ToolbarListener {

        @Override public void onClick(View view) {
            wannaSend();
        }

        @Override public void onCommand(ToolbarCommand command) {
            ToolbarHelper.onCommand(this, command);
        }

        @Override public void onLoad(View view, DataCenter dataCenter) {
            ToolbarHelper.onLoad(this, view, dataCenter);
        }

        @Override public void onUnload(View view, DataCenter dataCenter) {
            ToolbarHelper.onUnload(this, view, dataCenter);
        }
    }

    @Override public String getLogTag() {
        return WidgetLogHelper.getLogTag(this);
    }

    @Override public void logThrowable(Throwable throwable) {
        WidgetLogHelper.logThrowable(this, throwable);
    }
}
