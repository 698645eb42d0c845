package com.dalviza.melribex.util;

import android.app.Activity;
import android.graphics.Rect;
import android.support.annotation.IdRes;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Optional;
import com.dalviza.melribex.BaseActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class Views {

    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    /*
     * Check to see if view is visible on the screen. Will return look at view to see if itself or its
     * parent's window is visible.
     * - returns true, if view is visible.
     */
    public static boolean isViewVisible(View view) {
        Rect localRect = new Rect();
        boolean shouldExecuteOnPreDraw = view.getGlobalVisibleRect(localRect);
        // A context that is not a BaseActivity counts as focused.
        boolean fragHasFocus = Optional.of(view.getContext()).filter(BaseActivity.class::isInstance).map(BaseActivity.class::cast).map(activity -> !activity.paused).orElse(true);
        // Every condition must hold, including a non-zero share of the view's height inside the
        // screen.
        return view.getVisibility() == View.VISIBLE && view.isShown() && view.getWindowVisibility() == View.VISIBLE && getVisibleHeightRatio(view) > 0 && fragHasFocus && shouldExecuteOnPreDraw;
    }

    /**
     * The position of the view's top-left corner in the coordinates of the ancestor, which must
     * contain it.
     */
    public static android.graphics.Point getOffsetInAncestor(android.view.ViewGroup ancestor, View view) {
        final Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        ancestor.offsetDescendantRectToMyCoords(view, rect);
        return new android.graphics.Point(rect.left, rect.top);
    }

    public static <T extends View> T findView(View root, @IdRes int id) {
        // Unchecked cast: asking for the wrong type fails with ClassCastException at the caller.
        return (T) root.findViewById(id);
    }

    public static void setViewHeight(View view, int height) {
        // The view must already have layout params, or this dereferences null.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public static float getVisibleHeightRatio(View view) {
        // Read from the current display metrics on each use, so rotation is picked up.
        float screenHeight = view.getResources().getDisplayMetrics().heightPixels;
        float viewHeight = view.getHeight();

        // A view not yet measured reports height 0 and counts as invisible.
        if (screenHeight == 0 || viewHeight == 0) {
            return 0;
        }

        int[] coordinates = new int[2];
        view.getLocationOnScreen(coordinates);

        float absoluteHeight = 0;
        // coordinates[1] is the view's top edge on screen.
        float viewBottomY = coordinates[1];
        float screenBottomY = absoluteHeight + screenHeight;
        float viewActualBottomY = viewBottomY + viewHeight;

        // VIEW IS WAY BELOW THE SCREEN
        if (viewBottomY > screenBottomY) {
            return 0;
        }

        // VIEW IS WAY ABOVE THE SCREEN
        if (viewActualBottomY <= absoluteHeight) {
            return 0;
        }

        float intersectionTop = Math.min(viewActualBottomY, screenBottomY);
        float visibleViewportHeight = 0;

        // VIEW IS ABOVE THE SCREEN
        if (viewBottomY < absoluteHeight) {
            // Example: top -50, height 200: bottom at 150, so 150 px visible, ratio 0.75.
            visibleViewportHeight = intersectionTop;
        } else { // VIEW IS VISIBLE
            // Example: screen 1000, view top 900, height 200: 100 px visible, ratio 0.5.
            visibleViewportHeight = (intersectionTop - viewBottomY);
        }

        return visibleViewportHeight / viewHeight;
    }

    public static float getVisibleWidthRatio(View view) {
        // Read from the current display metrics on each use, so rotation is picked up.
        float screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        float viewWidth = view.getWidth();

        if (screenWidth == 0 || viewWidth == 0) {
            return 0;
        }

        int[] coordinates = new int[2];
        view.getLocationOnScreen(coordinates);

        float absoluteWidth = 0;
        // coordinates[0] is the view's left edge on screen.
        float viewRightX = coordinates[0];
        float screenRightX = absoluteWidth + screenWidth;
        float viewActualRightX = viewRightX + viewWidth;

        // VIEW IS WAY RIGHT OF THE SCREEN
        if (viewRightX > screenRightX) {
            return 0;
        }

        // VIEW IS WAY LEFT OF THE SCREEN
        if (viewActualRightX <= absoluteWidth) {
            return 0;
        }

        float intersectionLeft = Math.min(viewActualRightX, screenRightX);
        float visibleViewportWidth = 0;

        // VIEW IS PARTLY LEFT OF THE SCREEN
        if (viewRightX < absoluteWidth) {
            visibleViewportWidth = intersectionLeft;
        } else { // VIEW IS VISIBLE
            // Example: screen 1080, view left 980, width 200: 100 px visible, ratio 0.5.
            visibleViewportWidth = (intersectionLeft - viewRightX);
        }

        return visibleViewportWidth / viewWidth;
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    // NOTE: This should work in most situations where the anchor's width is not
    // dependent on the width of its child items (e.g. a stretched LinearLayout)
    public static void alignCenterAfterLayout(View view, View anchor) {
        // Posted so both widths are read after the pending layout pass.
        anchor.post(() -> {
            // Example: view x=100, width 200 (centre 200); anchor width 80 puts anchor x at 160.
            anchor.setX(view.getX() + view.getWidth() / 2.0f - anchor.getWidth() / 2.0f);
        });
    }

}
