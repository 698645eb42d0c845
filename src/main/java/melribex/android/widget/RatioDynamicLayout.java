/*
 * Places each child at a point given as a fraction of the padded interior, with gravity choosing
 * whether the child's edge or middle sits on that point. Params come from XML ratios or from code.
 * A child can instead be centered or anchored for one pass, after which onLayout turns its
 * computed position back into ratios through horizontalRatio and verticalRatio, so later passes
 * keep it in place. onMeasure takes the offered size, and onLayout measures the children again
 * against the interior before placing them.
 */
package melribex.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.dalviza.melribex.R;

public class RatioDynamicLayout extends ViewGroup {

    /**
     * Scratch size reused for every child in onLayout; it holds only the last child measured.
     */
    private Point childSize = new Point();

    public RatioDynamicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RatioDynamicLayout(Context context) {
        this(context, null);
    }

    public RatioDynamicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the full offered size, padding included, and this view
        // then takes that size exactly.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int ws = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.AT_MOST);
        final int hs = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i += 1) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Forcing layout makes measure recompute even when the spec has not changed.
                child.forceLayout();
                child.measure(ws, hs);
            }
        }
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        );
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        // parentHeight and parentWidth are the summed padding on each axis, so renderHeight and
        // renderWidth are the interior size that every ratio is a fraction of.
        final float top = getPaddingTop();
        final float left = getPaddingLeft();
        final float parentHeight = top + getPaddingBottom();
        final float parentWidth = left + getPaddingRight();
        final float renderHeight = getMeasuredHeight() - parentHeight;
        final float renderWidth = getMeasuredWidth() - parentWidth;
        final int ws = MeasureSpec.makeMeasureSpec((int) renderWidth, MeasureSpec.AT_MOST);
        final int hs = MeasureSpec.makeMeasureSpec((int) renderHeight, MeasureSpec.AT_MOST);
        for (int i = 0; i < childCount; i += 1) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // realX and realY are the child's top and bottom edges; realX2 and realY2 are its
                // left and right edges, in the order child.layout takes them.
                float realX = 0;
                float realY = 0;
                float realX2;
                float realY2;
                final LayoutParams lay = (LayoutParams) child.getLayoutParams();
                child.forceLayout();
                child.measure(ws, hs);
                // Point fields are int, so the halving below truncates: a 51 px child has a
                // half-size of 25.
                childSize.y = child.getMeasuredHeight();
                childSize.x = child.getMeasuredWidth();
                if (lay.center) {
                    // The centered position is half the interior minus half the child, with no top
                    // padding added, and it is saved as a ratio so the next pass takes the ratio
                    // branch.
                    float centerY = (renderHeight / 2) - (childSize.y / 2);
                    realX = centerY;
                    realY = centerY + childSize.y;
                    lay.yRatio = verticalRatio((lay.gravity & Gravity.VERTICAL_GRAVITY_MASK), realX, realY, top, renderHeight);
                } else if (lay.anchorPoint != null) {
                    // The child is centered on the anchor whatever its gravity; gravity only
                    // decides which point of the child the saved ratio describes.
                    realX = lay.anchorPoint.y - (childSize.y / 2);
                    realY = realX + childSize.y;
                    lay.yRatio = verticalRatio((lay.gravity & Gravity.VERTICAL_GRAVITY_MASK), realX, realY, top, renderHeight);
                } else {
                    // Example: with yRatio 0.5, an interior height of 800, top padding of 20 and a
                    // child height of 100, the ratio point is 400; CENTER_VERTICAL gives top 370,
                    // BOTTOM gives 320, and any other gravity gives 420.
                    int paddledY = (int) (lay.yRatio * renderHeight);
                    switch (lay.gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                        case Gravity.CENTER_VERTICAL:
                            realX = paddledY + top - (childSize.y / 2);
                            break;
                        case Gravity.BOTTOM:
                            realX = paddledY + top - childSize.y;
                            break;
                        default:
                            realX = paddledY + top;
                    }
                    realY = realX + childSize.y;
                }
                if (lay.center) {
                    float centerX = (renderWidth / 2) - (childSize.x / 2);
                    realX2 = centerX;
                    realY2 = centerX + childSize.x;
                    lay.xRatio = horizontalRatio((lay.gravity & Gravity.HORIZONTAL_GRAVITY_MASK), realX2, realY2, left, renderWidth);
                } else if (lay.anchorPoint != null) {
                    realX2 = lay.anchorPoint.x - (childSize.x / 2);
                    realY2 = realX2 + childSize.x;
                    lay.xRatio = horizontalRatio((lay.gravity & Gravity.HORIZONTAL_GRAVITY_MASK), realX2, realY2, left, renderWidth);
                } else {
                    int adjustedX = (int) (lay.xRatio * renderWidth);
                    switch (lay.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            realX2 = adjustedX + left - (childSize.x / 2);
                            break;
                        case Gravity.RIGHT:
                            realX2 = adjustedX + left - childSize.x;
                            break;
                        default:
                            realX2 = left + adjustedX;
                    }
                    realY2 = realX2 + childSize.x;
                }
                // Centering and anchoring are one-shot requests; the computed ratios persist.
                lay.anchorPoint = null;
                lay.center = false;

                // Float edges are truncated to int, with no clamping, so a ratio near 1 with
                // top-left gravity puts the child past the padded edge.
                child.layout((int) realX2, (int) realX, (int) realY2, (int) realY);
            }
        }
    }

    /**
     * Inverse of the ratio placement, picking the left edge, right edge or midpoint by gravity.
     * Example: posA 370, posB 470, padding 20, size 800 and center gravity give (50 + 370 - 20) /
     * 800 = 0.5.
     */
    private static float horizontalRatio(int gravity, float posA, float posB, float padding, float renderSize) {
        switch (gravity) {
            case Gravity.LEFT:
                return (posA - padding) / renderSize;
            case Gravity.RIGHT:
                return (posB - padding) / renderSize;
            case Gravity.CENTER_HORIZONTAL:
                return (((((posB - posA) / 2) + posA) - padding) / renderSize);
            default:
                return (posA - padding) / renderSize;
        }
    }

    private static float verticalRatio(int gravity, float posA, float posB, float padding, float renderSize) {
        switch (gravity) {
            case Gravity.TOP:
                return (posA - padding) / renderSize;
            case Gravity.BOTTOM:
                return (posB - padding) / renderSize;
            case Gravity.CENTER_VERTICAL:
                return (((((posB - posA) / 2) + posA) - padding) / renderSize);
            default:
                return (posA - padding) / renderSize;
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of any other type are rebuilt by the copy overload, so their ratios and gravity
        // start at zero.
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
     * Per-child placement state that onLayout both reads and writes.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public Point anchorPoint = null;
        public boolean center = false;
        public float xRatio;
        public float yRatio;

        public float aspectRatio;
        public int gravity;

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray lay = c.obtainStyledAttributes(attrs, R.styleable.RatioDynamicLayout);
            xRatio = lay.getFloat(R.styleable.RatioDynamicLayout_x, 0);
            yRatio = lay.getFloat(R.styleable.RatioDynamicLayout_y, 0);
            aspectRatio = lay.getFloat(R.styleable.RatioDynamicLayout_ratio, 0);
            // With no gravity attribute this is -1, which after masking matches no case, so the
            // child's top-left corner sits on the ratio point.
            gravity = lay.getInt(R.styleable.PercentLayout_android_layout_gravity, -1);
            lay.recycle();
        }

        /**
         * Copies only the width and height; ratios and gravity stay 0, which places the child
         * top-left.
         */
        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams() {
            this(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.xRatio = 0;
            this.yRatio = 0;
        }
    }
}
