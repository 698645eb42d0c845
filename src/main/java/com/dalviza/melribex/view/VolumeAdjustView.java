/*
 * Draws a fading volume indicator (a speaker shape, one or two arcs and four bar segments) for the
 * music stream and sets that stream's volume in five steps. The constructor maps the stream's
 * maximum volume to five step values and works out the starting level. setVolumeStep clamps a
 * step, applies it through AudioManager and starts or extends the fade. onDraw advances the
 * Animator's state machine, reports the visible fraction to an optional listener, recomputes
 * ScreenCalculator's geometry when the padded box changes, and draws with paints whose alpha the
 * Animator sets. It schedules another redraw every 33 ms in every state.
 */
package com.dalviza.melribex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.AudioManager;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.annimon.stream.Optional;
import com.annimon.stream.function.Consumer;

public class VolumeAdjustView extends View {
    /**
     * A hosting Context that implements this receives the view from the end of the constructor,
     * after audioManager, volumeSteps and the starting level are set but before any measure or
     * layout.
     */
    public interface Setup {
        void onVolumeViewAttached(final VolumeAdjustView volumeAdjustView);
    }

    private static class Animator {
        /**
         * Fade cycle: VISIBLING lasts fadeInDuration, VISIBLE lasts visibleDuration, INVISIBLING
         * lasts fadeInDuration, then INVISIBLE follows. onDraw makes each transition and resets
         * startTime at each one.
         */
        private enum State {
            INVISIBLE,
            VISIBLING,
            VISIBLE,
            INVISIBLING;
        }

        /**
         * Milliseconds, held as float so that elapsed / duration divides without integer
         * truncation.
         */
        final float fadeInDuration = 500;
        final float visibleDuration = 1000;

        final Paint fillPaint = new Paint();
        final Paint strokePaint = new Paint();

        /**
         * Wall-clock millis when the current state began; both onDraw and obtainPaint measure
         * elapsed time from it.
         */
        long startTime;
        State state = State.INVISIBLE;

        private Optional<Consumer<Float>> listener = Optional.empty();
        /**
         * Float.MIN_VALUE is the smallest positive float, not a negative one, so the first report
         * differs from it even when that report is 0, and it reaches the listener.
         */
        private float lastPercent = Float.MIN_VALUE;

        Animator() {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
            fillPaint.setDither(true);
            fillPaint.setAntiAlias(true);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.WHITE);
            strokePaint.setDither(true);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setAntiAlias(true);
        }

        /**
         * Returns one of two shared Paint objects with its alpha set, so each paint is drawn
         * before the next call changes it. The base opacity is 0x33 for dimmed segments and 0xFF
         * otherwise, then scaled by fade progress. At 250 ms into VISIBLING an undimmed paint gets
         * 255 * 0.5 = 127 after int truncation. VISIBLE keeps the base value and INVISIBLE forces
         * 0.
         */
        final Paint obtainPaint(final boolean fill, final boolean dim) {
            final long currentTime = System.currentTimeMillis();
            final Paint paint = fill ? fillPaint : strokePaint;
            int opacity = dim ? 0x33 : 0xFF;

            switch (state) {
                case INVISIBLE:
                    opacity = 0;
                    break;
                case VISIBLING:
                    opacity *= Math.min(1, (currentTime - startTime) / fadeInDuration);
                    break;
                case INVISIBLING:
                    // Mirrors the fade-in: at 400 ms elapsed the factor is (500 - 400) / 500 =
                    // 0.2, and it is floored at 0 once the fade runs past its length.
                    opacity *= Math.max(0, (fadeInDuration - (currentTime - startTime)) / fadeInDuration);
                    break;
            }

            paint.setAlpha(opacity);

            return paint;
        }

