/*
 * Two presets, each pairing a long duration with a name string; nothing shown reads either back.
 */
package com.dalviza.melribex.api.melribex;

public enum AutoTime {
    INSTAGRAM (15000L, "Instagram"),
    MELRIBEX (30000L, "Melribex");

    private long duration;
    private String name;
    AutoTime(long duration, String name) {
        this.duration = duration;
        this.name = name;
    }
}
