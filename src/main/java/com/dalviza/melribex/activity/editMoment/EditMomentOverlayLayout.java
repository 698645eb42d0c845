/*
 * Builds and edits a set of text views laid over a moment. setMoment creates one TextInfoView per
 * TextInfo: a watermark from topText, a title from bottomText when order is 0, then the free
 * texts. writeToMoment reads them back and skips placeholders. Each child added through addView
 * gets its own RectGestureDetector, kept in gestureInfos, with a drag event that shifts the view's
 * layout ratios and a click event that selects the view. A selected view is wrapped in a
 * ReticleView, whose callbacks delete or resize it. onTouchEvent sends each gesture to the
 * detector, if any, of the leaf view hit on ACTION_DOWN, and the saved state keeps the moment plus
 * an index for restoring the selection.
 */
package com.dalviza.melribex.activity.editMoment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.Config;
import com.dalviza.melribex.R;
import com.dalviza.melribex.model.TextInfo;
import com.dalviza.melribex.view.RectGestureDetector;

import melribex.android.widget.RatioDynamicLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EditMomentOverlayLayout extends RatioDynamicLayout {
    /**
     * View built from moment.topText; setFixed disables its drag event, and
     * TextInfoViewIterator(true) skips it.
     */
    TextInfoView watermarkView;
    /**
     * View for moment.bottomText, built only when hasTitle; TextInfoViewIterator(true) skips it,
     * and deleting it promotes the first free text view.
     */
    TextInfoView titleView;
    /**
     * True when the moment's order is 0; onSaveInstanceState maps it back to order 0 or 1.
     */
    boolean hasTitle;
    /**
     * Selection frame around reticle.content, or null when nothing is selected. It is itself a
     * child, so addView also gave it a detector.
     */
    private ReticleView reticle;
    /**
     * Leaf view hit by the last ACTION_DOWN; set back to null on ACTION_UP.
     */
    private View touchedView;
    /**
     * Scratch rectangle that the drag listeners refill with the layout's size on every drag.
     */
    final RectF layoutBounds;
    /**
     * One entry per child added through addView, keyed by that child's detector; finding the entry
     * for a view is a linear scan in findDetector.
     */
    private final Map<RectGestureDetector, GestureInfo> gestureInfos;
    OverlayListener overlayListener;
    /**
     * Pixel size from a dimension resource; a resize whose scaled height falls below it is
     * ignored.
     */
    private final int minTextSize;

    /**
     * Given to every TextInfoView; writes the layout's current size into the caller's RectF as a
     * rectangle starting at the origin.
     */
    private ViewCallbacks viewCallbacks = new ViewCallbacks() {
        public final RectF fillLayoutBounds(RectF out) {
            out.set(0.0F, 0.0F, (float) EditMomentOverlayLayout.this.getWidth(), (float) EditMomentOverlayLayout.this.getHeight());
            return out;
        }
    };
    private ReticleView.Callbacks reticleCallbacks = new ReticleView.Callbacks() {
        public final void onClear() {
            // The content is deleted while reticle still points at it, and only then does
            // clearSelection remove the reticle itself.
            EditMomentOverlayLayout.this.deleteSelectedView();
            EditMomentOverlayLayout.this.clearSelection();
        }

        // Scales the content by how far the resize handle moved along the content's diagonal.
        public final void onDrag(Point offset) {
            int width = EditMomentOverlayLayout.this.reticle.content.getWidth();
            int height = EditMomentOverlayLayout.this.reticle.content.getHeight();
            // Example: content 30 by 40 has diagonal 50; a drag offset of (6, 8) gives 36 by 48
            // with diagonal 60, so scale is 1.2 and scaledHeight is 48.
            float diagonal = (float)Math.sqrt(Math.pow((double)width, 2.0) + Math.pow((double)height, 2.0));
            float newHeight = height + offset.y;
            float newWidth = width + offset.x;
            float newDiagonal = (float)Math.sqrt(Math.pow((double)newHeight, 2.0) + Math.pow((double)newWidth, 2.0));
            float scale = newDiagonal / diagonal;
            float scaledHeight = scale * height;
            // With minTextSize 20 and height 40, any scale under 0.5 returns here and the layout
            // params stay untouched.
            if (scaledHeight < (float)EditMomentOverlayLayout.this.minTextSize) {
                return;
            }
            RatioDynamicLayout.LayoutParams layoutParams = (RatioDynamicLayout.LayoutParams)EditMomentOverlayLayout.this.reticle.content.getLayoutParams();
            // The ratio grows by the same factor as the diagonal, 1.2 in the example above.
            layoutParams.aspectRatio = layoutParams.aspectRatio * scale;
            int left = EditMomentOverlayLayout.this.reticle.content.getLeft();
            int contentWidth = EditMomentOverlayLayout.this.reticle.content.getWidth();
            int top = EditMomentOverlayLayout.this.reticle.content.getTop();
            int contentHeight = EditMomentOverlayLayout.this.reticle.content.getHeight();
            int halfWidth = contentWidth / 2;
            int centerY = top + contentHeight / 2;
            Point center = new Point(halfWidth + left, centerY);
            // The anchor is the content's current center in layout coordinates; left 100, top 50
            // and size 30 by 40 give (115, 70).
            layoutParams.anchorPoint = center;
            EditMomentOverlayLayout.this.requestLayout();
        }
    };

    public EditMomentOverlayLayout(Context context) {
        this(context, null);
    }

    public EditMomentOverlayLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every reference starts null and gestureInfos starts empty; the pixel minimum read here stays
     * fixed for the life of the view.
     */
    public EditMomentOverlayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.watermarkView = null;
        this.titleView = null;
        this.reticle = null;
        this.touchedView = null;
        this.layoutBounds = new RectF();
        this.gestureInfos = new HashMap();
        this.overlayListener = null;
        this.minTextSize = context.getResources().getDimensionPixelSize(R.dimen.fg_min_user_text_size);
    }

    /**
     * Rebuilds all children from scratch. The overridden removeAllViews also empties gestureInfos,
     * and the reticle is dropped without clearSelection, so the listener gets no
     * onSelectionCleared.
     */
    public void setMoment(Moment moment) {
        this.removeAllViews();
        this.watermarkView = null;
        this.titleView = null;
        this.reticle = null;
        if(moment.topText != null) {
            this.watermarkView = this.createTextView(moment.topText);
            this.watermarkView.setDropShadow(moment.topText.dropShadow);
            // Only the drag event is disabled, so the watermark can still be clicked and selected
            // but not moved.
            this.setFixed(this.watermarkView, true);
            this.watermarkView.setVisibility(moment.topText == null?8:0);
            moment.topText.enforceWatermarkPosition();
        }

        // Order 0 means the moment may carry a title; a moment with free texts but no bottomText
        // fails here with IllegalStateException.
        this.hasTitle = moment.order == 0;
        if(this.hasTitle) {
            if(moment.bottomText == null && moment.texts.size() > 0) {
                throw new IllegalStateException("The first text should be the title.");
            }

            if(moment.bottomText != null) {
                this.titleView = this.createTextView(moment.bottomText);
            }
        }

        // Free texts are added after the watermark and title, so the child order that
        // TextInfoViewIterator walks is watermark, title, then texts in list order.
        Iterator iterator = moment.texts.iterator();

        while(iterator.hasNext()) {
            TextInfo textInfo = (TextInfo)iterator.next();
            this.createTextView(textInfo);
        }

        this.invalidate();
    }

    /**
     * Overwrites topText, bottomText and texts; the watermark and title are written only when they
     * exist and are not placeholders.
     */
    public final void writeToMoment(Moment moment) {
        moment.topText = null;
        if(this.watermarkView != null && !this.watermarkView.placeholder) {
            moment.topText = this.watermarkView.getTextInfo();
            // Applies the watermark position rule to the TextInfo read back from the view before
            // it is stored.
            moment.topText.enforceWatermarkPosition();
        }

        moment.bottomText = null;
        if(this.hasTitle) {
            // When a title is allowed, having free text views but no title view is inconsistent
            // and throws.
            if(this.titleView == null && this.getFirstTextView() != null) {
                throw new IllegalStateException("If I CAN have a title, there should be a title");
            }

            if(this.titleView != null && !this.titleView.placeholder) {
                moment.bottomText = this.titleView.getTextInfo();
            }
        }

        // The capacity counts every child, including the reticle and fixed views, so it is only an
        // upper bound.
        moment.texts = new ArrayList(this.getChildCount());
        // Excludes the watermark and title, which were already stored above.
        Iterator iterator = (new TextInfoViewIterator(true)).iterator();

        while(iterator.hasNext()) {
            TextInfoView tiv = (TextInfoView)iterator.next();
            // Placeholders and views that are not VISIBLE are not saved.
            if(!tiv.placeholder && tiv.getVisibility() == View.VISIBLE) {
                moment.texts.add(tiv.getTextInfo());
            }
        }

    }

    /**
     * Key 1 is the drag event that addView registers; the click event under key 2 stays enabled.
     * The view must already be a child added through addView, because its detector is looked up by
     * view.
     */
    private void setFixed(View view, boolean fixed) {
        RectGestureDetector rgd = this.findDetector(view);
        rgd.events.get(1).enabled = !fixed;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // After the superclass places the children, the reticle is sized around its content and
        // every detector's bounds are refreshed from its view's new size.
        super.onLayout(changed, l, t, r, b);
        if(this.reticle != null) {
            ReticleView reticleView = this.reticle;
            reticleView.content.getHitRect(reticleView.boundsRect);
            // Example: hit rect (100,50)-(130,90) with padding 10 becomes (90,40)-(140,100), a 50
            // by 60 reticle.
            reticleView.boundsRect.left = (int)((float)reticleView.boundsRect.left - reticleView.padding);
            reticleView.boundsRect.top = (int)((float)reticleView.boundsRect.top - reticleView.padding);
            reticleView.boundsRect.right = (int)((float)reticleView.boundsRect.right + reticleView.padding);
            reticleView.boundsRect.bottom = (int)((float)reticleView.boundsRect.bottom + reticleView.padding);
            // The reticle is measured exactly to the padded bounds.
            reticleView.measure(MeasureSpec.makeMeasureSpec(reticleView.boundsRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(reticleView.boundsRect.height(), MeasureSpec.EXACTLY));
            reticleView.layout(reticleView.boundsRect.left, reticleView.boundsRect.top, reticleView.boundsRect.right, reticleView.boundsRect.bottom);
            int dragButtonWidth = reticleView.resizeButton.getMeasuredWidth();
            int dragButtonHeight = reticleView.resizeButton.getMeasuredHeight();
            int xCenter = reticleView.getWidth();
            int yCenter = reticleView.getHeight();
            // xCenter and yCenter are the reticle's own width and height, so dragRect is centered
            // on its bottom-right corner and reaches one button size each way; a 50 by 60 reticle
            // with a 20 by 20 button gives (30,40)-(70,80).
            reticleView.dragRect.set(xCenter - dragButtonWidth, yCenter - dragButtonHeight, xCenter + dragButtonWidth, yCenter + dragButtonHeight);
            reticleView.rectDetector.setEventBounds(2, reticleView.dragRect);
        }

        Iterator iterator = this.gestureInfos.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            RectGestureDetector detector = (RectGestureDetector)entry.getKey();
            GestureInfo info = (GestureInfo)entry.getValue();
            // Bounds are local to the view because onTouchEvent shifts each event into the touched
            // view's coordinates before handing it over.
            info.bounds.set(0, 0, info.view.getWidth(), info.view.getHeight());
            detector.setEventBounds(2, info.bounds);
            detector.setEventBounds(1, info.bounds);
        }

    }

    public boolean onTouchEvent(MotionEvent event) {
        // The superclass result is returned unless a detector takes the event and replaces it.
        boolean handled = super.onTouchEvent(event);
        // The view hit on ACTION_DOWN keeps getting every event until ACTION_UP clears it.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // findViewAt compares raw screen coordinates with global visible rects; only a hit
            // view that has a detector in gestureInfos gets the event below.
            this.touchedView = this.findViewAt(this, (int)event.getRawX(), (int)event.getRawY());
        }

        if(this.touchedView != null) {
            RectGestureDetector detector = this.findDetector(this.touchedView);
            if(detector != null) {
                // Example: with no scroll, a view at left 100 and top 50 gives dx -100 and dy -50,
                // so a touch at (120, 70) reaches the detector as (20, 20).
                float dx = (float)this.getScrollX() - (float)this.touchedView.getLeft();
                float dy = (float)this.getScrollY() - (float)this.touchedView.getTop();
                event.offsetLocation(dx, dy);
                handled = detector.onTouchEvent(event);
                // The shift is undone so the caller gets the event back with its original
                // coordinates.
                event.offsetLocation(-dx, -dy);
            }
        }

        if(MotionEvent.ACTION_UP == event.getAction()) {
            this.touchedView = null;
        }

        return handled;
    }

    /**
     * Returns null for a view that has no entry, such as one never added through addView or
     * already removed.
     */
    private RectGestureDetector findDetector(View v) {
        Iterator iterator = this.gestureInfos.keySet().iterator();

        RectGestureDetector rgd;
        do {
            if(!iterator.hasNext()) {
                return null;
            }

            rgd = (RectGestureDetector)iterator.next();
        } while(this.gestureInfos.get(rgd).view != v);

        return rgd;
    }

    /**
     * Searches depth first in child-index order, and the first hit wins. A ViewGroup never matches
     * itself, only its descendants, so an empty group yields null.
     */
    private View findViewAt(View view, int x, int y) {
        Rect coords = new Rect();
        View hitView;
        if(view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;

            for(int i = 0; i < vg.getChildCount(); ++i) {
                View child = vg.getChildAt(i);
                hitView = this.findViewAt(child, x, y);
                if(hitView != null) {
                    return hitView;
                }
            }

            return null;
        } else {
            view.getGlobalVisibleRect(coords);
            if(!coords.contains(x, y)) {
                return null;
            } else {
                return view;
            }
        }
    }

    /**
     * Needs a non-null reticle. The replacement title is looked up before removal, so it is the
     * first free text view, or null when there is none.
     */
    private void deleteSelectedView() {
        View addView = this.reticle.content;
        if(addView == this.watermarkView) {
            this.removeView(addView);
            this.watermarkView = null;
        } else if(addView == this.titleView) {
            TextInfoView newTitleView = this.getFirstTextView();
            this.removeView(addView);
            this.titleView = newTitleView;
        } else {
            this.removeView(addView);
        }
    }

    /**
     * The view goes through addView first so its detector exists before the layout params are
     * filled in.
     */
    private TextInfoView createTextView(TextInfo textInfo) {
        TextInfoView view = new TextInfoView(this.getContext(), this.viewCallbacks);
        // The tick mark is shown only when Config.currentStore equals Config.AppStore.DEV.
        view.setHasTickMark(Config.currentStore.equals(Config.AppStore.DEV));
        this.addView(view);
        if(textInfo == null) {
            // With no TextInfo the view stays empty and GONE.
            view.setVisibility(View.GONE);
        } else {
            RatioDynamicLayout.LayoutParams lp = (RatioDynamicLayout.LayoutParams)view.getLayoutParams();
            view.setTextInfo(textInfo);
            // x, y and size from the TextInfo become the layout ratios, and alignment picks the
            // horizontal gravity, always anchored at the top.
            lp.xRatio = textInfo.x;
            lp.yRatio = textInfo.y;
            lp.aspectRatio = textInfo.size;
            switch(textInfo.alignment) {
                case LEFT:
                    lp.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case CENTER:
                    lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case RIGHT:
                    lp.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
            }
        }

        return view;
    }

    /**
     * Every added child, the reticle included, gets a fresh GestureInfo and detector. The
     * listeners look up the GestureInfo through the captured detector each time they fire.
     */
    public void addView(View view) {
        super.addView(view);
        final GestureInfo gi = new GestureInfo();
        final RectGestureDetector detector = new RectGestureDetector();
        this.gestureInfos.put(detector, gi);
        gi.bounds = new Rect();
        gi.view = view;
        detector.addDragEvent(1, gi.bounds, RectGestureDetector.PositionType.Difference, new RectGestureDetector.OnDragListener() {
            public final void onDrag(Point translate) {
                GestureInfo currentGi = EditMomentOverlayLayout.this.gestureInfos.get(detector);
                RatioDynamicLayout.LayoutParams layoutParams = (RatioDynamicLayout.LayoutParams)currentGi.view.getLayoutParams();
                EditMomentOverlayLayout.this.layoutBounds.set(0.0F, 0.0F, (float)EditMomentOverlayLayout.this.getWidth(), (float)EditMomentOverlayLayout.this.getHeight());
                // The drag is turned into a fraction of the layout's size; a 30 pixel move in a
                // 600 pixel wide layout adds 0.05 to xRatio.
                layoutParams.xRatio += (float)translate.x / EditMomentOverlayLayout.this.layoutBounds.width();
                layoutParams.yRatio += (float)translate.y / EditMomentOverlayLayout.this.layoutBounds.height();
                EditMomentOverlayLayout.this.requestLayout();
            }
        });
        detector.events.append(2, new RectGestureDetector.Event(gi.bounds, RectGestureDetector.Event.Type.Click, new RectGestureDetector.OnClickListener() {
            public final void onClick() {
                GestureInfo currentGi = EditMomentOverlayLayout.this.gestureInfos.get(detector);
                // The first click selects the view; a later click on the content that is already
                // selected goes to overlayListener, along with whether it is the watermark.
                if(EditMomentOverlayLayout.this.reticle != null && EditMomentOverlayLayout.this.reticle.content == currentGi.view) {
                    TextInfoView infoView;
                    boolean isWatermark;
                    if(currentGi.view instanceof TextInfoView) {
                        infoView = TextInfoView.class.cast(currentGi.view);
                        isWatermark = currentGi.view == EditMomentOverlayLayout.this.watermarkView;
                        EditMomentOverlayLayout.this.overlayListener.onTextViewClicked(infoView, isWatermark);
                    }
                } else {
                    EditMomentOverlayLayout.this.selectView(currentGi.view);
                }
            }
        }));
    }

    public void removeView(View view) {
        super.removeView(view);
        // Dropping the entry stops touches from being routed to the removed view and stops
        // onLayout from touching its bounds.
        RectGestureDetector detector = this.findDetector(view);
        if(detector != null) {
            this.gestureInfos.remove(detector);
        }
    }

    public void removeAllViews() {
        super.removeAllViews();
        // Emptied together with the children so no detector outlives its view.
        this.gestureInfos.clear();
    }

    /**
     * clearSelection runs first and already deletes a selected placeholder. The rest are gathered
     * into a list before any is removed, so no child is removed while the children are being
     * iterated.
     */
    public final void removePlaceholders() {
        this.clearSelection();
        ArrayList placeholders = new ArrayList();
        TextInfoView tiv = null;
        Iterator iterator = (new TextInfoViewIterator(false)).iterator();

        while(iterator.hasNext()) {
            tiv = (TextInfoView)iterator.next();
            if(tiv.placeholder) {
                placeholders.add(tiv);
            }
        }

        iterator = placeholders.iterator();

        while(iterator.hasNext()) {
            TextInfoView view = (TextInfoView)iterator.next();
            if(view == this.watermarkView) {
                this.watermarkView = null;
            }

            if(view == this.titleView) {
                this.titleView = null;
            }

            this.removeView(view);
        }

        // Afterwards exactly one empty placeholder is added, made visible and selected; it becomes
        // the title when a title is allowed but none is left.
        TextInfoView createdTV = this.createTextView((TextInfo)null);
        if(this.hasTitle && this.titleView == null) {
            this.titleView = createdTV;
        }

        createdTV.setPlaceholder(true);
        createdTV.setVisibility(View.VISIBLE);
        this.selectView(createdTV);
        this.requestLayout();
    }

    /**
     * When the view is the watermark and canSelectView() returns true, the selection is only
     * cleared. Otherwise a new reticle wraps the view, with null commands for the watermark and
     * ALL_COMMANDS for any other view.
     */
    public final void selectView(View view) {
        if(view == this.watermarkView && this.overlayListener.canSelectView()) {
            this.clearSelection();
        } else {
            this.clearSelection();
            this.reticle = new ReticleView(this.getContext(), view, this.reticleCallbacks, view == this.watermarkView?null:ReticleView.ALL_COMMANDS);
            this.addView(this.reticle);
            if(view instanceof TextInfoView) {
                this.overlayListener.onTextViewSelected(TextInfoView.class.cast(view), view == this.watermarkView);
            }

        }
    }

    public final void clearSelection() {
        // A selected placeholder is deleted rather than left behind empty.
        if(this.reticle != null && this.reticle.content instanceof TextInfoView && ((TextInfoView)this.reticle.content).placeholder) {
            this.deleteSelectedView();
        }

        this.removeView(this.reticle);
        this.reticle = null;
        // Called even when nothing was selected, so overlayListener must be set before any
        // selection change.
        this.overlayListener.onSelectionCleared();
    }

    public final View getSelectedView() {
        return this.reticle == null?null:this.reticle.content;
    }

    /**
     * First free text view in child order, or null when there is none.
     */
    final TextInfoView getFirstTextView() {
        Iterator iterator = (new TextInfoViewIterator(true)).iterator();
        return iterator.hasNext()?(TextInfoView)iterator.next():null;
    }

    public void setOverlayListener(OverlayListener overlayListener) {
        this.overlayListener = overlayListener;
    }

    /**
     * reticleIndex codes: -1 for the watermark, -2 for the title, Integer.MIN_VALUE for no
     * selection or a placeholder, otherwise a position among the saved free texts.
     */
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.moment = new Moment();
        ss.moment.order = this.hasTitle?0:1;
        this.writeToMoment(ss.moment);
        if(this.reticle != null) {
            if(this.reticle.content == this.watermarkView) {
                ss.reticleIndex = -1;
            } else if(this.reticle.content == this.titleView) {
                ss.reticleIndex = -2;
            } else if(this.reticle.content instanceof TextInfoView && ((TextInfoView)this.reticle.content).placeholder) {
                // A placeholder is not written to the moment, so nothing is reselected.
                ss.reticleIndex = Integer.MIN_VALUE;
            } else {
                // The index counts the views that writeToMoment saves, in TextInfoViewIterator(true)
                // order. The default branch of onRestoreInstanceState walks that same order to find
                // the view again.
                int index = 0;
                Iterator iterator = (new TextInfoViewIterator(true)).iterator();

                int foundIndex;
                while(true) {
                    if(iterator.hasNext()) {
                        TextInfoView tiv = (TextInfoView)iterator.next();
                        if(this.reticle.content != tiv) {
                            if(!tiv.placeholder && tiv.getVisibility() == View.VISIBLE) {
                                // Example: children A (saved), placeholder P and selected B give
                                // index 1; after restore, setMoment recreates only A and B, so
                                // index 1 is B again.
                                ++index;
                            }
                            continue;
                        }

                        foundIndex = index;
                        break;
                    }

                    foundIndex = -1;
                    break;
                }

                // A selection that is not among the free text views, such as a hidden one, ends
                // the walk with -1 and throws.
                if(foundIndex < 0) {
                    throw new IllegalStateException("Could not find index of reticle");
                }

                ss.reticleIndex = foundIndex;
            }
        }

        return ss;
    }

    protected void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Children are rebuilt before reselecting, because every selection code refers to the
        // newly created views.
        this.setMoment(ss.moment);
        switch(ss.reticleIndex) {
            case Integer.MIN_VALUE:
                break;
            case -2:
                this.selectView(this.titleView);
                break;
            case -1:
                this.selectView(this.watermarkView);
                break;
            default:
                int selectIndex = ss.reticleIndex;
                View selectView = null;
                Iterator iterator = (new TextInfoViewIterator(true)).iterator();

                while(iterator.hasNext()) {
                    TextInfoView tiv = (TextInfoView)iterator.next();
                    // Counts down through the free text views in the same order that
                    // onSaveInstanceState counted them.
                    if(selectIndex == 0) {
                        selectView = tiv;
                        break;
                    }
                    --selectIndex;
                }

                this.selectView(selectView);
        }

    }

    /**
     * Pairs a child with the Rect that its detector's drag and click events share; onLayout
     * resizes that Rect in place.
     */
    private static class GestureInfo {
        View view;
        Rect bounds;

        private GestureInfo() {
        }
    }

    /**
     * Iterates over TextInfoView children in child-index order; excludeFixed drops the watermark
     * and title.
     */
    public class TextInfoViewIterator implements Iterable<TextInfoView> {
        final boolean excludeFixed;

        public TextInfoViewIterator(boolean excludeFixed) {
            this.excludeFixed = excludeFixed;
        }

        public Iterator<TextInfoView> iterator() {
            return new Iterator() {
                int last = -1;
                // The child count is read once when the iterator is created, so children added or
                // removed during iteration are not seen.
                int count = EditMomentOverlayLayout.this.getChildCount();
                int index = -1;

                // Advances to the next TextInfoView child, skipping the watermark and title when excludeFixed is set.
                public boolean hasNext() {
                    // index equal to last means the current match was already returned, so the
                    // next one is sought. Otherwise index already sits on an unreturned match, so
                    // repeated hasNext calls do not skip ahead.
                    if(this.index == this.last) {
                        do {
                            if(++this.index >= this.count) {
                                return false;
                            }

                            View child = EditMomentOverlayLayout.this.getChildAt(this.index);
                            if(child instanceof TextInfoView && (!TextInfoViewIterator.this.excludeFixed || child != EditMomentOverlayLayout.this.watermarkView && child != EditMomentOverlayLayout.this.titleView)) {
                                return true;
                            }
                        } while(this.index < this.count);

                        return false;
                    }
                    return true;
                }

                // Records the returned position in last and returns null once the children run
                // out.
                public Object next() {
                    TextInfoView ret = null;
                    if(this.hasNext()) {
                        this.last = this.index;
                        ret = (TextInfoView)EditMomentOverlayLayout.this.getChildAt(this.index);
                    }

                    return ret;
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    public interface ViewCallbacks {
        RectF fillLayoutBounds(RectF out);
    }

    /**
     * selectView, clearSelection and the click listener call this without a null check.
     */
    public interface OverlayListener {
        boolean canSelectView();

        void onTextViewSelected(TextInfoView view, boolean isWatermark);

        void onTextViewClicked(TextInfoView view, boolean isWatermark);

        void onSelectionCleared();
    }

    protected static class SavedState extends BaseSavedState {
        /**
         * Rebuilds state from a parcel through the constructor that reads the fields in the order
         * writeToParcel wrote them.
         */
        public static final Creator<SavedState> CREATOR = new Creator() {
            public final EditMomentOverlayLayout.SavedState createFromParcel(Parcel in) {
                return new EditMomentOverlayLayout.SavedState(in);
            }

            public final EditMomentOverlayLayout.SavedState[] newArray(int size) {
                return new EditMomentOverlayLayout.SavedState[size];
            }
        };
        private int reticleIndex;
        private Moment moment;

        public SavedState(Parcelable superState) {
            super(superState);
            // Integer.MIN_VALUE is the code for no selection to restore.
            this.reticleIndex = Integer.MIN_VALUE;
            this.moment = null;
        }

        public SavedState(Parcel in) {
            super(in);
            this.reticleIndex = Integer.MIN_VALUE;
            this.moment = null;
            // The moment is read before reticleIndex, the same order writeToParcel uses; changing
            // one side without the other corrupts the state.
            this.moment = (Moment)in.readParcelable(Moment.class.getClassLoader());
            this.reticleIndex = in.readInt();
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(this.moment, 0);
            out.writeInt(this.reticleIndex);
        }
    }
}
