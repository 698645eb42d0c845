/*
 * Drives the effects bottom sheet: a horizontal strip of vibes or filters drawn on a SurfaceView,
 * a strength slider and an optional speed panel. Every mode change goes through modeRelay, and its
 * single subscriber in onFinishInflate changes visibility, switches the RenderManager's list,
 * recolours the titles and slides the underline. Scrolls on the strip go out on static relays, and
 * FilterGLRenderer's offset relay scrolls the strip back. Call setRenderManager before strength
 * mode or the slider is used, because those paths read renderManager directly.
 */
package com.dalviza.melribex.creation.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.CreationSpeedController;
import com.dalviza.melribex.creation.renderer.FilterGLRenderer;
import com.dalviza.melribex.creation.renderer.RenderManager;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.LayoutParamsBuilder;
import com.dalviza.melribex.util.Styles;
import com.dalviza.melribex.view.UsefulHorizontalScrollView;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxSeekBar;
import com.jakewharton.rxbinding.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding.widget.SeekBarStopChangeEvent;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;
import com.trello.rxlifecycle.ActivityEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorPublish;

public class EffectsControlsView extends BasePreviewControlsView
{
    /**
     * Static, so one relay is shared by every instance; each scroll change of the strip pushes its
     * x position here.
     */
    static final PublishRelay<Integer> vibeRelay = PublishRelay.create();
    static final PublishRelay<Void> scrollStoppedRelay = PublishRelay.create();
    /**
     * Carries true when the strip and surface are shown again, and false when strength mode, speed
     * mode or hideFilterStrength covers them.
     */
    public static final PublishRelay<Boolean> visibilityRelay = PublishRelay.create();

    public enum Mode
    {
        VIBES, FILTERS, FILTER_STRENGTH, SPEED
    }

    /**
     * Stays null until setRenderManager; until then the list branches skip the renderer and
     * updateEmptyViewWidth does nothing.
     */
    RenderManager renderManager;

    @Bind(R.id.effects_vibes_title) TextView vibesTitle;
    @Bind(R.id.effects_filters_title) TextView filtersTitle;
    @Bind(R.id.effects_strength_title) TextView strengthTitle;
    /**
     * May be null when the layout has no speed title, so each use is guarded.
     */
    @Bind(R.id.effects_filters_speed) @Nullable TextView speedTitle;
    @Bind(R.id.effects_filters_filter_name) TextView filterName;
    @Bind(R.id.effects_filters_container) public View filtersContainer;
    @Bind(R.id.effects_filters_selection) View selection;
    @Bind(R.id.effects_filters_empty_view) View emptyView;
    @Bind(R.id.effects_filters_surface_view) public SurfaceView filtersSurfaceView;
    @Bind(R.id.effects_filters_slider) SeekBar filterStrengthSlider;
    @Bind(R.id.effects_scroll_monitor) UsefulHorizontalScrollView scrollMonitor;
    @Nullable @Bind(R.id.effects_speed) public SpeedControlsViewV2 speedControls;
    @Bind(R.id.effects_sliding_underline) View slidingUnderline;

    public BottomSheetBehavior bottomSheet;

    /**
     * Keeps only the last list mode (VIBES or FILTERS); FILTER_STRENGTH and SPEED are published
     * but never stored here, so leaving strength mode republishes this value to go back.
     */
    public Mode mode = Mode.VIBES;
    /**
     * Set on ACTION_DOWN and cleared once the strip scrolls more than 5 px, so only a lift with no
     * real scroll counts as a tap.
     */
    boolean dragging = false;
    public boolean active = false;
    int scrollStartX = 0;
    /**
     * Strength read when strength mode opens; cancel puts it back on the renderer.
     */
    float strengthValue = 1.0f;

    /**
     * Filled with the selection's bounds on ACTION_DOWN and tested on ACTION_UP, so the same Rect
     * is reused.
     */
    Rect selectionHitRect = new Rect();

    public PublishRelay<Void> cancelRelay = PublishRelay.create();
    public PublishRelay<Void> doneRelay = PublishRelay.create();

    /**
     * A BehaviorRelay, so withLatestFrom on the buttons always sees the current mode once
     * setEffectsMode seeds it during inflation.
     */
    public BehaviorRelay<Mode> modeRelay = BehaviorRelay.create();

    boolean speedTitleEnabled = true;

    public EffectsControlsView(final Context context)
    {
        this(context, null);
    }

    public EffectsControlsView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EffectsControlsView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public EffectsControlsView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * All subscriptions here end on the activity's DESTROY event, so they live as long as the
     * activity, not the view.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        ButterKnife.bind(this);

        bottomSheet = BottomSheetBehavior.from(this);
        // A peek height of 0 leaves no partly shown strip when the sheet is collapsed.
        bottomSheet.setPeekHeight(0);
        setEffectsMode(mode);

