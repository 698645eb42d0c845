/*
 * Collects a title and option rows by string resource id, then builds and shows an AlertDialog
 * whose content is a vertical LinearLayout of tappable text rows. The labels and listeners lists
 * are filled only together by addOption, so row i pairs label i with listener i. Rows appear in
 * the order they were added.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalviza.melribex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that offers a list of choices, one row each. Tapping a row closes the dialog and
 * runs that row's listener with the tapped row.
 */
public class MultiChoiceDialogBuilder {

    private final Context context;

    private int titleRes;

    private final List<Integer> labels = new ArrayList<>();

    private final List<View.OnClickListener> listeners = new ArrayList<>();

    public MultiChoiceDialogBuilder(Context context) {
        this.context = context;
    }

    public MultiChoiceDialogBuilder setTitle(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    public MultiChoiceDialogBuilder addOption(int labelRes, View.OnClickListener listener) {
        labels.add(labelRes);
        listeners.add(listener);
        return this;
    }

    /**
     * A last row that only closes the dialog.
     */
    public MultiChoiceDialogBuilder addCancel() {
        return addOption(R.string.fg_string_cancel, null);
    }

    public AlertDialog show() {
        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(list);
        // The int field starts at 0, so 0 means no title was set and the dialog shows none.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // The dialog is created before the rows so that each row's click lambda can capture it and
        // dismiss it.
        final AlertDialog dialog = builder.create();
        // 16dp rounded to pixels. At density 2.0, pad is 32, so each row gets 48px on the sides
        // and 32px above and below.
        final int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics()));
        for (int i = 0; i < labels.size(); i++) {
            final TextView row = new TextView(context);
            row.setText(labels.get(i));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(pad * 3 / 2, pad, pad * 3 / 2, pad);
            row.setClickable(true);
            final View.OnClickListener listener = listeners.get(i);
            // Dismisses before calling the listener. A null listener, as from addCancel, makes the
            // tap a plain close.
            row.setOnClickListener(view -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(view);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        dialog.show();
        return dialog;
    }
}
