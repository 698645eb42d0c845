// Stand-in for com.google.android.exoplayer.DecoderInfo of ExoPlayer r1 (not served): the name of
// a platform decoder and whether it can change resolution while decoding.
package com.google.android.exoplayer;

public final class DecoderInfo {

    public final String name;
    public final boolean adaptive;

    DecoderInfo(String name, boolean adaptive) {
        this.name = name;
        this.adaptive = adaptive;
    }
}
