/*
 * Holds shared drawing state: the chosen brush, the palette entry and its selected shade, and the
 * stack of finished and in-progress strokes. Each mutator updates a field and pushes the new value
 * into a BehaviorRelay, which replays its latest value to every new subscriber of the observe
 * methods. A stroke is built by one startPath call followed by addPointToPath calls for later
 * points, and undoPath drops the newest stroke. getInstance lazily creates one controller that all
 * callers share.
 */
package com.dalviza.melribex.creation;

import com.dalviza.melribex.R;
import com.dalviza.melribex.creation.view.DrawingToolsColorCellView.Colors;
import com.jakewharton.rxrelay.BehaviorRelay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import rx.Observable;

public class DrawingController {
  private static DrawingController instance;

  private int colorIndex = 0;
  private BehaviorRelay<BrushType> brushTypeRelay = BehaviorRelay.create();
  private BehaviorRelay<Integer> colorIndexRelay = BehaviorRelay.create();
  private BehaviorRelay<Colors> colorRelay = BehaviorRelay.create();

  private Stack<DrawPath> drawPaths = new Stack<DrawPath>();
  /**
   * Not seeded in the constructor, so subscribers receive no count until the first startPath.
   */
  private BehaviorRelay<Integer> pathCountRelay = BehaviorRelay.create();

  /**
   * Twenty-one palette entries; the first is built from five color values and each of the others
   * from one.
   */
  private static final List<Colors> colors =
      Collections.unmodifiableList(new ArrayList<Colors>() {{
        add(new Colors(0xFF00BCD4, 0xFFFF5770, 0xFFFFC107, 0xFF36D324, 0xFF8329E2));
        add(new Colors(0xFFFFFFFF));
        add(new Colors(0xFF000000));
        add(new Colors(0xFF02F7B9));
        add(new Colors(0xFFFFC107));
        add(new Colors(0xFFFC5870));
        add(new Colors(0xFFDE26E0));
        add(new Colors(0xFFFF8700));
        add(new Colors(0xFFF81E1E));
        add(new Colors(0xFF8329E2));
        add(new Colors(0xFFFF3194));
        add(new Colors(0xFF218CFF));
        add(new Colors(0xFF00E3F3));
        add(new Colors(0xFF36D324));
        add(new Colors(0xFFEACDA7));
        add(new Colors(0xFFBD9158));
        add(new Colors(0xFF643900));
        add(new Colors(0xFFE7E7E7));
        add(new Colors(0xFFABABAB));
        add(new Colors(0xFF656565));
        add(new Colors(0xFF222222));
      }});

  private DrawingController() {
    // Seeding these three relays gives the first subscribers NORMAL, index 0 and entry 0 right
    // away.
    brushTypeRelay.call(BrushType.NORMAL);
    colorIndexRelay.call(colorIndex);
    colorRelay.call(colors.get(colorIndex));
  }

  public static DrawingController getInstance() {
    if (instance == null) {
      instance = new DrawingController();
    }
    return instance;
  }

  /**
   * Mutates the current Colors entry in place by setting selectedIndex from getNextIndex, then
   * re-emits the index and the entry so observers pick up the new shade.
   */
  public void applyColor() {
    Colors color = colors.get(colorIndex);
    color.selectedIndex = color.getNextIndex();
    colorIndexRelay.call(colorIndex);
    colorRelay.call(color);
  }

  public void startPath(float x, float y) {
    // The color is read once and stored as an int, so changing the selection later does not
    // recolor strokes already drawn.
    drawPaths.push(new DrawPath(colors.get(colorIndex).getSelectedColor(), x, y));
    pathCountRelay.call(drawPaths.size());
  }

  /**
   * Requires a prior startPath, because peek on an empty Stack throws EmptyStackException.
   */
  public void addPointToPath(float x, float y) {
    drawPaths.peek().addPoint(x, y);
  }

  public Stack<DrawPath> getDrawPaths() {
    return drawPaths;
  }

  public void undoPath() {
    // On an empty stack nothing is popped and no count is emitted.
    if (drawPaths.size() > 0) {
      drawPaths.pop();
      pathCountRelay.call(drawPaths.size());
    }
  }

  /**
   * colorIndex must lie in 0..colors.size()-1, that is 0..20, because colors.get rejects anything
   * else.
   */
  public void setColorIndex(int colorIndex) {
    this.colorIndex = colorIndex;
    colorIndexRelay.call(colorIndex);
    colorRelay.call(colors.get(colorIndex));
  }

  public int getColorIndex() {
    return colorIndex;
  }

  public List<Colors> getColors() {
    return colors;
  }

  public void setBrushType(BrushType brushType) {
    brushTypeRelay.call(brushType);
  }

  public Observable<BrushType> observeBrushType() {
    return brushTypeRelay;
  }

  public Observable<Integer> observeColorIndex() {
    return colorIndexRelay;
  }

  public Observable<Colors> observeColor() {
    return colorRelay;
  }

  public Observable<Integer> observePathCount() {
    return pathCountRelay;
  }

  public enum BrushType {
    NORMAL(R.id.brush_normal, R.drawable.fg_icon_brush),
    ANGLED(R.id.brush_angled, R.drawable.fg_icon_angle_brush),
    GLITTER(R.id.brush_glitter, R.drawable.fg_icon_glitter_brush),
    NINJA(R.id.brush_ninja, R.drawable.fg_icon_ninja_brush),
    EMOJI(R.id.brush_emoji, R.drawable.fg_icon_emoji_brush);

    private final int viewId;
    private final int drawableId;

    BrushType(int viewId, int drawableId) {
      this.viewId = viewId;
      this.drawableId = drawableId;
    }

    /**
     * Scans all five constants and returns null when none carries viewId, so callers must handle
     * null.
     */
    public static BrushType fromViewId(int viewId) {
      for (BrushType brushType : values()) {
        if (brushType.viewId == viewId) {
          return brushType;
        }
      }
      return null;
    }

    public int getDrawableId() {
      return drawableId;
    }
  }
}
