/*
 * Edits a LayoutParams object in place through chained setters and, through applyTo, hands that
 * same object to a view. The factory methods either wrap a view's existing params or create new
 * ones with MATCH_PARENT width and WRAP_CONTENT height. The Dp setters convert through
 * Styles.dipToPixels with the application context and truncate to whole pixels. The margin setters
 * cast to MarginLayoutParams, and gravity only takes effect for LinearLayout and FrameLayout
 * params.
 */
package com.dalviza.melribex.util;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalviza.melribex.MelribexApplication;

/**
 * Builder pattern for layout params.
 */
public class LayoutParamsBuilder {

    public static class Builder<T extends LayoutParams> {
        /**
         * The params object being edited; every setter changes this same instance rather than a
         * copy.
         */
        public T params;

        public Builder(T lparams) {
            this.params = lparams;
        }

        /**
         * setLayoutParams makes the view use the edited params and asks for a new layout, which
         * plain field writes on params already attached to a view do not.
         */
        public final Builder applyTo(View view) {
            view.setLayoutParams(params);
            return this;
        }

        public final Builder width(int width) {
            params.width = width;
            return this;
        }
        public final Builder height(int height) {
            params.height = height;
            return this;
        }
        /**
         * The margin setters cast params to MarginLayoutParams, so on params from newParams they
         * throw ClassCastException.
         */
        public final Builder leftMargin(int margin) {
            MarginLayoutParams mparams = (MarginLayoutParams) params;
            mparams.leftMargin = margin;
            return this;
        }

        public final Builder rightMargin(int margin) {
            MarginLayoutParams mparams = (MarginLayoutParams) params;
            mparams.rightMargin = margin;
            return this;
        }

        public final Builder topMargin(int margin) {
            MarginLayoutParams mparams = (MarginLayoutParams) params;
            mparams.topMargin = margin;
            return this;
        }

        public final Builder bottomMargin(int margin) {
            MarginLayoutParams mparams = (MarginLayoutParams) params;
            mparams.bottomMargin = margin;
            return this;
        }

        /**
         * The (int) cast drops the fraction of the pixel value, so 10.5 px becomes 10.
         */
        public final Builder widthDp(int width) {
            Context context = MelribexApplication.getAppContext();
            params.width = (int) Styles.dipToPixels(context, width);
            return this;
        }
        public final Builder heightDp(int height) {
            Context context = MelribexApplication.getAppContext();
            params.height = (int) Styles.dipToPixels(context, height);
            return this;
        }
        public final Builder rightMarginDp(int margin) {
            Context context = MelribexApplication.getAppContext();
            MarginLayoutParams mparams = (MarginLayoutParams) params;
            mparams.rightMargin = (int) Styles.dipToPixels(context, margin);
            return this;
        }

        public final Builder bottomMarginDp(int margin) {
            Context context = MelribexApplication.getAppContext();
            MarginLayoutParams mparams = (MarginLayoutParams) params;
            mparams.bottomMargin = (int) Styles.dipToPixels(context, margin);
            return this;
        }

        /**
         * Sets all four margins to the same converted pixel value.
         */
        public final Builder marginDp(int margin) {
            Context context = MelribexApplication.getAppContext();
            MarginLayoutParams mparams = (MarginLayoutParams) params;
            mparams.leftMargin = (int) Styles.dipToPixels(context, margin);
            mparams.topMargin = (int) Styles.dipToPixels(context, margin);
            mparams.rightMargin = (int) Styles.dipToPixels(context, margin);
            mparams.bottomMargin = (int) Styles.dipToPixels(context, margin);
            return this;
        }

        /**
         * For any other params type, gravity leaves params unchanged and still returns the
         * builder.
         */
        public final Builder gravity(int gravity) {
            if (LinearLayout.LayoutParams.class.isInstance(params)) {
                ((LinearLayout.LayoutParams) params).gravity = gravity;
            } else if(FrameLayout.LayoutParams.class.isInstance(params)) {
                ((FrameLayout.LayoutParams) params).gravity = gravity;
            }
            return this;
        }

    }
    /**
     * The cast to T is unchecked: T is chosen by the caller and not checked against lparams.
     */
    public static <T extends LayoutParams> Builder<T> forParams(LayoutParams lparams) {
        return new Builder<T>((T) lparams);
    }

    /**
     * Wraps the view's own params object, so the view must already have params; with none, the
     * builder holds null and the first setter fails.
     */
    public static <T extends LayoutParams> Builder<T> forView(View view) {
        return forParams(view.getLayoutParams());
    }

    public static Builder<LinearLayout.LayoutParams> newLinearParams() {
        return forParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    public static Builder<FrameLayout.LayoutParams> newFrameParams() {
        return forParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    /**
     * Plain LayoutParams have no margins or gravity, so only width, height and applyTo fit them.
     */
    public static Builder<LayoutParams> newParams() {
        return forParams(new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }
}
