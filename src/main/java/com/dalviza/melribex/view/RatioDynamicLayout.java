package com.dalviza.melribex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;

/**
 * Places each child at a fraction of the padded area. Depending on its gravity, the fraction marks
 * the child's left/top edge, its centre, or its right/bottom edge.
 */
public class RatioDynamicLayout extends ViewGroup {
    /** Reused holder for the measured size of the child being laid out */
    private Point childSize = new Point();

    public RatioDynamicLayout(Context context) {
        this(context, null);
    }

    public RatioDynamicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioDynamicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
        1 pass: measure all child views with AT_MOST flag within the available size.
        2 pass: measure this view with EXACTLY flag at the available size.
         */
        int sizePassMode = MeasureSpec.AT_MOST;

        // Only the sizes are kept and the parent's modes are dropped, so children are bounded by
        // whatever size was passed, even under UNSPECIFIED.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int widthSpec = MeasureSpec.makeMeasureSpec(w, sizePassMode);
        int heightSpec = MeasureSpec.makeMeasureSpec(h, sizePassMode);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Reset the layout params so that we re-assign w/h specs
                child.forceLayout();
                child.measure(widthSpec, heightSpec);
            }
        }

        // Now we know how much we have to layout.
        sizePassMode = MeasureSpec.EXACTLY;
        widthSpec = MeasureSpec.makeMeasureSpec(w, sizePassMode);
        heightSpec = MeasureSpec.makeMeasureSpec(h, sizePassMode);

        // Reports exactly the size the parent passed, so this layout never wraps its content.
        super.onMeasure(widthSpec, heightSpec);
    }

    /** Layout child views using their child ratios within the bounds of this ViewGroup */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        final float pTop = getPaddingTop();
        final float pLeft = getPaddingLeft();
        // pBottom and pRight are summed padding per axis, not edges. Available area is the
        // measured size minus both paddings.
        final float pBottom = pTop + getPaddingBottom();
        final float pRight = getPaddingLeft() + getPaddingRight();

        // If there's any extra padding, we compensate with it.
        final float avHeight = getMeasuredHeight() - pBottom;
        final float avWidth = getMeasuredWidth() - pRight;

        // Children are measured again against the padded area, because onMeasure bounded them by
        // the unpadded size.
        final int heightSpec = MeasureSpec.makeMeasureSpec((int) avHeight, MeasureSpec.AT_MOST);
        final int widthSpec = MeasureSpec.makeMeasureSpec((int) avWidth, MeasureSpec.AT_MOST);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // The cast holds because checkLayoutParams and generateLayoutParams give every
                // child this LayoutParams type.
                LayoutParams p = (LayoutParams) child.getLayoutParams();

                // top, left, bottom, right
                float ay, ax, ab, ar;

                // Reset the layout params so that we re-assign w/h specs
                child.forceLayout();
                child.measure(widthSpec, heightSpec);
                childSize.y = child.getMeasuredHeight();
                childSize.x = child.getMeasuredWidth();

                // If we are centered or anchored, we compute the ratios here from the resulting
                // position and store them in the layout params.
                if (p.centered) {
                    // This ratio is derived from the child's own vertical gravity, just as the
                    // horizontal branch keeps the child's own horizontal gravity.
                    final int gravity = p.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    // Example: avHeight 400 and a 100-tall child give ay 150 and ab 250. With TOP
                    // gravity the stored ratio is then (150 - pTop) / 400.
                    ay = avHeight / 2 - childSize.y / 2;
                    ab = ay + childSize.y;
                    p.verticalRatio = computeVerticalRatio(gravity, ay, ab, pTop, avHeight);
                } else if (p.anchorPoint != null) {
                    final int gravity = p.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    // The anchor point is the child's centre in this view's coordinates. Storing
                    // the ratio keeps the position after the anchor is cleared.
                    ay = p.anchorPoint.y - (childSize.y / 2);
                    ab = ay + childSize.y;
                    p.verticalRatio = computeVerticalRatio(gravity, ay, ab, pTop, avHeight);
                } else {
                    // Example: avHeight 400 and verticalRatio 0.25 give offsetY 100. With BOTTOM
                    // gravity, a 40-tall child spans pTop+60 to pTop+100.
                    int offsetY = (int) (avHeight * p.verticalRatio);

                    switch (p.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                        case Gravity.BOTTOM:
                            ay = pTop + offsetY - childSize.y;
                            break;
                        case Gravity.CENTER_VERTICAL:
                            ay = pTop + offsetY - (childSize.y / 2);
                            break;
                        case Gravity.TOP:
                        default:
                            ay = pTop + offsetY;
                            break;
                    }
                    ab = ay + childSize.y;
                }

                // If X-Centered or anchored, save the resulting ratio to the layout params
                if (p.centered) {
                    final int gravity = p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    ax = avWidth / 2 - childSize.x / 2;
                    ar = ax + childSize.x;
                    p.horizontalRatio = computeHorizontalRatio(gravity, ax, ar, pLeft, avWidth);
                } else if (p.anchorPoint != null) {
                    final int gravity = p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    ax = p.anchorPoint.x - (childSize.x / 2);
                    ar = ax + childSize.x;
                    p.horizontalRatio = computeHorizontalRatio(gravity, ax, ar, pLeft, avWidth);
                } else {
                    // Same mapping on x: RIGHT pins the child's right edge at the ratio, and
                    // CENTER_HORIZONTAL pins its middle.
                    int offsetX = (int) (avWidth * p.horizontalRatio);

                    switch (p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.RIGHT:
                            ax = pLeft + offsetX - childSize.x;
                            break;
                        case Gravity.CENTER_HORIZONTAL:
                            ax = pLeft + offsetX - (childSize.x / 2);
                            break;
                        case Gravity.LEFT:
                        default:
                            ax = pLeft + offsetX;
                            break;
                    }

                    ar = ax + childSize.x;
                }

                // Consume the anchor point here.
                p.anchorPoint = null;
                p.centered = false;

                child.layout((int) ax, (int) ay, (int) ar, (int) ab);
            }
        }
    }

    /**
     * Given a horizontal gravity/ position of a view with output bounds left/right, derive the
     * ratio relative to the view bounds left/right.
     * @see Gravity#HORIZONTAL_GRAVITY_MASK
     */
    private static float computeHorizontalRatio(int gravity, float left, float right, float pLeft, float avWidth) {
        // Inverse of the offset switch in onLayout. It takes the edge or centre the gravity pins
        // and divides its distance from the left padding by avWidth. An avWidth of 0 yields
        // Infinity or NaN.
        switch (gravity) {
            case Gravity.RIGHT:
                return ((right) - pLeft) / avWidth;
            case Gravity.CENTER_HORIZONTAL:
                return ((left + (right - left) / 2) - pLeft) / avWidth;
            case Gravity.LEFT:
            default:
                return ((left) - pLeft) / avWidth;
        }
    }

    /**
     * Given a vertical gravity/ position of a view with output bounds top/bottom, derive the ratio
     * relative to the view bounds top/bottom.
     * @see Gravity#VERTICAL_GRAVITY_MASK
     */
    private static float computeVerticalRatio(int gravity, float top, float bottom, float pTop, float avHeight) {
        // Vertical counterpart. Example: BOTTOM with bottom 250, pTop 10 and avHeight 400 gives
        // 0.6.
        switch (gravity) {
            case Gravity.BOTTOM:
                return ((bottom) - pTop) / avHeight;
            case Gravity.CENTER_VERTICAL:
                return ((top + (bottom - top) / 2) - pTop) / avHeight;
            case Gravity.TOP:
            default:
                return ((top) - pTop) / avHeight;
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Per-child layout information associated with RatioDynamicLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int gravity;

        /** [0.0-1.0] fraction of bounds for x position */
        public float horizontalRatio;
        /** [0.0-1.0] fraction of bounds for y position */
        public float verticalRatio;
        public float weight;

        /** Point used once during the next layout, then cleared */
        public Point anchorPoint = null;
        public boolean centered = false;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Attribute indices 0 to 3 follow the order of R.styleable.RatioDynamicLayout. Unset
            // gravity is -1, and -1 masked matches no switch case, so onLayout falls to its
            // TOP/LEFT defaults.
            TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.RatioDynamicLayout);
            horizontalRatio = params.getFloat(R.styleable.RatioDynamicLayout_horizontalRatio, 0f);
            verticalRatio = params.getFloat(R.styleable.RatioDynamicLayout_verticalRatio, 0f);
            weight = params.getFloat(R.styleable.RatioDynamicLayout_layoutWeight, 0f);
            gravity = params.getInt(R.styleable.RatioDynamicLayout_android_layout_gravity, -1);
            params.recycle();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            // Copies only width and height. Ratios, gravity and weight start at 0, and the anchor
            // and centred flags start off.
            super(source);
        }

        public LayoutParams() {
            this(WRAP_CONTENT, WRAP_CONTENT);
            horizontalRatio = 0;
            verticalRatio = 0;
        }
    }
}
