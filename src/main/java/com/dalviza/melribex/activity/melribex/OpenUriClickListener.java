package com.dalviza.melribex.activity.melribex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * When a dialog button is pressed, opens uri with a VIEW intent from the adapter's activity. Both
 * fields are given to the constructor.
 */
final class OpenUriClickListener implements DialogInterface.OnClickListener {
    private final HiddenMelribexDetailViewClickAdapter adapter;
    private final Uri uri;

    OpenUriClickListener(HiddenMelribexDetailViewClickAdapter adapter, Uri uri) {
        this.adapter = adapter;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.adapter.activity.startActivity(new Intent("android.intent.action.VIEW").setData(this.uri));
    }
}
