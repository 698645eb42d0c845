/*
 * Loads the filter and vibe lists from asset properties files and keeps the current selection of
 * each. An entry named "None" in either list becomes the default selection. The mode field decides
 * which list the index, strength, name and count getters act on. Selection changes publish on
 * changeRelay, and setMode also publishes the current name on nameRelay, which PreviewGLRenderer
 * watches, while the renderer reads currentFilter and currentVibe on every frame.
 */
package com.dalviza.melribex.creation.renderer;

import android.content.res.AssetManager;

import com.dalviza.melribex.MelribexApplication;
import com.dalviza.melribex.R;
import com.dalviza.melribex.render.renderGraph.RenderEffectMeta;
import com.dalviza.melribex.util.IO;
import com.dalviza.melribex.util.Strings;
import com.jakewharton.rxrelay.PublishRelay;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class RenderManager {
    public enum Type {
        VIBES,
        FILTERS,
    }

    public Type mode = Type.VIBES;
    public RenderEffectMeta noneFilter;
    public RenderEffectMeta currentFilter;
    RenderEffectMeta noneVibe;
    public RenderEffectMeta currentVibe;

    /**
     * Kept in file order, so the indices from currentIndex and getEffectAt match the numbered
     * entries.
     */
    List<RenderEffectMeta> filters = new ArrayList<>();
    List<RenderEffectMeta> vibes = new ArrayList<>();

    /**
     * In the code here, only setMode emits on it.
     */
    public PublishRelay<String> nameRelay = PublishRelay.create();
    /**
     * Emits null on every selection change made through the setters, the apply methods or setMode.
     */
    PublishRelay<Void> changeRelay = PublishRelay.create();

    /**
     * currentStrength, setStrength and currentName assume a current meta: without a "None" entry
     * in a file and before any selection, that current field stays null.
     */
    public RenderManager() {
        filters = loadEffects("filters.properties", "filter");
        vibes = loadEffects("vibes.properties", "vibe");
    }

    private List<RenderEffectMeta> loadEffects(String configFile, String prefix) {
        List<RenderEffectMeta> response = new ArrayList<>();

        final AssetManager assetManager = MelribexApplication.getAppContext().getAssets();
        InputStream dataIn = null;
        try {
            Properties filtersProperties = new Properties();
            // Both files are read from the "filters" asset folder, e.g.
            // "filters/vibes.properties".
            dataIn = assetManager.open("filters" + File.separator + configFile);
            filtersProperties.load(dataIn);

            // Entries are numbered from 0; the first one without a name ends the list.
            for(int i = 0; i < filtersProperties.size(); i++){
                String filename = filtersProperties.getProperty( prefix + "." + i + ".filename");
                String name = filtersProperties.getProperty( prefix + "." + i + ".name");
                String strengthValue = filtersProperties.getProperty( prefix + "." + i + ".default_strength");
                String purpose = filtersProperties.getProperty( prefix + "." + i + ".overlay");

                if ( Strings.isEmpty(name) ) {
                    break;
                }

                float defaultStrength = 1.0f;
                // A missing strength means 1.0; a malformed value throws NumberFormatException out
                // of the constructor.
                if (strengthValue != null) defaultStrength = Float.parseFloat(strengthValue);

                RenderEffectMeta meta = new RenderEffectMeta(defaultStrength, name, filename, purpose);
                // Matched ignoring case; a later "None" replaces the stored none meta, but the
                // current selection keeps the first one found.
                if ("None".equalsIgnoreCase(name)) {
                    if (prefix.equals("filter")) {
                        noneFilter = meta;
                        if (currentFilter == null) {
                            currentFilter = noneFilter;
                        }
                    } else if (prefix.equals("vibe")) {
                        noneVibe = meta;
                        if (currentVibe == null) {
                            currentVibe = noneVibe;
                        }
                    }
                }

                response.add(meta);
            }
        } catch (IOException e) {
            // An unreadable or missing asset fails the constructor with an unchecked exception.
            throw new RuntimeException(e);
        } finally {
            IO.closeQuietly((Closeable) dataIn);
        }
        return response;
    }

    /**
     * Returns -1 when the current meta is not in its list.
     */
    public final int currentIndex() {
        int index = 0;
        switch (mode) {
            case FILTERS:
                index = filters.indexOf(currentFilter);
                break;
            case VIBES:
                index = vibeIndex();
                break;
        }
        return index;
    }

    public final float currentStrength() {
        float strength = 0.0f;
        switch (mode) {
            case FILTERS:
                strength = currentFilter.strength;
                break;
            case VIBES:
                strength = currentVibe.strength;
                break;
        }
        return strength;
    }

    public final void setStrength(float strength) {
        switch (mode) {
            case FILTERS:
                currentFilter.strength = strength;
                break;
            case VIBES:
                currentVibe.strength = strength;
                break;
        }
    }

    public final String currentName() {
        String name;
        switch (mode) {
            case FILTERS:
                name = currentFilter.name;
                break;
            case VIBES:
                name = currentVibe.name;
                break;
            default:
                name = MelribexApplication.getAppContext().getString(R.string.fg_string_filter_none);
                break;
        }
        return name;
    }

    public final int countForMode() {
        int count = 0;
        switch (mode) {
            case FILTERS:
                count =  filterCount();
                break;
            case VIBES:
                count = vibeCount();
                break;
        }
        return count;
    }

    /**
     * currentName is read after the mode changes, so nameRelay emits the name for the new mode.
     */
    public final void setMode(Type mode1) {
        mode = mode1;
        changeRelay.call(null);
        nameRelay.call(currentName());
    }

    /**
     * Only the upper bound is checked: an index past the end gives null, but a negative index
     * throws.
     */
    public final RenderEffectMeta getEffectAt(int index, Type type) {
        RenderEffectMeta ret = null;
        switch (type) {
            case FILTERS:
                if (index < filters.size()) {
                    ret = filters.get(index);
                }
                break;
            case VIBES:
                if (index < vibes.size()) {
                    ret = vibes.get(index);
                }
                break;
        }

        return ret;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final List<RenderEffectMeta> getEffects(Type type) {
        switch (type) {
            case FILTERS:
                return filters;
            case VIBES:
                return vibes;
            default:
                return null;
        }

    }

    /**
     * Returns the first entry whose name equals filterName exactly (case-sensitive), or null when
     * none does; findVibe works the same way.
     */
    public final RenderEffectMeta findFilter(BasicFilterInfo filter) {
        for (RenderEffectMeta f: filters) {
            if (f.name.equals(filter.filterName)) {
                return f;
            }
        }
        return null;
    }

    public final RenderEffectMeta findVibe(BasicFilterInfo vibe) {
        for (RenderEffectMeta f: vibes) {
            if (f.name.equals(vibe.filterName)) {
                return f;
            }
        }
        return null;
    }

    public final int filterCount() {
        return filters.size();
    }

    /**
     * Null resets the selection to the "None" filter; nameRelay is not notified, and
     * setCurrentVibe works the same way.
     */
    public final void setCurrentFilter(RenderEffectMeta meta) {
        currentFilter = meta == null ? noneFilter : meta;
        changeRelay.call(null);
    }

    /**
     * The strength is written into the shared meta from the list, so it stays with that entry; an
     * unknown name leaves the selection as it is and emits nothing. applyVibe follows the same
     * steps.
     */
    public final void applyFilter(BasicFilterInfo filter) {
        if (filter != null) {
            for (RenderEffectMeta meta: filters) {
                if (meta.name.equals(filter.filterName)) {
                    currentFilter = meta;
                    currentFilter.strength = filter.filterStrength;
                    changeRelay.call(null);
                    break;
                }
            }

        }
    }

    public final int vibeCount() {
        return vibes.size();
    }

    public final void setCurrentVibe(RenderEffectMeta meta) {
        currentVibe = meta == null ? noneVibe : meta;
        changeRelay.call(null);
    }

    public final void applyVibe(BasicFilterInfo vibe) {
        if (vibe != null) {
            for (RenderEffectMeta meta: vibes) {
                if (meta.name.equals(vibe.filterName)) {
                    currentVibe = meta;
                    currentVibe.strength = vibe.filterStrength;
                    changeRelay.call(null);
                    break;
                }
            }
        }
    }

    /**
     * How many effects are on: the filter and the vibe each count when they are not "None".
     */
    public final int getActiveEffectCount() {
        int count = 0;
        if (currentFilter != null && currentFilter != noneFilter) {
            count++;
        }
        if (currentVibe != null && currentVibe != noneVibe) {
            count++;
        }
        return count;
    }

    /**
     * Returns -1 if the current vibe is not in the list, e.g. while it is still null.
     */
    public final int vibeIndex() {
        return vibes.indexOf(currentVibe);
    }
}
