/*
 * Drives a drawing-tools overlay that is wired to a DrawingController: a colors panel slides down
 * from the top, an actions panel slides up from the bottom, a gradient fades in and out, and three
 * brush views pop out sideways. Views are bound in onFinishInflate, so bindController must run
 * after inflation; it subscribes to the controller's relays and to clicks, most of them ended by
 * the activity's DESTROY event. The panel animators are built only after layout has reported a
 * positive height for both panels, so setExpanded and collapse do nothing before then. The
 * gradientsVisibility and shown flags are written by the animator listeners and by those two
 * methods, and they decide which animation may start and whether doneRelay fires.
 */
package com.dalviza.melribex.creation.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.beatbrushes.DrawingController;
import com.dalviza.melribex.rx.OnlyNextObserver;
import com.dalviza.melribex.util.StatusBars;
import com.dalviza.melribex.view.animation.AbstractAnimatorListener;
import com.dalviza.melribex.widget.ViewUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.PublishRelay;

import rx.Observable;

import static com.trello.rxlifecycle.ActivityEvent.DESTROY;

public class DrawingToolsView extends BasePreviewControlsView {

	@Bind(R.id.preview_drawing_actions_container)
	View actionsContainer;
	@Bind(R.id.preview_drawing_colors_container)
	View colorsContainer;
	@Bind(R.id.colors_list)
	RecyclerView colorsList;
	@Bind(R.id.active_brush)
	DrawingToolsActiveBrushView activeBrushView;
	@Bind(R.id.drawing_tools_brushes)
	DrawingToolsBrushesView brushesContainer;
	@Bind(R.id.drawing_tools_gradients)
	View gradientsView;
	@Bind(R.id.drawing_tools_undo)
	TextView undoButton;

	/** Built once the heights of both containers are known. */
	AnimatorSet showAnimator, hideAnimator;
	/**
	 * Text color of the enabled undo button. It is read each time the brush size turns positive
	 * and stays 0 until setDefaultTextColor is called.
	 */
	int defaultTextColor;

	private DrawingToolsColorsAdapter colorsAdapter;
	/**
	 * Hold the last height each panel reported, so combineLatest can pair them whichever arrives
	 * first.
	 */
	BehaviorRelay<Integer> colorsHeightRelay = BehaviorRelay.create();
	BehaviorRelay<Integer> actionsHeightRelay = BehaviorRelay.create();
	/**
	 * Emits when the panels finish sliding away after setExpanded(true).
	 */
	public PublishRelay<Void> doneRelay = PublishRelay.create();
	/**
	 * Starts as GONE, so collapse is the first call that can play anything. It becomes VISIBLE
	 * when the panels start sliding in and GONE when they start sliding out.
	 */
	int gradientsVisibility = View.GONE;
	/**
	 * Holds the argument of the last setExpanded call and is cleared by collapse; it is read when
	 * the slide-out ends.
	 */
	boolean shown = false;

	public DrawingToolsView(Context context) {
		this(context, null);
	}

