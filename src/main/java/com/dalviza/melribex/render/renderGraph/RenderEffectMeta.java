package com.dalviza.melribex.render.renderGraph;

/**
 * One filter or vibe as listed in the filters/*.properties assets: its name, its lookup texture
 * under filters/, an optional overlay image under overlays/, and its strength. The strength starts
 * at the default from the properties file and is changed in place as the user adjusts it, so one
 * meta object carries the current value for its effect.
 */
public class RenderEffectMeta {
    public float strength;
    public final String name;
    public final String filterFile;
    public final String overlayFile;

    public RenderEffectMeta(float strength, String name, String filterFile, String overlayFile) {
        this.strength = strength;
        this.name = name;
        this.filterFile = filterFile;
        this.overlayFile = overlayFile;
    }

    @Override
    public String toString() {
        return name + " (" + filterFile + (overlayFile != null ? ", " + overlayFile : "") + ") " + strength;
    }
}