        // Cancel and done act on the current mode; in filter strength mode they return to the previous mode
        RxView.clicks(findViewById(R.id.effects_cancel)).withLatestFrom(modeRelay, (aVoid, mode) -> mode)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mode -> {
                    // Cancel in strength mode restores the strength saved on entry before going
                    // back to the last list mode.
                    if (mode == Mode.FILTER_STRENGTH) {
                        renderManager.setStrength(strengthValue);
                        modeRelay.call(this.mode);
                    } else {
                        doneRelay.call(null);
                        hideFilterStrength();
                    }
                });

        RxView.clicks(findViewById(R.id.effects_done)).withLatestFrom(modeRelay, (aVoid, mode) -> mode)
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mode -> {
                    // Done in strength mode keeps whatever strength the slider set and only goes
                    // back to the list mode.
                    if (mode == Mode.FILTER_STRENGTH) {
                        modeRelay.call(this.mode);
                    } else {
                        cancelRelay.call(null);
                        hideFilterStrength();
                    }
                });


        RxView.clicks(filtersTitle).compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(OnlyNextObserver.create(__ -> {
                    setEffectsMode(Mode.FILTERS);
                }));

        RxView.clicks(vibesTitle).compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(OnlyNextObserver.create(__ -> {
                    setEffectsMode(Mode.VIBES);
                }));

        // The speed tab is wired up only when the layout includes it.
        Optional.ofNullable(speedTitle).ifPresent(title -> {
            RxView.clicks(title).compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(OnlyNextObserver.create(event -> {
                        setEffectsMode(Mode.SPEED);
                    }));
        });

        // Runs again for repeated values too, for example from setSpeedTitleEnabled, so each
        // branch must be safe to reapply.
        modeRelay.compose(activity.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(OnlyNextObserver.create(newMode -> {
            ViewUtil.setVisible(filtersTitle, newMode != Mode.FILTER_STRENGTH);
            ViewUtil.setVisible(vibesTitle, newMode != Mode.FILTER_STRENGTH);
            setSpeedTitleVisibility(newMode != Mode.FILTER_STRENGTH ? View.VISIBLE : View.GONE);

            // Uses integer halving of the width: a title at x 100 that is 81 px wide gives a
            // centre of 140.
            float underlineCenter = 0.0f;
            switch (newMode) {
                case FILTERS:
                    underlineCenter = filtersTitle.getX() + filtersTitle.getWidth() / 2;
                    // The strip is only reshown while the sheet is active; if a speed panel
                    // exists, showFilterPreview also hides it.
                    if (active) {
                        showFilterStrengthUi();
                        Optional.ofNullable(speedControls).ifPresent(__ -> showFilterPreview());
                    }
                    this.mode = Mode.FILTERS;
                    if (renderManager != null) {
                        renderManager.setMode(RenderManager.Type.FILTERS);
                    }
                    break;
                case VIBES:
                    underlineCenter = vibesTitle.getX() + vibesTitle.getWidth() / 2;
                    if (active) {
                        showFilterStrengthUi();
                        Optional.ofNullable(speedControls).ifPresent(__ -> showFilterPreview());
                    }
                    this.mode = Mode.VIBES;
                    if (renderManager != null) {
                        renderManager.setMode(RenderManager.Type.VIBES);
                    }
                    break;
                case FILTER_STRENGTH:
                    // Strength can only be adjusted when an effect other than "None" is selected
                    if (renderManager.mode == RenderManager.Type.FILTERS
                            ? !renderManager.currentFilter.name.equals("None")
                            : !renderManager.currentVibe.name.equals("None")) {
                        // Slider progress is strength times 100, truncated: 0.756 gives 75.
                        visibilityRelay.call(false);
                        strengthValue = renderManager.currentStrength();
                        filtersContainer.setVisibility(View.INVISIBLE);
                        filtersSurfaceView.setVisibility(View.INVISIBLE);
                        strengthTitle.setVisibility(View.VISIBLE);
                        filterStrengthSlider.setVisibility(View.VISIBLE);
                        filterStrengthSlider.setProgress((int) (strengthValue * 100.0f));
                        break;
                    }
                    // With "None" selected, strength mode is refused: the titles hidden above come
                    // back, and this.mode stays on the list mode.
                    ViewUtil.setVisible(filtersTitle, true);
                    ViewUtil.setVisible(vibesTitle, true);
                    setSpeedTitleVisibility(View.VISIBLE);
                    break;
                case SPEED:
                    // Speed mode does nothing when the speed tab is missing or disabled.
                    if (speedTitle != null && speedTitleEnabled) {
                        underlineCenter = speedTitle.getX() + speedTitle.getWidth() / 2;
                        visibilityRelay.call(false);
                        filtersContainer.setVisibility(View.INVISIBLE);
                        filtersSurfaceView.setVisibility(View.INVISIBLE);
                        ViewUtil.setVisible(speedControls, true);
                    }
                    break;
                default:
                    break;
            }

            final int selectedColor = activity.getResources().getColor(R.color.fg_color_black);
            final int unselectedColor = activity.getResources().getColor(R.color.fg_color_dark_grey);
            // Strength mode leaves title colours and the underline where they were.
            if (newMode != Mode.FILTER_STRENGTH) {
                vibesTitle.setTextColor(newMode == Mode.VIBES ? selectedColor : unselectedColor);
                filtersTitle.setTextColor(newMode == Mode.FILTERS ? selectedColor : unselectedColor);
                Optional.ofNullable(speedTitle).filter(__ -> speedTitleEnabled)
                        .ifPresent(title -> title.setTextColor(newMode != Mode.SPEED ? unselectedColor : selectedColor));
                // translationX becomes the centre minus half the underline's width: a centre of
                // 140 and a 40 px underline give 120.
                slidingUnderline.animate()
                        .translationX(underlineCenter - slidingUnderline.getWidth() / 2)
                        .setDuration(250L)
                        .start();
            }
            // Recomputed on every mode change, because countForMode depends on the renderer mode
            // set just above.
            updateEmptyViewWidth();
        }));

        // publish().refCount() gives both subscribers below one shared slider listener instead of
        // one each.
        Observable<SeekBarChangeEvent> seekEvents = OperatorPublish.create(RxSeekBar.changeEvents(filterStrengthSlider)).refCount()
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread());

        seekEvents.filter(SeekBarProgressChangeEvent.class::isInstance).map(SeekBarProgressChangeEvent.class::cast).subscribe(evt -> {
            // Progress is scaled by the slider's max: 40 of 100 gives a strength of 0.4. The label
            // shows the raw number while dragging.
            float value = (float) evt.progress() / filterStrengthSlider.getMax();
            renderManager.setStrength(value);
            strengthTitle.setText(evt.progress() + "");
        });

        seekEvents.filter(SeekBarStopChangeEvent.class::isInstance).map(SeekBarStopChangeEvent.class::cast).subscribe(evt -> {
            // When the drag ends, the label goes back to the "strength" text.
            strengthTitle.setText(activity.getString(R.string.fg_string_strength));
        });

        scrollMonitor.setOnScrollChangedListener(scrollX -> {
            // If a touch starts at scroll x 300 and the strip reaches 307, the 7 px move clears
            // dragging, so the lift counts as a scroll.
            if (Math.abs(scrollStartX - scrollX) > 5) {
                dragging = false;
            }
            vibeRelay.call(scrollX);
        });

        scrollMonitor.setOnScrollStoppedListener(() -> {
            scrollStoppedRelay.call(null);
        });

        // On a tap lift, a hit on the selection opens strength mode; otherwise the strip scrolls
        // by the tap's distance from centre. A 1080 px surface and a tap at x 300 scroll by -240.
        // Returning false lets the scroll view still handle the touch.
        scrollMonitor.setOnTouchListener((view, motionEvent) -> {
            final int centerX = filtersSurfaceView.getWidth() / 2;
            filtersSurfaceView.getHeight();

            final int x = (int) motionEvent.getX();
            final int y = (int) motionEvent.getY();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selection.getHitRect(selectionHitRect);
                    dragging = true;
                    scrollStartX = scrollMonitor.getScrollX();

                    break;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        final int delta = Math.abs(x - centerX);
                        if (selectionHitRect.contains(x, y)) {
                            setEffectsMode(Mode.FILTER_STRENGTH);
                        } else if (motionEvent.getX() < centerX) {
                            scrollMonitor.smoothScrollBy(-delta, 0);
                        } else {
                            scrollMonitor.smoothScrollBy(delta, 0);
                        }

                        dragging = false;

                    }

                    // Start checking whether the scrolling has stopped
                    scrollMonitor.lastScrollX = scrollMonitor.getScrollY();
                    // settleRunnable runs 100 ms after the finger lifts.
                    scrollMonitor.postDelayed(scrollMonitor.settleRunnable, 100L);

                    break;
            }

            return false;
        });

        // Each event is a raw Pair of (smooth, offset) from the renderer; smooth animates the
        // scroll, otherwise the strip jumps to the offset.
        FilterGLRenderer.getOffsetRelay().compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    final Pair pair = (Pair) event;
                    final boolean smooth = (Boolean) pair.first;
                    final Integer offset = (Integer) pair.second;

                    if (smooth) {
                        scrollMonitor.smoothScrollTo(offset, 0);
                    } else {
                        scrollMonitor.scrollTo(offset, 0);
                    }
                });
    }

    /**
     * Sets the empty view's width, which gives the strip its scroll range: all items plus the gaps
     * between them, plus one viewport less one item, so the last item can reach the same spot as
     * the first. With 200 px items, 10 items, 4 px gaps and a 1080 px screen: 2000 + 36 + 880 =
     * 2916. One item gives exactly 1080, so there is nothing to scroll.
     */
    final void updateEmptyViewWidth() {
        if (renderManager != null) {
            final Resources resources = getContext().getResources();
            final int selectedSize = resources.getDimensionPixelSize(R.dimen.fg_effects_filters_height);
            final int nonSelectedSize = selectedSize;
            final int gapSize = (int) Styles.dipToPixels(getContext(), 2.0f);

            final int itemCount = renderManager.countForMode();

            final int viewportWidth = getResources().getDisplayMetrics().widthPixels;
            final int offsetPadding = viewportWidth - selectedSize; // nonSelectedSize is the same as selectedSize...
            final int contentWidth = nonSelectedSize * itemCount + gapSize * (itemCount - 1) + offsetPadding;

            emptyView.setLayoutParams(
                    LayoutParamsBuilder.forParams(emptyView.getLayoutParams())
                                       .width(contentWidth).params
            );
            emptyView.invalidate();
        }
    }

    /**
     * Brings back the list view from strength mode: strip and surface shown, slider and strength
     * label hidden, and visibility announced as true.
     */
    final void showFilterStrengthUi()
    {
        filtersContainer.setVisibility(View.VISIBLE);
        filtersSurfaceView.setVisibility(View.VISIBLE);
        filterStrengthSlider.setVisibility(View.INVISIBLE);
        strengthTitle.setVisibility(View.GONE);
        visibilityRelay.call(true);
    }

    /**
     * Same as showFilterStrengthUi, but it hides the speed panel instead of the strength label; it
     * is only called when that panel exists.
     */
    final void showFilterPreview()
    {
        filtersContainer.setVisibility(View.VISIBLE);
        filtersSurfaceView.setVisibility(View.VISIBLE);
        filterStrengthSlider.setVisibility(View.INVISIBLE);
        ViewUtil.setVisible(speedControls, false);
        visibilityRelay.call(true);
    }

    /**
     * Every mode change goes through the relay, so the subscriber in onFinishInflate is the only
     * place that applies one.
     */
    final void setEffectsMode(final Mode mode)
    {
        modeRelay.call(mode);
    }

    /**
     * Only the exact name "None" is swapped for the localised string; the equals call is made on
     * the literal, so a null name reaches setText unchanged.
     */
    public void setFilterName(String filterName)
    {
        if ("None".equals(filterName)) {
            filterName = getContext().getString(R.string.fg_string_filter_none);
        }
        this.filterName.setText(filterName);
    }

    /**
     * Clears active first, so later list-mode changes leave the strip hidden until something sets
     * active again; filtersContainer is left as it is.
     */
    public final void hideFilterStrength()
    {
        active = false;
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        filterStrengthSlider.setVisibility(View.INVISIBLE);
        filtersSurfaceView.setVisibility(View.INVISIBLE);
        strengthTitle.setVisibility(View.GONE);
        visibilityRelay.call(active);
    }

    /**
     * The argument is used at once, so it must be non-null; the slider and scroll width are then
     * brought in line with it.
     */
    public void setRenderManager(final RenderManager renderManager)
    {
        this.renderManager = renderManager;
        filterStrengthSlider.setProgress((int) (renderManager.currentStrength() * 100));
        updateEmptyViewWidth();
    }

    /**
     * Does nothing when the layout has no speed panel.
     */
    public void setSpeedController(final CreationSpeedController speedController)
    {
        Optional.ofNullable(speedControls).ifPresent(__ -> {
            speedControls.setSpeedController(speedController);
        });
    }

    /**
     * Republishes the current list mode so the subscriber reapplies the speed tab's visibility and
     * colour with the new flag.
     */
    public void setSpeedTitleEnabled(final boolean enabled)
    {
        speedTitleEnabled = enabled;
        modeRelay.call(mode);
    }

    /**
     * While the speed tab is disabled it is forced to GONE, whatever visibility is asked for.
     */
    final void setSpeedTitleVisibility(final int visibility)
    {
        Optional.ofNullable(speedTitle).ifPresent(title -> {
            title.setVisibility(speedTitleEnabled ? visibility : View.GONE);
        });
    }

    /**
     * The static getters hand out the same shared relays for every instance.
     */
    public static PublishRelay<Void> getScrollStoppedRelay()
    {
        return scrollStoppedRelay;
    }

    public static PublishRelay<Boolean> getVisibilityRelay()
    {
        return visibilityRelay;
    }

    public static PublishRelay<Integer> getVibeRelay()
    {
        return vibeRelay;
    }

}
