package com.dalviza.melribex.upgrade;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * DialogFragment whose show and dismiss fall back to other calls
 * instead of failing with an IllegalStateException.
 */

public class SSDialogFragment extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {

        // A null manager is ignored, so show never throws for it.
        if (manager == null) return;

        // If the normal show throws IllegalStateException, the fragment is added in a transaction
        // on the same manager under the same tag.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
            // allow in case of IllegalStateException
        } catch (IllegalStateException e) {
            dismissAllowingStateLoss();
        }
    }
}
