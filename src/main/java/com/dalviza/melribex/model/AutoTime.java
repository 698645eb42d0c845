package com.dalviza.melribex.model;

public enum AutoTime {
    INSTAGRAM(15000, "Instagram"),
    MELRIBEX(30000, "Melribex");

    private long duration;

    private String name;

    AutoTime(long duration, String name) {
        this.duration = duration;
        this.name = name;
    }

    public final long duration() {
        return duration;
    }

    /**
     * Display name. CloudMelribex matches server values against name(), e.g. "INSTAGRAM", not
     * against this.
     */
    public final String source() {
        return name;
    }
}