        final void setVisiblePercent(final float percent) {
            // Drops repeated values, so the listener hears each value once, e.g. a single 1 for
            // the whole VISIBLE period.
            if (percent != lastPercent) {
                lastPercent = percent;

                listener.ifPresent(new Consumer<Consumer<Float>>() {
                    @Override
                    public void accept(Consumer<Float> callback) {
                        callback.accept(percent);
                    }
                });
            }
        }
    }

    /**
     * Holds layout values in coordinates local to the padded content box; toScreenX and toScreenY
     * add the box's left and top offset when drawing. onDraw fills these values whenever the box
     * changes.
     */
    private class ScreenCalculator {
        /**
         * Degrees covered by each arc; drawSweepArc centres it on the positive x axis, running
         * from 320° through 360° to 40°.
         */
        final float arcSweep = 80;
        final float barRatio = 0.425f;
        final float halfRatio = 0.6666667f;

        final RectF bounds = new RectF();
        final RectF arcBounds = new RectF();

        float width;
        float height;

        float centerY;
        float barLength;

        float diagonalSide;
        float diagonalHalf;

        float iconSize;
        float iconX;
        float contentLeft;

        float barStartX;
        float contentWidth;

        float strokeOffset;

        final float toScreenX(final float localX) {
            return bounds.left + localX;
        }

        final float toScreenY(final float localY) {
            return bounds.top + localY;
        }

        /**
         * Takes a rectangle in local coordinates and builds it as a closed path in the view's
         * shared path, which is reset first so nothing from the previous shape carries over.
         */
        final void drawRect(final Canvas canvas,
                            final Paint paint,
                            final float left,
                            final float top,
                            final float right,
                            final float bottom) {
            path.reset();
            path.moveTo(toScreenX(left), toScreenY(top));
            path.lineTo(toScreenX(right), toScreenY(top));
            path.lineTo(toScreenX(right), toScreenY(bottom));
            path.lineTo(toScreenX(left), toScreenY(bottom));
            path.close();

            canvas.drawPath(path, paint);
        }

        final void drawSweepArc(final Canvas canvas,
                                final Paint paint,
                                final float centerX,
                                final float centerY,
                                final float radius) {
            arcBounds.set(calculator.toScreenX(centerX - radius),
                          calculator.toScreenY(centerY - radius),
                          calculator.toScreenX(centerX + radius),
                          calculator.toScreenY(centerY + radius));

            path.reset();
            path.moveTo(centerX, centerY);

            // Arc centered on the horizontal axis, opening to the right
            canvas.drawArc(arcBounds, 360 - calculator.arcSweep / 2, calculator.arcSweep, false, paint);
        }

        final void drawHalfCircle(final Canvas canvas,
                                  final Paint paint,
                                  final float centerX,
                                  final float centerY,
                                  final float radius,
                                  final boolean left) {
            arcBounds.set(calculator.toScreenX(centerX - radius),
                          calculator.toScreenY(centerY - radius),
                          calculator.toScreenX(centerX + radius),
                          calculator.toScreenY(centerY + radius));

            path.reset();
            path.moveTo(centerX, centerY);

            // With left true the arc starts at 90° (bottom) and sweeps 180° clockwise through the
            // left side to the top, giving the left half; with false it starts at 270° (top) for
            // the right half. useCenter true closes it as a wedge, so a fill paint draws a solid
            // half disc.
            canvas.drawArc(arcBounds, left ? 90 : 270, 180, true, paint);
        }
    }

    private final Path path = new Path();
    private final ScreenCalculator calculator = new ScreenCalculator();
    public final AudioManager audioManager;
    /**
     * Stream volumes for levels 0 to 4, in ascending order; e.g. a maximum of 15 gives [0, 4, 8,
     * 11, 15]. Small maxima repeat values: a maximum of 1 gives [0, 0, 1, 1, 1].
     */
    public final int[] volumeSteps = new int[5];

    /**
     * Whether the second, larger arc is drawn; setVolumeStep turns it off at level 0.
     */
    private boolean showInnerBar = true;
    /**
     * Index into volumeSteps, from 0 to 4; level n lights the first n of the four bar segments.
     */
    private int volumeLevel;
    private final Animator animator = new Animator();

    public VolumeAdjustView(final Context context) {
        this(context, null);
    }

    public VolumeAdjustView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeAdjustView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        volumeSteps[0] = 0;
        volumeSteps[1] = Math.round(maxVolume * 1f / 4);
        volumeSteps[2] = Math.round(maxVolume * 2f / 4);
        volumeSteps[3] = Math.round(maxVolume * 3f / 4);
        volumeSteps[4] = maxVolume;

        // Keeps the last step that the current volume reaches, which is the highest one because
        // the steps ascend: volume 9 with [0, 4, 8, 11, 15] gives level 2. Equal steps resolve to
        // the later index.
        for (int i = 0; i < volumeSteps.length; i++) {
            if (currentVolume >= volumeSteps[i]) {
                volumeLevel = i;
            }
        }

        if (context instanceof Setup) {
            ((Setup) context).onVolumeViewAttached(this);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final Animator anim = animator;
        final long currentTime = System.currentTimeMillis();
        boolean needAnimation;

        // Advance the fade state machine and report the visible percentage
        switch (anim.state) {
            // The percent rises from 0 to 1 over fadeInDuration; once the full duration has
            // passed, the clock restarts for VISIBLE.
            case VISIBLING:
                anim.setVisiblePercent(Math.min(1, (currentTime - anim.startTime) / anim.fadeInDuration));
                if (currentTime - anim.startTime >= anim.fadeInDuration) {
                    anim.startTime = currentTime;
                    anim.state = Animator.State.VISIBLE;
                }
                needAnimation = true;
                break;
            case INVISIBLING:
                anim.setVisiblePercent(Math.max(0, (anim.fadeInDuration - (currentTime - anim.startTime)) / anim.fadeInDuration));
                if (currentTime - anim.startTime >= anim.fadeInDuration) {
                    anim.startTime = currentTime;
                    anim.state = Animator.State.INVISIBLE;
                    anim.setVisiblePercent(0);
                }
                needAnimation = true;
                break;
            // Nothing is drawn while hidden, but a redraw is still scheduled below so that a later
            // state change shows up.
            case INVISIBLE:
                needAnimation = false;
                break;
            case VISIBLE:
                anim.setVisiblePercent(1);
                if (currentTime - anim.startTime >= anim.visibleDuration) {
                    anim.startTime = currentTime;
                    anim.state = Animator.State.INVISIBLING;
                }
                needAnimation = true;
                break;
            default:
                needAnimation = true;
                break;
        }

        if (needAnimation == false) {
            postInvalidateDelayed(33);
        } else {
            final ScreenCalculator calc = calculator;
            final float newLeft = getPaddingLeft();
            final float newTop = getPaddingTop();
            final float newRight = (getWidth() - getPaddingRight());
            final float newBottom = (getHeight() - getPaddingBottom());

            // Geometry depends only on the padded box, so it is recomputed only when padding or
            // size changes, including the first drawn frame of a laid-out view, because the bounds
            // start empty.
            if (calc.bounds.left != newLeft || calc.bounds.top != newTop || calc.bounds.right != newRight || calc.bounds.bottom != newBottom) {
                calc.bounds.set(newLeft, newTop, newRight, newBottom);

                calc.width = newRight - newLeft;
                calc.height = newBottom - newTop;
                calc.centerY = calc.height / 2;

                // For a box 100 px tall: barLength is 80, diagonalSide is sqrt(3200) ≈ 56.6,
                // diagonalHalf is sqrt(1600) = 40 (always half of barLength), iconSize is 33,
                // iconX ≈ 26.7 and strokeOffset is 24.75.
                calc.barLength = calc.height * 0.8f;
                calc.diagonalSide = (float) Math.sqrt((calc.barLength * calc.barLength) / 2f);
                calc.diagonalHalf = (float) Math.sqrt((calc.diagonalSide * calc.diagonalSide) / 2f);
                calc.iconSize = calc.height * 0.33f;
                calc.iconX = (calculator.diagonalHalf * 2f / 3f);
                calc.strokeOffset = (calc.iconSize * 0.75f);

                // The stroke width is 8% of the height (8 px at 100 px), and the corner effect
                // rounds path corners with a radius of half that.
                final float strokeWidth = (calculator.height * 0.08f);
                final float strokeHalf = strokeWidth / 2;
                animator.strokePaint.setStrokeWidth(strokeWidth);
                animator.strokePaint.setPathEffect(new CornerPathEffect(strokeHalf));

                // Continuing the 100 px example with strokeHalf 4: contentLeft ≈ 26.7 + 66.7 + 4 =
                // 97.3 and barStartX ≈ 97.3 + 60 = 157.3, so a box 400 px wide leaves contentWidth
                // ≈ 242.7 for the bars.
                calc.contentLeft = (calc.iconX + (calc.height * 0.6666667f) + strokeHalf);
                calc.barStartX = (calc.contentLeft + (calc.barLength * 0.75f));
                calc.contentWidth = (calc.width - calc.barStartX);
            }

            final ScreenCalculator calculator = this.calculator;
            Paint paint;

            // Draw Arrow
            {
                // Triangle with its tip at local x 0 on the centre line and its vertical base at x
                // = diagonalHalf, spanning barLength; at 100 px tall that is (0, 50), (40, 10),
                // (40, 90).
                paint = animator.obtainPaint(true, false);

                final float center = calculator.centerY;
                final float topX = calculator.diagonalHalf;
                final float topY = calculator.centerY - (calculator.barLength / 2f);
                final float bottomX = calculator.diagonalHalf;
                final float bottomY = calculator.centerY + (calculator.barLength / 2f);

                path.reset();
                path.moveTo(calculator.toScreenX(0), calculator.toScreenY(center));
                path.lineTo(calculator.toScreenX(topX), calculator.toScreenY(topY));
                path.lineTo(calculator.toScreenX(bottomX), calculator.toScreenY(bottomY));
                path.close();

                canvas.drawPath(path, paint);
            }

            // Draw Icon Box
            {
                paint = animator.obtainPaint(true, false);
                // Square of side iconSize placed between y = iconSize and y = 2 * iconSize, i.e.
                // the middle third of the box height.
                calculator.drawRect(canvas, paint, 0, calculator.iconSize, calculator.iconSize, calculator.iconSize * 2f);
            }

            // Arcs
            {
                paint = animator.obtainPaint(false, false);
                // Stroked arc centred at iconX with a radius of 42.5% of the height, opening to
                // the right.
                calculator.drawSweepArc(canvas, paint, calculator.iconX, calculator.centerY, calculator.height * calculator.barRatio);
            }

            if (showInnerBar) {
                paint = animator.obtainPaint(false, false);
                // Second arc with a radius of two thirds of the height, outside the first.
                calculator.drawSweepArc(canvas, paint, calculator.iconX, calculator.centerY, calculator.height * calculator.halfRatio);
            }

            // Each bar segment is strokeOffset tall and centred on centerY. Segments start at 0%,
            // 25.3%, 50.6% and 76% of contentWidth and are each 24% wide, which leaves gaps of
            // about 1.3%.
            final float halfStrokeOffset = calculator.strokeOffset / 2;
            final float contentTop = calculator.centerY - halfStrokeOffset;
            final float contentBottom = calculator.centerY + halfStrokeOffset;
            final float offsetWidth = calculator.contentWidth * 0.24f;
            float left, right;

            // Draw Indicators
            {
                left = calculator.barStartX + (calculator.contentWidth * 0.0f);
                // Dimmed only at level 0. The rectangle starts halfStrokeOffset in, and the left
                // half disc of the same radius fills that gap to round the bar's left end.
                paint = animator.obtainPaint(true, volumeLevel == 0);
                calculator.drawRect(canvas, paint, left + halfStrokeOffset, contentTop, left + offsetWidth, contentBottom);
                calculator.drawHalfCircle(canvas, paint, calculator.barStartX + halfStrokeOffset, calculator.centerY, halfStrokeOffset, true);

                left = (calculator.barStartX + (calculator.contentWidth * 0.253f));
                // Lit from level 2 upward.
                paint = animator.obtainPaint(true, volumeLevel < 2);
                calculator.drawRect(canvas, paint, left, contentTop, left + offsetWidth, contentBottom);

                left = (calculator.barStartX + (calculator.contentWidth * 0.506f));
                paint = animator.obtainPaint(true, volumeLevel < 3);
                calculator.drawRect(canvas, paint, left, contentTop, left + offsetWidth, contentBottom);

                left = (calculator.barStartX + (calculator.contentWidth * 0.760f));
                paint = animator.obtainPaint(true, volumeLevel < 4);
                // The last segment ends exactly at barStartX + contentWidth (0.76 + 0.24 = 1). Its
                // rectangle stops halfStrokeOffset short, and the right half disc rounds off the
                // end.
                calculator.drawRect(canvas, paint, left, contentTop, left + offsetWidth - halfStrokeOffset, contentBottom);
                calculator.drawHalfCircle(canvas, paint, calculator.barStartX + calculator.contentWidth - halfStrokeOffset, calculator.centerY, halfStrokeOffset, false);
            }

            // About 30 redraws per second while the indicator is shown.
            postInvalidateDelayed(33);
        }
    }

    /**
     * Sets the music stream to volumeSteps[step] and shows the indicator at that level. up tells
     * whether a key raised or lowered the volume; what is drawn depends on the level alone, and
     * the inner arc shows above level 0.
     */
    public void setVolumeStep(final boolean up, final int step) {
        // Clamps the step to 0 to 4: step 7 becomes 4 and -1 becomes 0.
        final int level = Math.max(0, Math.min(volumeSteps.length - 1, step));
        // Flags 0 asks for no system volume UI or sound for this change.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSteps[level], 0);
        volumeLevel = level;
        showInnerBar = level > 0;

        // A hidden or fading indicator fades in again; a shown one stays up for another full
        // visible period.
        final long now = System.currentTimeMillis();
        // VISIBLING matches neither branch, so a fade-in already running continues from its
        // current start time.
        if (animator.state == Animator.State.INVISIBLE || animator.state == Animator.State.INVISIBLING) {
            animator.state = Animator.State.VISIBLING;
            animator.startTime = now;
        } else if (animator.state == Animator.State.VISIBLE) {
            animator.startTime = now;
        }
        // Schedules a redraw now rather than waiting up to 33 ms for the one already pending.
        invalidate();
    }

    /**
     * Replaces any earlier listener; it receives values from 0 to 1 as onDraw advances the fade.
     */
    public void setOnVisiblePercent(final Consumer<Float> onVisiblePercent) {
        animator.listener = Optional.of(onVisiblePercent);
    }
}
