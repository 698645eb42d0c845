/*
 * Hosts the text overlays of one moment and lets the user move, select, resize, rotate and edit
 * them by touch. setMoment builds one TextInfoView per text, and every child passed to addView
 * gets its own RectGestureDetector, kept in a map with the child and a local bounds rect that
 * onLayout refreshes. In editable mode onTouchEvent finds the leaf child under the finger on
 * ACTION_DOWN and feeds that event and later ones, shifted into child coordinates, to that child's
 * detector. A click on an unselected child selects it by adding a ReticleView around it, and a
 * click on the selected text fires the edited listener. The reticle's rotate, resize and clear
 * callbacks change the selected child's layout params or remove it, then request a new layout.
 */
package com.dalviza.melribex.creation.view.editmoment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;
import com.dalviza.melribex.R;
import com.dalviza.melribex.api.creation.CreationMoment;
import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.text.TextProperties;
import com.dalviza.melribex.view.RatioDynamicLayout;
import com.dalviza.melribex.view.RectGestureDetector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EditMomentTextHolderLayout extends RatioDynamicLayout {

    /**
     * Reports the area that text views are laid out in; the implementation fills the given rect
     * and returns it.
     */
    public interface ViewCallbacks {
        RectF getBounds(RectF out);
    }

    public interface OnTextInfoViewSelected {
        void onSelected(TextInfoView view);
    }

    public interface OnTextInfoViewEdited {
        void onEdited(TextInfoView view);
    }

    public interface OnTextInfoViewDeselected {
        void onDeselected();
    }

    ViewCallbacks viewCallbacks;

    /**
     * Pairs a child with its hit rect in the child's own coordinates (0,0 to width,height); the
     * same Rect object is registered with the detector's drag and click events, so updating it in
     * place moves both.
     */
    private static class GestureInfo {
        Rect bounds;
        View view;
    }

    TextProperties textProperties;
    float textScale;

    /**
     * Iterates only the TextInfoView children and skips others such as the reticle; the child
     * count is taken once, when iterator() is called.
     */
    public class TextInfoViewIterator implements Iterable<TextInfoView> {
        @Override
        public Iterator<TextInfoView> iterator() {
            return new Iterator<TextInfoView>() {
                int index = -1;
                int childCount = getChildCount();
                int lastIndex = index;

                // hasNext advances index to the next TextInfoView only when index equals
                // lastIndex, that is before the first call and after each next(), so repeated
                // hasNext calls do not skip children. With children [text, reticle, text], the
                // first hasNext lands on 0, next() records lastIndex 0, the following hasNext
                // moves to 2, and the one after that passes the count and returns false.
                @Override
                public boolean hasNext() {
                    boolean ret = index < childCount;
                    if (index == lastIndex) {
                        while (true) {
                            index++;
                            if (index < childCount) {
                                if (getChildAt(index) instanceof TextInfoView) break;
                            } else {
                                ret = false;
                                break;
                            }
                        }
                    }
                    return ret;
                }

                @Override
                public TextInfoView next() {
                    TextInfoView ret = null;
                    if (hasNext()) {
                        lastIndex = index;
                        ret = (TextInfoView) getChildAt(index);
                    }
                    return ret;
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    /**
     * Rotation callback of the currently selected TextInfoView, set in selectView and read by the
     * reticle's rotate callback and by onLayout.
     */
    private TextInfoView.RotationCallback rotationCallback;
    /**
     * Non-null only while a child is selected; its target is the selected child.
     */
    ReticleView reticle = null;
    /**
     * Leaf child hit on ACTION_DOWN, held until ACTION_UP so that a drag keeps reaching the same
     * child even after the finger leaves it.
     */
    private View touchedView = null;
    /**
     * Scratch rect filled by viewCallbacks on each drag, so dragging allocates no rect.
     */
    final RectF viewBounds = new RectF();
    private boolean editable = false;
    /**
     * One detector per added child, including the reticle; lookups by view go through
     * findDetector.
     */
    final Map<RectGestureDetector, GestureInfo> gestureDetectors = new HashMap<>();
    Optional<OnTextInfoViewSelected> selectedListener = Optional.empty();
    Optional<OnTextInfoViewEdited> editedListener = Optional.empty();
    Optional<OnTextInfoViewDeselected> deselectedListener = Optional.empty();
    /**
     * Smallest height in pixels that a resize may produce, read from a dimension resource in the
     * constructor.
     */
    private final int minTextSize;

    private ReticleView.Callbacks reticleCallbacks = new ReticleView.Callbacks() {
        @Override
        public final void onRotate(float angle) {
            // Only the selected view's rotation is stored here; onLayout copies it to the reticle
            // during the requested layout.
            rotationCallback.updateRotation(angle);
            requestLayout();
        }

        @Override
        public final void onResize(Point deltaPoint) {
            // The scale is the ratio of the new diagonal to the old one. A 300 x 400 target has a
            // diagonal of 500; a delta of (60, 80) gives 360 x 480 with a diagonal of 600, so s =
            // 1.2 and the new height of 480 is checked against minTextSize.
            int w = reticle.target.getWidth();
            int h = reticle.target.getHeight();
            int X = w + deltaPoint.x, Y = h + deltaPoint.y;
            float sw = (float) Math.sqrt(w * w + h * h), sX = (float) Math.sqrt(X * X + Y * Y);
            float s = sX / sw;
            // Written as a negated >= so that a NaN scale, from a zero-size target with a zero
            // delta, is also rejected; a rejected resize leaves the params untouched.
            if (!(h * s >= minTextSize))
                return;
            LayoutParams lp = (LayoutParams) reticle.target.getLayoutParams();
            lp.weight *= s;
            // The anchor point is the target's current centre in this layout's coordinates, taken
            // before the new weight is laid out.
            lp.anchorPoint = new Point(
                    reticle.target.getLeft() + reticle.target.getWidth() / 2,
                    reticle.target.getTop() + reticle.target.getHeight() / 2);
            requestLayout();
        }

        @Override
        public final void onClear() {
            // Removes the selected child, then the reticle, then selects the last remaining
            // non-reticle child, if there is one.
            removeReticle();
            deselect();
            selectTopmostView();
        }
    };

    public EditMomentTextHolderLayout(Context context) {
        this(context, null);
    }

    public EditMomentTextHolderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMomentTextHolderLayout(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        // Text views and drag deltas are measured against this layout's own full size, as given by
        // viewCallbacks.
        minTextSize = context.getResources().getDimensionPixelSize(R.dimen.fg_min_user_text_size);
        viewCallbacks = new ViewCallbacks() {
            @Override
            public final RectF getBounds(RectF outRect) {
                outRect.set(0, 0, getWidth(), getHeight());
                return outRect;
            }
        };
    }

    /**
     * Clears every child and detector and drops the reticle without calling deselect, so no
     * deselected callback fires; it then adds one text view per text, in the moment's order.
     */
    public void setMoment(CreationMoment moment) {
        removeAllViews();
        reticle = null;
        for (TextInfo textInfo : moment.getTexts()) {
            createTextInfoView(textInfo);
        }
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (null != reticle) {
            ReticleView reticle = this.reticle;
            // Positions the reticle over its target: the rotation comes from the selected view,
            // and the frame is the target's hit rect grown by the reticle's padding on all four
            // sides, measured exactly to that size.
            reticle.setRotation(rotationCallback.getRotation());
            reticle.target.getHitRect(reticle.gestureRect);
            reticle.gestureRect.left -= reticle.padding;
            reticle.gestureRect.top -= reticle.padding;
            reticle.gestureRect.right += reticle.padding;
            reticle.gestureRect.bottom += reticle.padding;
            reticle.measure(
                    MeasureSpec.makeMeasureSpec(reticle.gestureRect.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(reticle.gestureRect.height(), MeasureSpec.EXACTLY));
            reticle.layout(
                    reticle.gestureRect.left,
                    reticle.gestureRect.top, reticle.gestureRect.right, reticle.gestureRect.bottom);
            {
                // The resize handle area (event 2 of the reticle's detector) is a rect centred on
                // the frame's bottom-right corner, extending one button width and one button
                // height each way.
                int w = reticle.resizeButton.getMeasuredWidth();
                int h = reticle.resizeButton.getMeasuredHeight();
                int frameW = reticle.getWidth();
                int frameH = reticle.getHeight();
                int[] loc = new int[2];
                reticle.getLocationOnScreen(loc);
                new StringBuilder("LOc = (").append(loc[0]).append(", ").append(loc[1]).append(")");
                ReticleView with = reticle;
                with.differenceRect.set(frameW - w, frameH - h, frameW + w, frameH + h);
                with.gestureDetector.setEventBounds(2, with.differenceRect);
            }
            {
                // The rotate handle area (event 3) spans one button width on each side of the
                // frame's right edge, from one button height above the top down to the bottom.
                int w = reticle.rotateButton.getMeasuredWidth();
                int h = reticle.rotateButton.getMeasuredHeight();
                int frameW = reticle.getWidth();
                int frameH = reticle.getHeight();
                ReticleView with = reticle;
                with.absoluteRect.set(frameW - w, -h, frameW + w, frameH);
                with.gestureDetector.setEventBounds(3, with.absoluteRect);
            }
        }
        // Child bounds are only known after layout, so each detector's drag (1) and click (2)
        // events are reset here to the child's current size in local coordinates.
        for (Map.Entry<RectGestureDetector, GestureInfo> gestureDetectorEntry : this.gestureDetectors.entrySet()) {
            RectGestureDetector curDetector = gestureDetectorEntry.getKey();
            GestureInfo curGestureInfo = gestureDetectorEntry.getValue();
            curGestureInfo.bounds.set(0, 0, curGestureInfo.view.getWidth(), curGestureInfo.view.getHeight());
            curDetector.setEventBounds(2, curGestureInfo.bounds);
            curDetector.setEventBounds(1, curGestureInfo.bounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // super's result is returned unless a registered detector handles the event.
        boolean ret = super.onTouchEvent(e);
        if (editable) {
            if (MotionEvent.ACTION_DOWN == e.getAction())
                touchedView = findViewAt(this, (int) e.getRawX(), (int) e.getRawY());
            if (null != touchedView) {
                RectGestureDetector matchingDetector = findDetector(touchedView);
                if (null != matchingDetector) {
                    // Shifts the event into the touched child's coordinates, matching the local
                    // bounds set in onLayout, and shifts it back afterwards so that the caller
                    // sees the original location.
                    float dx = getScrollX() - touchedView.getLeft(),
                            dy = getScrollY() - touchedView.getTop();
                    e.offsetLocation(dx, dy);
                    ret = matchingDetector.onTouchEvent(e);
                    e.offsetLocation(-dx, -dy);
                }
            }
            if (MotionEvent.ACTION_UP == e.getAction())
                touchedView = null;
        }
        return ret;
    }

    /**
     * Linear scan over the map that compares views by identity; it returns null for a view with no
     * detector.
     */
    private RectGestureDetector findDetector(View v) {
        for (RectGestureDetector detector : gestureDetectors.keySet()) {
            if (gestureDetectors.get(detector).view == v) return detector;
        }
        return null;
    }

    /**
     * Depth-first search that returns the first leaf view (one that is not a ViewGroup) whose
     * global visible rect contains the point. Children are visited in index order, so among
     * overlapping children the lower index wins, and ViewGroups themselves are never returned.
     */
    private View findViewAt(View parent, int x, int y) {
        Rect r = new Rect();
        if (parent instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) parent;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findViewAt(g.getChildAt(i), x, y);
                if (v != null) return v;
            }
            return null;
        } else {
            parent.getGlobalVisibleRect(r);
            if (r.contains(x, y)) return parent;
            return null;
        }
    }

    /**
     * Removes the reticle's current target from the layout
     */
    private void removeReticle() {
        removeView(reticle.target);
    }

    /**
     * A null TextInfo still adds a view, hidden with GONE. Otherwise the position ratios, weight
     * and alignment come from the TextInfo; each listed alignment also pins the view to TOP, and
     * an unlisted alignment keeps the default gravity.
     */
    final TextInfoView createTextInfoView(TextInfo textInfo) {
        TextInfoView v = new TextInfoView(getContext(), viewCallbacks);
        addView(v);
        if (null == textInfo) {
            v.setVisibility(View.GONE);
        } else {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            v.setTextInfo(textInfo);
            lp.horizontalRatio = textInfo.x;
            lp.verticalRatio = textInfo.y;
            lp.weight = textInfo.relativeSize;
            switch (textInfo.alignment) {
                case CENTER:
                    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    break;
                case LEFT:
                    lp.gravity = Gravity.LEFT | Gravity.TOP;
                    break;
                case RIGHT:
                    lp.gravity = Gravity.RIGHT | Gravity.TOP;
                    break;
                default:
                    break;
            }
        }

        return v;
    }

    @Override
    public void addView(final View v) {
        // Registered after super.addView so the child is already attached; the reticle added by
        // selectView also passes through here.
        super.addView(v);
        GestureInfo gestureInfo = new GestureInfo();
        final RectGestureDetector detector = new RectGestureDetector();
        gestureDetectors.put(detector, gestureInfo);
        RectGestureDetector.OnDragListener dragListener = new RectGestureDetector.OnDragListener() {
            @Override
            public final void onDrag(Point delta) {
                LayoutParams lp = (LayoutParams) gestureDetectors.get(detector).view.getLayoutParams();
                viewCallbacks.getBounds(viewBounds);
                // The pixel delta becomes a fraction of this layout's size: a 30 px move on a 600
                // px wide layout adds 0.05 to horizontalRatio.
                lp.horizontalRatio += delta.x / viewBounds.width();
                lp.verticalRatio += delta.y / viewBounds.height();
                requestLayout();
            }
        };
        gestureInfo.bounds = new Rect();
        gestureInfo.view = v;
        Rect targetRect = gestureInfo.bounds;
        detector.addDragEvent(1, targetRect, RectGestureDetector.PositionType.Difference, dragListener);
        RectGestureDetector.OnClickListener clickEvent = new RectGestureDetector.OnClickListener() {
            @Override
            public final void onClick() {
                final GestureInfo info = gestureDetectors.get(detector);
                // A click on the already selected child is treated as an edit request, raised only
                // for text views; a click on any other child selects it.
                if (null != reticle && reticle.target == info.view) {
                    if (info.view instanceof TextInfoView)
                        editedListener.ifPresent(new Consumer<OnTextInfoViewEdited>() {
                            @Override
                            public final void accept(EditMomentTextHolderLayout.OnTextInfoViewEdited listener) {
                                listener.onEdited(TextInfoView.class.cast(info.view));
                            }
                        });
                } else selectView(info.view);
            }
        };
        // Click is event 2 and drag is event 1, the two ids that onLayout refreshes.
        detector.events.append(2, new RectGestureDetector.Event(targetRect, RectGestureDetector.Event.Type.Click, clickEvent));
    }

    @Override
    public void removeView(View v) {
        // The detector is dropped too, so touches no longer reach a removed child.
        super.removeView(v);
        RectGestureDetector gestureDetector = findDetector(v);
        if (null != gestureDetector)
            gestureDetectors.remove(gestureDetector);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Keeps the detector map empty along with the children.
        gestureDetectors.clear();
    }

    public final void selectView(final View v) {
        // Deselects first so that at most one reticle exists.
        deselect();

        // v must be a TextInfoView, since its rotation callback is read before any type check.
        rotationCallback = ((TextInfoView) v).rotationCallback;
        reticle = new ReticleView(getContext(), v, reticleCallbacks, ReticleView.allCommands);
        // Added after the target, so the reticle becomes the last child, which selectTopmostView
        // skips.
        addView(reticle);

        if (v instanceof TextInfoView) {
            selectedListener.ifPresent(new Consumer<OnTextInfoViewSelected>() {
                @Override
                public final void accept(EditMomentTextHolderLayout.OnTextInfoViewSelected listener) {
                    listener.onSelected(TextInfoView.class.cast(v));
                }
            });
        }
    }

    public final void deselect() {
        // A placeholder text that loses selection is removed together with its reticle.
        if (null != reticle && reticle.target instanceof TextInfoView) {
            TextInfoView text = (TextInfoView) reticle.target;
            if (text.placeholder) {
                removeReticle();
            }
        }
        removeView(reticle);
        reticle = null;
        // Fires on every call, including the one at the start of selectView, so selecting a view
        // notifies deselected and then selected.
        deselectedListener.ifPresent(new Consumer<OnTextInfoViewDeselected>() {
            @Override
            public final void accept(EditMomentTextHolderLayout.OnTextInfoViewDeselected listener) {
                listener.onDeselected();
            }
        });
    }

    public final View getSelectedView() {
        return (null == reticle) ? null : reticle.target;
    }

    public final void selectTopmostView() {
        // Walks from the last child backward and selects the first one that is not a ReticleView;
        // if there is no such child, nothing is selected.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (!(v instanceof ReticleView)) {
                selectView(v);
                break;
            }
        }
    }

    public void setOnTextInfoViewSelected(OnTextInfoViewSelected listener) {
        // Optional.ofNullable lets a null listener clear the previous one.
        selectedListener = Optional.ofNullable(listener);
    }

    public void setOnTextInfoViewEdited(OnTextInfoViewEdited listener) {
        editedListener = Optional.ofNullable(listener);
    }

    public void setOnTextInfoViewDeselected(OnTextInfoViewDeselected listener) {
        deselectedListener = Optional.ofNullable(listener);
    }

    public void setEditable(boolean editable) {
        // When false, touches no longer reach the child detectors and touchedView stops updating.
        this.editable = editable;
    }

    private void setThisRatio(float ratio) {
        LayoutParams lp = (LayoutParams) reticle.target.getLayoutParams();
        lp.weight = ratio;
        lp.anchorPoint = new Point(
                reticle.target.getLeft() + reticle.target.getWidth() / 2,
                reticle.target.getTop() + reticle.target.getHeight() / 2);
        requestLayout();
    }
}
