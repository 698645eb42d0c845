package com.dalviza.melribex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

    public static void showKeyboard(final View view) {
        // Posting defers the call to the view's UI thread after pending work. This lets it run
        // from code that is still setting the view up.
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        });
    }

    public static void hideKeyboard(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding needs the window token, which exists only once the view is attached to a
                // window.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * True when the soft keyboard covers part of the activity's window: the visible part of the
     * window is shorter than its root view by more than a quarter of the root's height.
     */
    public static boolean isKeyboardShown(final Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        final View root = activity.getWindow().getDecorView().getRootView();
        final Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        final int rootHeight = root.getHeight();
        return rootHeight > 0 && rootHeight - visible.bottom > rootHeight / 4;
    }
}
