package com.dalviza.melribex.util;

import android.content.Context;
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
}
