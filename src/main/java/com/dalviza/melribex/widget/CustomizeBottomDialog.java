/*
 * Builds and shows a bottom sheet dialog with a title and two tappable rows, each with an icon and
 * text, all inflated from one layout. Tapping either row's text closes the dialog, and the first
 * row can also pass the tap on to a listener from the caller.
 */
package com.dalviza.melribex.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;

public class CustomizeBottomDialog {

    public static void showTwoLineBottomSheet(final Context context,
                                              String titleText,
                                              Integer line1Image,
                                              Integer line2Image,
                                              String line1Text,
                                              String line2Text,
                                              final View.OnClickListener line1ClickListener) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.two_line_bottom_sheet, null);
        final ImageView line1ImageView = (ImageView) contentView.findViewById(R.id.line1_image);
        final ImageView line2ImageView = (ImageView) contentView.findViewById(R.id.line2_image);
        final TextView line1TextView = (TextView) contentView.findViewById(R.id.line1_text);
        final TextView line2TextView = (TextView) contentView.findViewById(R.id.line2_text);
        final TextView titleView = (TextView) contentView.findViewById(R.id.title_view);

        // Each value is applied only when it is non-null, so passing null leaves whatever the
        // layout already shows for that view.
        Optional.ofNullable(line1Image).ifPresent(line1ImageView::setImageResource);
        Optional.ofNullable(line2Image).ifPresent(line2ImageView::setImageResource);
        Optional.ofNullable(line1Text).ifPresent(line1TextView::setText);
        Optional.ofNullable(line2Text).ifPresent(line2TextView::setText);
        Optional.ofNullable(titleText).ifPresent(titleView::setText);

        // The content is attached before the click handlers are wired and before show() is called
        // at the end.
        dialog.setContentView(contentView);

        // The caller's listener, if any, runs first and receives the tapped text view. The dialog
        // is dismissed afterwards, so a null listener makes the tap only close the dialog.
        line1TextView.setOnClickListener(view -> {
            Optional.ofNullable(line1ClickListener).ifPresent(listener -> listener.onClick(view));
            dialog.dismiss();
        });

        // The second line has no listener of its own; it only dismisses the dialog
        line2TextView.setOnClickListener(view -> {
            View.OnClickListener line2ClickListener = null;
            Optional.ofNullable(line2ClickListener).ifPresent(listener -> listener.onClick(view));
            dialog.dismiss();
        });

        // The dialog is not returned, so the caller keeps no handle to it. In this code, only taps
        // on the two row texts dismiss it.
        dialog.show();
    }
}
