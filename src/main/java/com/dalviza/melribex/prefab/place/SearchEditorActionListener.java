package com.dalviza.melribex.prefab.place;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key (search, done or enter) searches at once and hides the keyboard.
 */
final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private final PlacePrefabActivity activity;

    SearchEditorActionListener(PlacePrefabActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A key event is sent for both the press and the release; only the press searches.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        PlacePrefabActivity.startSearch(activity, true);
        return true;
    }
}