	public DrawingToolsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawingToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Relies on the bound views and on the activity inherited from the base class. Each call adds
	 * another full set of subscriptions.
	 */
	public final void bindController(DrawingController controller) {
		brushesContainer.setDrawingController(controller);
		controller.brushTypeRelay
				.compose(activity.bindUntilEvent(DESTROY))
				.subscribe(OnlyNextObserver.via(brush -> activeBrushView.setSelectedIcon(brush.iconResId)));

		// startWith(0) disables the undo button straight away, and distinctUntilChanged drops
		// repeated sizes. For example, sizes 0, 2, 1, 0 enable the button at 2 and disable it
		// again at 0.
		controller.brushSizeRelay
				.startWith(0)
				.distinctUntilChanged()
				.compose(activity.bindUntilEvent(DESTROY))
				.subscribe(OnlyNextObserver.via(brushSize -> {
					int color = brushSize > 0 ? defaultTextColor : getResources().getColor(R.color.fg_color_almost_black);
					undoButton.setTextColor(color);
					undoButton.setEnabled(brushSize > 0);
				}));

		// Sizes the color row's height and the brush column's width to the active brush's measured
		// width; zero widths are dropped.
		activeBrushView.measuredWidthRelay.startWith(0).filter(i -> i > 0)
				.subscribe(OnlyNextObserver.via(width -> {
					colorsList.getLayoutParams().height = width;
					colorsList.requestLayout();
					brushesContainer.getLayoutParams().width = width;
					// Build the staggered brush slide animations once the width is known
					if (brushesContainer.showAnimator == null) {
						// Parks all three brushes one full width to the left, so they start out
						// hidden.
						ViewCompat.setTranslationX(brushesContainer.brushCircle, -width);
						ViewCompat.setTranslationX(brushesContainer.brushAngled, -width);
						ViewCompat.setTranslationX(brushesContainer.brushNinja, -width);
						// If the medium time were 400 ms, the durations would be 300, 225 and 168
						// ms (168.75 truncated). All three start together, so when shown the
						// circle arrives first and the ninja last, and when hidden the ninja
						// leaves first and the circle last.
						final int longDuration = (int) (brushesContainer.getResources().getInteger(android.R.integer.config_mediumAnimTime) * 0.75);
						final ObjectAnimator thirdShowAnimator = ObjectAnimator.ofFloat(brushesContainer.brushNinja, TRANSLATION_X, -width, 0f)
								.setDuration(longDuration);
						final ObjectAnimator firstHideAnimator = ObjectAnimator.ofFloat(brushesContainer.brushCircle, TRANSLATION_X, 0f, -width)
								.setDuration(longDuration);
						final int mediumDuration = (int) (longDuration * 0.75);
						final ObjectAnimator secondShowAnimator = ObjectAnimator.ofFloat(brushesContainer.brushAngled, TRANSLATION_X, -width, 0f)
								.setDuration(mediumDuration);
						final ObjectAnimator secondHideAnimator = ObjectAnimator.ofFloat(brushesContainer.brushAngled, TRANSLATION_X, 0f, -width)
								.setDuration(mediumDuration);
						final int shortDuration = (int) (mediumDuration * 0.75);
						final ObjectAnimator firstShowAnimator = ObjectAnimator.ofFloat(brushesContainer.brushCircle, TRANSLATION_X, -width, 0f)
								.setDuration(shortDuration);
						final ObjectAnimator thirdHideAnimator = ObjectAnimator.ofFloat(brushesContainer.brushNinja, TRANSLATION_X, 0f, -width)
								.setDuration(shortDuration);
						brushesContainer.showAnimator = new AnimatorSet();
						// brushesVisibility flips when an animation starts, not when it ends, so a
						// tap during the animation already sees the new state.
						brushesContainer.showAnimator.addListener(new AbstractAnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								brushesContainer.brushesVisibility = View.VISIBLE;
							}
						});
						brushesContainer.showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
						brushesContainer.showAnimator.playTogether(firstShowAnimator, secondShowAnimator, thirdShowAnimator);
						brushesContainer.hideAnimator = new AnimatorSet();
						brushesContainer.hideAnimator.addListener(new AbstractAnimatorListener() {
							@Override
							public void onAnimationStart(Animator animation) {
								brushesContainer.brushesVisibility = View.GONE;
							}
						});
						brushesContainer.hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
						brushesContainer.hideAnimator.playTogether(firstHideAnimator, secondHideAnimator, thirdHideAnimator);
					}
					brushesContainer.requestLayout();
				}));


		Observable.combineLatest(
				colorsHeightRelay.filter(h -> h > 0),
				actionsHeightRelay.filter(h -> h > 0), Pair::create)
				.compose(this.activity.bindUntilEvent(DESTROY))
				.subscribe(OnlyNextObserver.via(pair -> {
					// The status bar height is added because onFinishInflate gives the colors
					// panel that top margin. For example, a 120 px panel under a 24 px bar travels
					// 144 px.
					final int colorsHeight = pair.first + StatusBars.getStatusBarHeight(getResources());
					final int actionsHeight = pair.second;
					final int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
					final ObjectAnimator colorsShowAnimator = ObjectAnimator.ofFloat(colorsContainer, TRANSLATION_Y, -colorsHeight, 0);
					final ObjectAnimator actionsShowAnimator = ObjectAnimator.ofFloat(actionsContainer, TRANSLATION_Y, actionsHeight, 0);
					final ObjectAnimator gradientsShowAnimator = ObjectAnimator.ofFloat(gradientsView, ALPHA, 0f, 1f);
					// hideAnimator slides both panels into place and fades the gradient in;
					// collapse is what plays it.
					hideAnimator = new AnimatorSet();
					hideAnimator.addListener(new AbstractAnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							gradientsVisibility = View.VISIBLE;
						}
					});
					hideAnimator.playTogether(colorsShowAnimator, actionsShowAnimator, gradientsShowAnimator);
					hideAnimator.setDuration(duration);
					hideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
					final ObjectAnimator colorsHideAnimator = ObjectAnimator.ofFloat(colorsContainer, TRANSLATION_Y, 0f, -colorsHeight);
					final ObjectAnimator actionsHideAnimator = ObjectAnimator.ofFloat(actionsContainer, TRANSLATION_Y, 0f, actionsHeight);
					final ObjectAnimator gradientsHideAnimator = ObjectAnimator.ofFloat(gradientsView, ALPHA, 1f, 0f);
					// showAnimator moves both panels off screen and fades the gradient out;
					// setExpanded is what plays it.
					showAnimator = new AnimatorSet();
					showAnimator.addListener(new AbstractAnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							gradientsVisibility = View.GONE;
						}

						// collapse clears shown before it cancels this set, so a cancelled
						// slide-out does not emit doneRelay.
						@Override
						public void onAnimationEnd(Animator animation) {
							// Report completion only when the tools were dismissed via "done"
							if (shown) {
								doneRelay.call(null);
							}
						}
					});
					showAnimator.playTogether(actionsHideAnimator, colorsHideAnimator, gradientsHideAnimator);
					showAnimator.setDuration(duration);
					showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				}));

		// On each layout, parks the actions panel below by its own height and reports that height;
		// zero heights are filtered out before combineLatest.
		ViewUtil.onLayout(actionsContainer, () -> {
			ViewCompat.setTranslationY(actionsContainer, actionsContainer.getHeight());
			actionsHeightRelay.call(actionsContainer.getHeight());
			return actionsContainer.getHeight() > 0;
		});

		ViewUtil.onLayout(colorsContainer, () -> {
			// The hidden position also clears the status bar, matching the margin set in
			// onFinishInflate.
			final int hiddenY = -(colorsContainer.getHeight() + StatusBars.getStatusBarHeight(getResources()));
			ViewCompat.setTranslationY(colorsContainer, hiddenY);
			colorsHeightRelay.call(colorsContainer.getHeight());
			return colorsContainer.getHeight() > 0;
		});

		// Done dismisses the tools and, because shown is now true, makes the end of the slide-out
		// emit doneRelay.
		RxView.clicks(findViewById(R.id.drawing_tools_done)).compose(activity.bindUntilEvent(DESTROY)).subscribe(OnlyNextObserver.via(v -> {
			setExpanded(true);
		}));

		RxView.clicks(findViewById(R.id.drawing_tools_undo)).compose(activity.bindUntilEvent(DESTROY)).subscribe(OnlyNextObserver.via(v -> {
			// Undo drops the last path, if there is one, and lowers brushWidth by one. Publishing
			// the new width updates the undo button's enabled state, so reaching 0 disables it.
			if (controller.drawPaths.size() > 0) {
				controller.drawPaths.remove(controller.drawPaths.size() - 1);
			}
			if (controller.brushWidth > 0) {
				controller.brushWidth--;
				controller.brushSizeRelay.call(controller.brushWidth);
			}
			controller.resetRelay.call(null);
			controller.isDrawing = true;
		}));

		// Toggles the brush column. It can open only after the width-based animators exist, and
		// closing is handed to playHideAnimation.
		RxView.clicks(activeBrushView)
				.compose(activity.bindUntilEvent(DESTROY))
				.subscribe(OnlyNextObserver.via(v -> {
					if (brushesContainer.brushesVisibility == View.GONE) {
						if (brushesContainer.showAnimator != null && brushesContainer.brushesVisibility != View.VISIBLE) {
							brushesContainer.showAnimator.start();
						}
					} else {
						brushesContainer.playHideAnimation();
					}
				}));

		// The adapter gets the controller and the palette before the list is attached, and every
		// color change rebinds all of its items.
		colorsAdapter = new DrawingToolsColorsAdapter(activity);
		final DrawingToolsColorsAdapter adapter = colorsAdapter;
		adapter.controller = controller;
		adapter.colors = DrawingController.getColorPalette();
		controller.colorRelay
				.compose(adapter.activity.bindUntilEvent(DESTROY))
				.subscribe(OnlyNextObserver.via(color -> adapter.notifyDataSetChanged()));
		colorsList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		colorsList.setAdapter(colorsAdapter);

		// A finished path hides the tools without emitting doneRelay, because shown is set to
		// false.
		controller.pathRelay.compose(activity.bindUntilEvent(DESTROY)).subscribe(OnlyNextObserver.via(v -> {
			setExpanded(false);
		}));

		// Clearing the drawing brings the tools back in through collapse.
		controller.clearRelay.compose(activity.bindUntilEvent(DESTROY)).subscribe(OnlyNextObserver.via(v -> {
			collapse();
		}));

	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding must come before the onLayout callback below and before any bindController call,
		// since both use the bound fields.
		ButterKnife.bind(this);

		ViewUtil.onLayout(colorsContainer, () -> {
			ViewGroup.MarginLayoutParams params
					= (ViewGroup.MarginLayoutParams)colorsContainer.getLayoutParams();
			// Keeps the colors panel below the status bar.
			params.topMargin = StatusBars.getStatusBarHeight(getResources());
			colorsContainer.setLayoutParams(params);
			return true;
		});
	}

	/**
	 * Plays the slide-out only while the panels are in (gradientsVisibility is VISIBLE), first
	 * cancelling any slide-in and also closing the brush column. shown is stored even when nothing
	 * plays.
	 */
	public final void setExpanded(boolean expanded) {
		shown = expanded;
		if (showAnimator != null && gradientsVisibility == View.VISIBLE) {
			hideAnimator.cancel();
			showAnimator.start();
			brushesContainer.playHideAnimation();
		}
	}

	/**
	 * Plays the slide-in only once the animators exist and the panels are not already in,
	 * cancelling any slide-out that is still running.
	 */
	public final void collapse() {
		shown = false;
		if (hideAnimator != null && gradientsVisibility != View.VISIBLE) {
			showAnimator.cancel();
			hideAnimator.start();
		}
	}

	public void setDefaultTextColor(int defaultTextColor) {
		this.defaultTextColor = defaultTextColor;
	}
}
