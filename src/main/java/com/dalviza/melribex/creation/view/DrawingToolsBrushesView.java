/*
 * Horizontal container of three brush buttons that turns their clicks into a single brush choice
 * for a DrawingController. It merges the buttons' selection relays and starts with the circle
 * brush. On each id it updates the selected state of every button, schedules the hide animation
 * after the platform short-animation delay, and writes the matching brush index and type into the
 * controller. The stream is bound to the hosting activity and ends when that activity is
 * destroyed. animationOffset, which the two offset listeners set, gates whether hiding may start.
 */
package com.dalviza.melribex.creation.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.AbstractCreationActivity;
import com.dalviza.melribex.creation.beatbrushes.DrawingController;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class DrawingToolsBrushesView extends LinearLayout {

    /**
     * Source of the lifecycle binding used in setDrawingController. The constructor guarantees it
     * is set.
     */
    private AbstractCreationActivity creationActivity;

    @Bind(R.id.brush_circle)
    DrawingToolsBrushView brushCircle;
    @Bind(R.id.brush_angled)
    DrawingToolsBrushView brushAngled;
    @Bind(R.id.brush_ninja)
    DrawingToolsBrushView brushNinja;

    AnimatorSet showAnimator;
    /**
     * The brushes' state as the show and hide animations last set it: VISIBLE once shown, GONE
     * while hidden.
     */
    int brushesVisibility = GONE;
    AnimatorSet hideAnimator;
    /**
     * playHideAnimation only proceeds when this is 0. ClearOffsetAnimatorListener sets it to 0 and
     * RestoreOffsetAnimatorListener sets it back to 8.
     */
    int animationOffset = 8;

    public DrawingToolsBrushesView(Context context) {
        this(context, null);
    }

    public DrawingToolsBrushesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawingToolsBrushesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Any other Context type fails fast, because the subscription needs the activity's
        // lifecycle events.
        if (context instanceof AbstractCreationActivity) {
            this.creationActivity = (AbstractCreationActivity) context;
        } else {
            throw new IllegalStateException("This class requires an AbstractCreationActivity as Context");
        }
    }

    /**
     * Must be called after onFinishInflate, because it reads the three button fields that
     * ButterKnife.bind fills in.
     */
    public void setDrawingController(final DrawingController controller) {
        // startWith makes the first emission the circle's id, so subscribing at once selects the
        // circle, sets the controller and also schedules a hide.
        Observable
                // Combine all the relays
                .merge(brushCircle.selectionRelay,
                        brushAngled.selectionRelay,
                        brushNinja.selectionRelay)

                .startWith(brushCircle.getId())

                // Make sure the background listener dies with the activity.
                .compose(creationActivity.bindUntilEvent(ActivityEvent.DESTROY))

                // Actually set up the listener
                .subscribe(OnlyNextObserver.create(id -> {
                            // Update selection state to match the selected view.
                            brushCircle.setSelected((brushCircle.getId() == id));
                            // Each button compares its own id with the emitted one, so exactly the
                            // clicked button is selected and the others are cleared.
                            brushAngled.setSelected((brushAngled.getId() == id));
                            brushNinja.setSelected((brushNinja.getId() == id));

                            // Play the hide animation after a short delay.
                            Observable.timer(
                                            getResources().getInteger(android.R.integer.config_shortAnimTime),
                                            TimeUnit.MILLISECONDS,
                                            AndroidSchedulers.mainThread())
                                    .subscribe(OnlyNextObserver.create(
                                            t -> {
                                                // Runs on the main thread after the delay. It still
                                                // does nothing unless playHideAnimation's conditions
                                                // hold at that moment.
                                                playHideAnimation();
                                            }));

                            // Update the controller with the selected brush.
                            DrawingController.BrushType brushType = DrawingController.BrushType.fromViewId(id);
                            // Maps the brush type to a controller index. For example, ANGLED
                            // becomes 1 and NINJA becomes 3, while SPARKLER and any unlisted type
                            // fall back to 0, the same as CIRCLE.
                            switch (brushType) {
                                case CIRCLE:
                                    controller.selectedBrushIndex = 0;
                                    break;
                                case ANGLED:
                                    controller.selectedBrushIndex = 1;
                                    break;
                                case GLITTER:
                                    controller.selectedBrushIndex = 2;
                                    break;
                                case NINJA:
                                    controller.selectedBrushIndex = 3;
                                    break;
                                case EMOJI:
                                    controller.selectedBrushIndex = 4;
                                    break;
                                case SPARKLER:
                                    controller.selectedBrushIndex = 0;
                                    break;
                                default:
                                    controller.selectedBrushIndex = 0;
                                    break;
                            }
                            // Published after the index is written, so subscribers of
                            // brushTypeRelay already see the updated selectedBrushIndex.
                            controller.brushTypeRelay.call(brushType);
                        }
                ));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the @Bind fields once the children exist. Before this, setDrawingController would
        // find them null.
        ButterKnife.bind(this);
    }

    public final void playHideAnimation() {
        // Skips when no hide animator is set or the offset is anything but 0, so repeated requests
        // do not restart the animation.
        if (hideAnimator == null || animationOffset != 0) {
            return;
        }
        hideAnimator.start();
    }

}
