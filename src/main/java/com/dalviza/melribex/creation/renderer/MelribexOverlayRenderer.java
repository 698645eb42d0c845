/*
 * Draws clip overlays onto a canvas: overlays holding TextInfo content are drawn through
 * TextGraphics, and overlays of any other type are left undrawn.
 */
package com.dalviza.melribex.creation.renderer;

import android.graphics.Canvas;

import com.dalviza.melribex.api.creation.TextInfo;
import com.dalviza.melribex.util.TextGraphics;
import com.google.android.exoplayer.melribex.ClipInfo.Overlay;
import com.google.android.exoplayer.melribex.ClipInfo.OverlayRenderer;

public class MelribexOverlayRenderer implements OverlayRenderer {
    @Override
    public final void render(final Overlay overlay, final Canvas canvas) {
        if (overlay.isOfType(TextInfo.class)) {
            TextGraphics.draw((TextInfo) overlay.getContent(), canvas);
        }
    }
}
