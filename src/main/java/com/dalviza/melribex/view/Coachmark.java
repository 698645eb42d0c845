/*
 * Shows a hint layer over an activity. show() finds the Activity behind the context and checks the
 * per-name flag in shared preferences. It then adds a transparent clickable overlay to the content
 * view and, after layout, places one bubble per Target through placeBubble. Each bubble's side is
 * picked by fits() from the target's direction and fallbacks, then clamped inside the content.
 * dismiss() detaches the overlay and clears the field, which also cancels a placement still
 * pending.
 */
package com.dalviza.melribex.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-screen hint: a coloured bubble of text placed next to one or more views of the current
 * activity, over its content. A tap anywhere takes it away. How often it shows is kept under its
 * name in the "Coachmark" preferences (reset with {@link #resetAll(Context)}).
 */
public class Coachmark {

    /**
     * File name of the shared preferences; inside it, each coachmark's key is its name, holding
     * true once shown.
     */
    private static final String PREFS_NAME = "Coachmark";

    public enum ShowPolicy {
        /** Shown the first time only. */
        Once,
        /** Shown on every call of show(). */
        EachTime
    }

    /**
     * In sp; read when the bubbles are placed, not when show() is called.
     */
    public float textSize = 14f;

    public ShowPolicy showPolicy = ShowPolicy.Once;

    private final Context context;

    private final String name;

    private final int backgroundColor;

    private final int textColor;

    /**
     * Bubbles are placed in this order, and later ones are drawn over earlier ones where they
     * overlap.
     */
    private final List<Target> targets = new ArrayList<>();

    /**
     * Non-null only between show() and dismiss(); the posted placement checks it to learn whether
     * it was dismissed first.
     */
    private FrameLayout overlay;

    public Coachmark(Context context, String name, int backgroundColor, int textColor) {
        this.context = context;
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /**
     * Forgets which coachmarks were shown, so each shows again.
     */
    public static void resetAll(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context makes every Context reach the same preferences
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public Coachmark setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public Coachmark setShowPolicy(ShowPolicy showPolicy) {
        this.showPolicy = showPolicy;
        return this;
    }

    public Coachmark setShowOnce(boolean once) {
        return setShowPolicy(once ? ShowPolicy.Once : ShowPolicy.EachTime);
    }

    public Coachmark addTarget(Target target) {
        targets.add(target);
        return this;
    }

    public boolean isShowing() {
        // Requires the overlay to still be attached, so an overlay removed by other code counts as
        // not showing.
        return overlay != null && overlay.getParent() != null;
    }

    /**
     * Shows the bubbles once the targets are laid out, unless the policy says this coachmark was
     * already seen.
     */
    public void show() {
        // Only an Activity has the content view to attach to; an application context yields null
        // and nothing is shown.
        final Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        final SharedPreferences prefs = prefs(context);
        // With EachTime the stored flag is ignored, but it is still written below.
        if (showPolicy == ShowPolicy.Once && prefs.getBoolean(name, false)) {
            return;
        }
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // The flag is written before anything is displayed, so a coachmark counts as seen even if
        // none of its bubbles end up placed.
        prefs.edit().putBoolean(name, true).apply();

        overlay = new FrameLayout(activity);
        // Clickable, so a tap anywhere is taken by the overlay and dismisses it instead of
        // reaching the views underneath.
        overlay.setClickable(true);
        overlay.setBackgroundColor(Color.TRANSPARENT);
        overlay.setOnClickListener(v -> dismiss());
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Posting waits until the overlay has been laid out, when content has its size and the
        // targets have their final positions; if dismiss() ran in between, overlay is null and
        // nothing is placed.
        overlay.post(() -> {
            if (overlay == null) {
                return;
            }
            for (Target target : targets) {
                placeBubble(content, target);
            }
        });
    }

    public void dismiss() {
        if (overlay != null && overlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    private void placeBubble(ViewGroup content, Target target) {
        // A view with no window token is not attached, so its position cannot be measured.
        if (target.view == null || target.view.getWindowToken() == null) {
            return;
        }
        final Rect anchor = new Rect();
        target.view.getDrawingRect(anchor);
        // Converts the view's rect to content coordinates, the same frame the overlay's margins
        // use, since the overlay fills content.
        content.offsetDescendantRectToMyCoords(target.view, anchor);

        final TextView bubble = new TextView(context);
        // Padding is in dp, defaulting to 10 when unset or not positive; vertical padding is half,
        // so 10dp gives 10 by 5 pixels at a density of 1.
        final int pad = dp(target.padding > 0 ? target.padding : 10);
        bubble.setPadding(pad, pad / 2, pad, pad / 2);
        bubble.setText(target.textRes);
        bubble.setTextColor(textColor);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        bubble.setGravity(Gravity.CENTER);
        final GradientDrawable shape = new GradientDrawable();
        shape.setColor(backgroundColor);
        shape.setCornerRadius(dp(6));
        bubble.setBackground(shape);
        bubble.setOnClickListener(v -> dismiss());

        final int width = content.getWidth();
        final int height = content.getHeight();
        // AT_MOST lets the text wrap within the content's size, so bw and bh are the bubble's
        // natural size, at most width by height.
        bubble.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        final int bw = bubble.getMeasuredWidth();
        final int bh = bubble.getMeasuredHeight();

        // Tries the direction, then the first and second fallback, and takes the first that fits;
        // unset fallbacks are skipped, and if none fits the primary is kept. With anchor top 20
        // and bh 60, North fails (20 - 60 < 0) and a South fallback wins if anchor.bottom + 60 <=
        // height.
        Target.Direction direction = target.direction;
        for (Target.Direction candidate : new Target.Direction[]{target.direction, target.firstFallback, target.secondFallback}) {
            if (candidate != null && fits(candidate, anchor, bw, bh, width, height)) {
                direction = candidate;
                break;
            }
        }
        int left;
        int top;
        // Centres the bubble along the anchor's side: anchor left 100, width 200 and bw 120 give
        // left = 100 + 100 - 60 = 140.
        final float along = 0.5f;
        switch (direction) {
            case North:
                left = anchor.left + Math.round(anchor.width() * along) - bw / 2;
                top = anchor.top - bh;
                break;
            case East:
                left = anchor.right;
                top = anchor.top + Math.round(anchor.height() * along) - bh / 2;
                break;
            case West:
                left = anchor.left - bw;
                top = anchor.top + Math.round(anchor.height() * along) - bh / 2;
                break;
            case South:
            default:
                left = anchor.left + Math.round(anchor.width() * along) - bw / 2;
                top = anchor.bottom;
                break;
        }
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bw, bh);
        // Clamps the bubble inside content, covering the axis fits() does not check: with width
        // 1000 and bw 120, left 950 becomes 880 and -30 becomes 0. A bubble wider than content
        // ends at 0.
        params.leftMargin = Math.max(0, Math.min(left, width - bw));
        params.topMargin = Math.max(0, Math.min(top, height - bh));
        overlay.addView(bubble, params);
    }

    /**
     * Checks only the side's own axis: whether the bubble's full height (North, South) or width
     * (East, West) fits between the anchor and the content edge.
     */
    private static boolean fits(Target.Direction direction, Rect anchor, int bw, int bh, int width, int height) {
        switch (direction) {
            case North:
                return anchor.top - bh >= 0;
            case South:
                return anchor.bottom + bh <= height;
            case East:
                return anchor.right + bw <= width;
            case West:
                return anchor.left - bw >= 0;
            default:
                return false;
        }
    }

    /**
     * Converts dp to whole pixels using the display density, rounding to the nearest pixel.
     */
    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    private static Activity findActivity(Context context) {
        // Walks down the chain of wrapped base contexts; an Activity is itself a ContextWrapper,
        // so it is tested before unwrapping.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * One view a coachmark points at, with the text shown beside it.
     */
    public static class Target {

        public enum Direction {
            North, South, East, West
        }

        /** The side of the view the text is placed on. */
        public Direction direction = Direction.South;

        private final View view;

        /**
         * Null until set; a null fallback is skipped when the side is chosen.
         */
        private Direction firstFallback;

        private Direction secondFallback;

        private int textRes;

        private int padding;

        private boolean highlight;

        public Target(View view) {
            this.view = view;
        }

        public Target setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        /** Used when the text doesn't fit on the first side. */
        public Target withFirstFallback(Direction direction) {
            this.firstFallback = direction;
            return this;
        }

        /** Used when the text fits on neither the first side nor the first fallback. */
        public Target withSecondFallback(Direction direction) {
            this.secondFallback = direction;
            return this;
        }

        public Target setPadding(Direction side, int paddingDp) {
            this.padding = paddingDp;
            return this;
        }

        public Target setText(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public Target text(int textRes) {
            return setText(textRes);
        }

        public Target withText(int textRes) {
            return setText(textRes);
        }

        public Target highlight() {
            this.highlight = true;
            return this;
        }
    }
}
