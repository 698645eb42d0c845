/*
 * Only afterTextChanged acts: each edit hands a new search to the activity's delayed runner. The
 * before-change and on-change callbacks do nothing.
 */
package com.dalviza.melribex.prefab.place;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches again 2 seconds after the user stops typing, keeping the keyboard up.
 */
final class SearchTextWatcher implements TextWatcher {

    private final PlacePrefabActivity activity;

    SearchTextWatcher(PlacePrefabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        PlacePrefabActivity.runAfterDelay(activity, new Runnable() {
            @Override
            public void run() {
                // Passing false keeps the keyboard up, while the editor action listener passes
                // true.
                PlacePrefabActivity.startSearch(activity, false);
            }
        });
    }
}
