/*
 * Builds a bottom sheet dialog whose content is a vertical list of BottomSheetListItem rows. The
 * Builder creates the dialog and an empty container up front. Each addItem overload fills in
 * defaults and passes on to the six-argument version, which appends one row. create then attaches
 * the container and opens the sheet fully expanded.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.dalviza.melribex.R;
import com.dalviza.melribex.util.LayoutParamsBuilder;

public class BottomSheetDialogs {
    public static class Builder {

        private final Context context;
        BottomSheetDialog dialog;
        /**
         * The view that will hold the list items.
         */
        private LinearLayout container;
        /**
         * Read once in pixels from a dimension resource and applied with COMPLEX_UNIT_PX, so it is
         * not scaled a second time.
         */
        private final float textSize;

        public Builder(@NonNull Context context) {
            this.context = context;
            textSize = context.getResources().getDimension(R.dimen.fg_bottom_sheet_textsize);
            dialog = new BottomSheetDialog(context);

            this.container = new LinearLayout(context);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the list spans the full sheet width and
            // its height grows with the rows.
            this.container.setLayoutParams(LayoutParamsBuilder.newLinearParams().width(-1).height(-2).params);
            this.container.setOrientation(LinearLayout.VERTICAL);
        }

        public final Builder addItem(final String label) {
            // Adds a label-only row in light grey with no icon and no listener, so tapping it just
            // dismisses the dialog.
            return addItem(label, Typeface.NORMAL, context.getResources().getColor(R.color.fg_color_light_grey_text), null, null);
        }

        public final Builder addItem(@StringRes int labelRes, @Nullable final View.OnClickListener clickListener) {
            return addItem(context.getString(labelRes), Typeface.NORMAL, clickListener);
        }

        public final Builder addItem(@StringRes int labelRes, final Drawable drawable, @Nullable final View.OnClickListener clickListener) {
            return addItem(context.getString(labelRes), Typeface.NORMAL, Color.BLACK, drawable, clickListener);
        }

        public final Builder addItem(@NonNull final String label, final int textStyle, @Nullable final View.OnClickListener clickListener) {
            return addItem(label, textStyle, Color.BLACK, null, clickListener);
        }

        public final Builder addItem(@NonNull final String label,
                                     final int textStyle,
                                     final int textColor,
                                     final Drawable drawable,
                                     final View.OnClickListener clickListener) {
            return addItem(label, textStyle, textColor, drawable, clickListener, textSize);
        }

        public final Builder addItem(@NonNull final String label,
                                     final int textStyle,
                                     final int textColor,
                                     final Drawable drawable,
                                     final View.OnClickListener clickListener,
                                     float localTextSize) {
            final BottomSheetListItem view = new BottomSheetListItem(context);
            view.setLabelText(label);
            view.setTextStyle(textStyle);
            view.setTextColor(textColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX,localTextSize);
            // Without a drawable the icon container is set to GONE, so the label takes the space
            // instead of leaving an empty gap.
            if (drawable != null) {
                view.setIconDrawable(drawable);
                view.setIconEnabled(true);
            } else {
                view.setIconEnabled(false);
            }
            // Every row dismisses the dialog before it runs its own listener, which may be null.
            view.setOnClickListener(v -> {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            });

            this.container.addView(view);

            return this;
        }

        public final BottomSheetDialog create() {
            // setContentView must come first: it places the container inside the dialog's bottom
            // sheet frame, and that parent is the view BottomSheetBehavior.from looks up.
            dialog.setContentView(container);
            // STATE_EXPANDED opens the sheet at full height, so a long list is not cut off at the
            // collapsed peek height.
            BottomSheetBehavior.from((View) container.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
            return dialog;
        }
    }
}
