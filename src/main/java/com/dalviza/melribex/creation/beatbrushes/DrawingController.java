/*
 * Holds the drawing tools' state: a brush enum tied to view and icon resources, a shared color
 * palette, the current selections, the strokes drawn, and BehaviorRelays that carry brush, color,
 * size, path, touch, clear and reset events. The constructor seeds the brush, color index and
 * color relays, so subscribers first receive CIRCLE and palette entry 0.
 */
package com.dalviza.melribex.creation.beatbrushes;

import android.graphics.PointF;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.view.DrawingToolsColorCellView.Colors;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawingController {

    public enum BrushType {
        CIRCLE(R.id.brush_circle, R.drawable.fg_icon_brush),
        ANGLED(R.id.brush_angled, R.drawable.fg_icon_angle_brush),
        GLITTER(R.id.brush_angled, R.drawable.fg_icon_glitter_brush),
        NINJA(R.id.brush_ninja, R.drawable.fg_icon_ninja_brush),
        EMOJI(R.id.brush_angled, R.drawable.fg_icon_emoji_brush),
        SPARKLER(R.id.brush_circle, R.drawable.fg_icon_brush);

        private final int viewId;
        public final int iconResId;

        BrushType(int viewId, int drawableResId) {
            this.viewId = viewId;
            this.iconResId = drawableResId;
        }

        /**
         * Returns the first constant in declaration order whose view id matches, or null if none
         * does; GLITTER and EMOJI share ANGLED's id and SPARKLER shares CIRCLE's, so those ids
         * yield ANGLED or CIRCLE.
         */
        public static BrushType fromViewId(int value) {
            BrushType result = null;
            for (BrushType v : values()) {
                if (v.viewId == value) {
                    result = v;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Immutable and shared by every controller; entry 0 holds five colors and each other entry
     * holds one, and index 0 is the starting selection.
     */
    public static final List<Colors> colorPalette = Collections.unmodifiableList(new ArrayList<Colors>() {{
        add(new Colors(0xff00bcd4, 0xffff5770, 0xffffc107, 0xff36d324, 0xff8329e2 ));
        add(new Colors(0xffffffff));
        add(new Colors(0xff000000));
        add(new Colors(0xff02f7b9));
        add(new Colors(0xffffc107));
        add(new Colors(0xfffc5870));
        add(new Colors(0xffde26e0));
        add(new Colors(0xffff8700));
        add(new Colors(0xfff81e1e));
        add(new Colors(0xff8329e2));
        add(new Colors(0xffff3194));
        add(new Colors(0xff218cff));
        add(new Colors(0xff00e3f3));
        add(new Colors(0xff36d324));
        add(new Colors(0xffeacda7));
        add(new Colors(0xffbd9158));
        add(new Colors(0xff643900));
        add(new Colors(0xffe7e7e7));
        add(new Colors(0xffababab));
        add(new Colors(0xff656565));
        add(new Colors(0xff222222));
    }});

    public static List<Colors> getColorPalette() {
        return colorPalette;
    }

    /**
     * Only the constructor pushes colorIndex into its relay; later changes to the field emit
     * nothing by themselves.
     */
    public int colorIndex = 0;
    public int selectedBrushIndex = 0;
    public boolean isDrawing = false;

    /**
     * A BehaviorRelay replays its latest value to each new subscriber, so views that subscribe
     * late still pick up the current state.
     */
    public BehaviorRelay<BrushType> brushTypeRelay = BehaviorRelay.create();
    public BehaviorRelay<Integer> colorIndexRelay = BehaviorRelay.create();
    public BehaviorRelay<Colors> colorRelay = BehaviorRelay.create();
    public BehaviorRelay<Integer> brushSizeRelay = BehaviorRelay.create();
    public BehaviorRelay<BeatBrushPath> pathRelay = BehaviorRelay.create();
    /**
     * Void relays act as pure signals and can only carry null.
     */
    public BehaviorRelay<Void> clearRelay = BehaviorRelay.create();
    public BehaviorRelay<PointF> touchRelay = BehaviorRelay.create();
    public BehaviorRelay<Void> resetRelay = BehaviorRelay.create();
    public int brushWidth;

    public ArrayList<DrawPath> drawPaths = new ArrayList<>();

    public DrawingController() {
        brushTypeRelay.call(BrushType.CIRCLE);
        colorIndexRelay.call(this.colorIndex);
        colorRelay.call(colorPalette.get(this.colorIndex));
    }
}
