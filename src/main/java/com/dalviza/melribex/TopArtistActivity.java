/*
 * Shows the top-artists screen by placing a MusicFragment into its container under a fixed title.
 */
package com.dalviza.melribex;

import android.os.Bundle;

import com.dalviza.melribex.music.MusicFragment;

/**
 * Hosts a {@link MusicFragment}.
 */
public class TopArtistActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_artist);
        configureActionBar(false, true);
        setTitle(R.string.fg_string_fan_100);
        // On recreation the fragment manager restores the fragment itself; replacing it here would
        // discard the restored one and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new MusicFragment()).commit();
        }
    }
}
