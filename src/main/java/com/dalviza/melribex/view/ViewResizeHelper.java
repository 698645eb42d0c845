package com.dalviza.melribex.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.dalviza.melribex.api.creation.Dimension;

/**
 * This is a utility class which leverages the capabilities of ViewTreeObserver for View resizing
 */
public class ViewResizeHelper
{

    /**
     * The callback interface declares no methods and resizeWithCallback never reads the callback.
     * Passing this instance or null therefore behaves the same.
     */
    private static final ViewResizeCallback defaultCallback = new ViewResizeCallback() {};

    /**
     * This enum represents various anchoring options when resizing a View by scaling.
     */
    public enum ResizeAnchor
    {
        WIDTH,
        HEIGHT,
        SMALLEST,
        LARGEST,
        NONE
    }

    /**
     * Callback which can be passed along with a resizing operation.
     */
    public interface ViewResizeCallback
    {
    }

    /**
     * Shortcut callback implementation
     */
    public static class ViewResizeCallbackAdapter implements ViewResizeCallback {}

    /**
     * Resize by using anchor and new Dimension
     * @param view The view which to resize
     * @param dimension Desired dimension
     * @param anchor Anchor
     */
    public static void resize(final View view, final Dimension dimension,
                              final ResizeAnchor anchor) {
        resizeWithCallback(view,
                           dimension.outputWidth,
                           dimension.outputHeight,
                           anchor,
                           defaultCallback);
    }

    /**
     * Resize by using anchor and width, height
     * @param view The view which to resize
     * @param width Desired width
     * @param height Desired height
     * @param anchor Anchor
     */
    public static void resize(final View view,
                              final int width,
                              final int height,
                              final ResizeAnchor anchor) {
        resizeWithCallback(view, width, height, anchor, null);
    }

    /**
     * Internal method for the actual resizing. If the resize can't be applied yet, it falls back
     * to a pre draw listener.
     */
    private static void resizeWithCallback(final View view,
                                           final int width,
                                           final int height,
                                           final ResizeAnchor anchor,
                                           final ViewResizeCallback callback) {
        if (view != null) {
            // When the view has no size yet for the anchor, the resize is retried once at the next
            // pre-draw, after layout. If that retry still finds no size, nothing changes and the
            // result is ignored.
            if (!applyResize(view, width, height, anchor)) {
                ViewTreeObserver observer = view.getViewTreeObserver();

                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        applyResize(view, width, height, anchor);

                        // Fetches the observer again rather than reusing the one captured above,
                        // which may no longer be alive when pre-draw fires. Removing the listener
                        // makes it one-shot.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);

                        // Returning true lets the current frame draw.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Resizes the given view by using the dimension. If the view is null or has no size yet for
     * the given anchor, we cannot apply resize.
     * @param anchor Determines if we should use the set width or the requested width ratio to
     *               resize.
     * @param dimension New dimension
     * @return Returns if the resize was applied immediately.
     */
    protected static boolean applyResize(final View view,
                                         final Dimension dimension,
                                         final ResizeAnchor anchor)
    {
        return applyResize(view, dimension.outputWidth, dimension.outputHeight, anchor);
    }

    /**
     * Resizes the given view by using the width and height. If the view is null or has no size
     * yet for the given anchor, we cannot apply resize.
     * @param anchor Determines if we should use the set width or the requested width ratio to
     *               resize.
     * @return Returns if the resize was applied immediately.
     */
    protected static boolean applyResize(final View view,
                                         final int width,
                                         final int height,
                                         ResizeAnchor anchor)
    {
        boolean available = false;

        if (view != null)
        {
            // The anchored side must already be measured, because the other side is derived from
            // it.
            switch (anchor)
            {
                case WIDTH:
                    available = view.getWidth() > 0;
                    break;

                case HEIGHT:
                    available = view.getHeight() > 0;
                    break;

                case SMALLEST:
                    // SMALLEST needs both sides above zero. LARGEST needs only one.
                    available = Math.min(view.getHeight(), view.getWidth()) > 0;
                    break;

                case LARGEST:
                    available = Math.max(view.getHeight(), view.getWidth()) > 0;
                    break;

                case NONE:
                    // NONE sets absolute sizes, so it applies even before layout.
                    available = true;
                    break;
            }
        }

        if (available)
        {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            // Resolves SMALLEST or LARGEST to a concrete side. SMALLEST keeps the shorter current
            // side and LARGEST keeps the longer. For a square view, SMALLEST keeps the height and
            // LARGEST keeps the width.
            if (anchor == ResizeAnchor.SMALLEST)
            {
                if (view.getHeight() > view.getWidth())
                {
                    anchor = ResizeAnchor.WIDTH;
                }
                else
                {
                    anchor = ResizeAnchor.HEIGHT;
                }
            }
            else if (anchor == ResizeAnchor.LARGEST)
            {
                if (view.getHeight() > view.getWidth())
                {
                    anchor = ResizeAnchor.HEIGHT;
                }
                else
                {
                    anchor = ResizeAnchor.WIDTH;
                }
            }

            if (anchor == ResizeAnchor.WIDTH)
            {
                // Keeps the current width and matches the requested ratio using integer math that
                // truncates. For example, width 1080 with 16x9 requested gives height 1080*9/16 =
                // 607. Width must be nonzero here.
                layoutParams.height = view.getWidth() * height / width;
            }
            else if (anchor == ResizeAnchor.HEIGHT)
            {
                // Keeps the current height. For example, height 600 with 4x3 requested gives width
                // 600*4/3 = 800. Height must be nonzero here.
                layoutParams.width = view.getHeight() * width / height;
            }
            else if (anchor == ResizeAnchor.NONE)
            {
                layoutParams.height = height;
                layoutParams.width = width;
            }

            // Re-setting the params requests a new layout pass.
            view.setLayoutParams(layoutParams);
        }

        return available;
    }
}
