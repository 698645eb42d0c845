/*
 * Reports the paint strokes applied to a creation. The caller fills the public brushes list and
 * the undo flag. sendEvent reduces the brushes to distinct preset names and distinct colors and
 * sends those to Amplitude with counts.
 */
package com.dalviza.melribex.metrics.events.creation;

import com.dalviza.melribex.creation.renderer.BeatBrush;
import com.dalviza.melribex.metrics.AbstractMetricsEvent;
import com.dalviza.melribex.render.renderGraph.BeatBrushParams;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PaintAppliedEvent extends AbstractMetricsEvent {
    private final String eventName = "Paint Applied";
    /**
     * Must be set to a non-null list before sending, because sendEvent iterates it and reads its
     * size.
     */
    public List<BeatBrush> brushes = null;
    public boolean undoUsed = false;

    public PaintAppliedEvent() {
    }

    @Override
    protected final void sendEvent() {
        Set<String> beatBrushTypes = new HashSet<>();
        Set<String> layerColors = new HashSet<>();

        for (final BeatBrush brush : brushes) {
            beatBrushTypes.add(BeatBrushParams.presetName(brush.getBeatbrushType()));
            // The mask drops the alpha byte, so 0x80FF0000 becomes "#FF0000". Colors that differ
            // only in alpha count as one color.
            layerColors.add(String.format("#%06X", 0xFFFFFF & brush.getColor()));
        }

        int paintSplatterBrushCount = 0;

        // "Number Of Colors Applied" counts distinct colors, while "Number Of Paths" counts every
        // brush, including repeats.
        trackAmplitudeArgs("Paint Applied",
                "Colors Applied",               layerColors,
                "Number Of Colors Applied",     layerColors.size(),
                "Paintbrush Used",              beatBrushTypes,
                "Undo Used",                    undoUsed,
                "Number Of Paths",              brushes.size(),
                "Paint Splatter Count", paintSplatterBrushCount
        );
    }
}
