/*
 * Holds one tool-strip entry: an icon resource id, a title resource id, and the click listener run
 * when the entry is tapped.
 */
package com.dalviza.melribex.activity.editMoment;

import android.view.View;

public class EditMomentAction {
    int iconRes;
    int titleRes;
    View.OnClickListener listener;

    public EditMomentAction(int iconRes, int titleRes, View.OnClickListener listener) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.listener = listener;
    }

}
