/*
 * createIntent packs a Melribex as a parcelable extra, and onCreate reads it back under the same
 * key, so the activity expects to be started with that intent.
 */
package com.dalviza.melribex.activity.melribex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalviza.melribex.R;
import com.dalviza.melribex.RxBaseActivity;
import com.dalviza.melribex.api.melribex.Melribex;
import com.dalviza.melribex.api.melribex.Flipagrams;
import com.dalviza.melribex.util.ActivityConstants;

/**
 * Shows no layout of its own. It copies the melribex's share link, toasts the result and finishes
 * at once.
 */
public class CopyShareLinkActivity extends RxBaseActivity{
    public static String EXTRA_MELRIBEX = ActivityConstants.extraName("MELRIBEX");

    /**
     * EXTRA_MELRIBEX is the only key onCreate reads, so an intent built another way must use it
     * too.
     */
    public static Intent createIntent(Context context, Melribex melribex){
        return new Intent(context, CopyShareLinkActivity.class)
                .putExtra(EXTRA_MELRIBEX, melribex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        Melribex melribex = bundle.getParcelable(EXTRA_MELRIBEX);
        // The boolean from copyLink chooses between the success and failure toast.
        boolean done = Flipagrams.copyLink(melribex);
        Toast.makeText(this, done ? R.string.fg_string_copy_share_link_successfully : R.string.fg_string_copy_share_link_fail, Toast.LENGTH_SHORT).show();
        finish();
    }
}
