package com.dalviza.melribex.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.dalviza.melribex.MelribexApplication;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * General-purpose gesture detector on rectangular regions of space. Hit bounds are tested against
 * the point from {@link MotionEvent#getX()}/{@link MotionEvent#getY()}, while drag distances are
 * measured on the point from {@link MotionEvent#getRawX()}/{@link MotionEvent#getRawY()}. Motion
 * events must be passed to the {@link #onTouchEvent(MotionEvent)} method.
 * <p/>
 * During a down, the first action, enabled events whose bounds contain the event point are added
 * to an active event list to determine which have their follow-up events broadcast. During a move,
 * drag events that are active calculate the difference between their last dispatched point and
 * the current point, and once it passes the touch slop dispatch messages based on the event
 * position type, either with the event point, the difference from the last point, or the raw
 * point. Click events that are in the active list are dropped when the point leaves their bounds.
 * <p/>
 * During an up, the following are broadcast to active listeners:
 * <ul><li>Drag: A {@link RectGestureDetector.OnDragListener#onDrag(Point)} indicating the final
 * movement, if it passes the touch slop.</li><li>Click: A
 * {@link RectGestureDetector.OnClickListener#onClick()} if the up location is within the hit
 * rect</li></ul>
 */
public class RectGestureDetector {
    /** Collection of touch events managed by the interface, mapped by target object id */
    public SparseArray<Event> events = new SparseArray<Event>();

    /** Collection of active events used for dispatching up/move events */
    private ArrayList<Event> activeEvents = new ArrayList<Event>();

    /** Reused objects to avoid allocations */
    private Point touchPoint = new Point(), rawTouchPoint = new Point(), lastDragPoint = new Point();
    private Point dragDelta = new Point();

    /** Derive the touch slop from app's display density. */
    private final float touchSlop = (int) (2 * MelribexApplication.getAppContext().getResources()
                                                  .getDisplayMetrics().density);

    //<editor-fold desc="Event Management">
    public final void addDragEvent(int id, Rect bounds, PositionType positionType,
                                   OnDragListener listener) {
        // SparseArray.append falls back to put for ids that are not increasing, so a repeated id
        // replaces the earlier event.
        events.append(id, new Event(bounds, Event.Type.Drag, positionType, listener));
    }

    public final void setEventBounds(int id, Rect bounds) {
        // Throws NullPointerException for an id that was never added.
        events.get(id).bounds = bounds;
    }
    //</editor-fold>

    //<editor-fold desc="Dispatching">
    public final boolean onTouchEvent(MotionEvent me) {
        boolean eventConsumed = false;

        touchPoint.set((int) me.getX(), (int) me.getY());
        rawTouchPoint.set((int) me.getRawX(), (int) me.getRawY());
        // We can only handle 1st pointer ids; events of other pointers are reported as consumed
        if (me.getPointerId(me.getActionIndex()) > 0) {
            return true;
        }

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set last drag pos
                lastDragPoint.set(rawTouchPoint.x, rawTouchPoint.y);

                // Find the events with location
                activeEvents.clear();
                Event event;
                // Hit tests use view-relative coordinates. The drag baseline set above is raw, so
                // it does not shift if the view moves under the finger.
                for (int i = 0; i < events.size(); i++) {
                    event = events.valueAt(i);
                    if (event.enabled && event.bounds.contains(touchPoint.x, touchPoint.y)) {
                        activeEvents.add(event);
                    }
                }

                if (activeEvents.size() > 0) {
                    eventConsumed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Iterator<Event> itor = activeEvents.iterator();
                while (itor.hasNext()) {
                    Event curTouch = itor.next();
                    if (curTouch.enabled) {
                        if (curTouch.type == Event.Type.Drag) {
                            // A drag past the slop claims the gesture. Every other active event,
                            // clicks included, is dropped, and the loop stops so none of them sees
                            // this move.
                            if (handleDrag(curTouch)) {
                                if (activeEvents.size() > 1) {
                                    activeEvents.clear();
                                    activeEvents.add(curTouch);
                                    eventConsumed = true;
                                    break;
                                }
                            }
                            eventConsumed = true;
                        } else if (curTouch.type == Event.Type.Click) {
                            // If we find a non-matching click, remove it
                            if (!curTouch.bounds.contains(touchPoint.x, touchPoint.y)) {
                                // A click whose bounds the finger leaves stays cancelled for the
                                // rest of the gesture, even if the finger returns.
                                itor.remove();
                                eventConsumed = true;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Iterator<Event> itor2 = activeEvents.iterator();
                while (itor2.hasNext()) {
                    Event curTouch = itor2.next();
                    if (curTouch.enabled) {
                        if (curTouch.type == Event.Type.Click) {
                            if (curTouch.bounds.contains(touchPoint.x, touchPoint.y)) {
                                ((OnClickListener) curTouch.listener).onClick();
                            }

                            itor2.remove();
                            eventConsumed = true;
                        } else if (curTouch.type == Event.Type.Drag) {
                            // The final drag is delivered only if the last movement still reaches
                            // the slop. Smaller trailing motion is discarded.
                            handleDrag(curTouch);

                            itor2.remove();
                            eventConsumed = true;
                        }
                    }
                }
                break;
        }

        return eventConsumed;
    }

    private boolean handleDrag(Event curTouch) {
        // lastDragPoint is shared by all drag events and moves only when one dispatches, so small
        // moves accumulate. Example: with slop 5, moves of 3 px then 4 px dispatch one delta of 7.
        dragDelta.x = rawTouchPoint.x - lastDragPoint.x;
        dragDelta.y = rawTouchPoint.y - lastDragPoint.y;
        if (Math.abs(dragDelta.x) >= touchSlop || Math.abs(dragDelta.y) >= touchSlop) {
            lastDragPoint.set(rawTouchPoint.x, rawTouchPoint.y);

            if (curTouch.positionType == PositionType.Relative) {
                // Send the view-relative position
                ((OnDragListener) curTouch.listener).onDrag(touchPoint);
            } else if (curTouch.positionType == PositionType.Difference) {
                // Send the difference between last drag point
                ((OnDragListener) curTouch.listener).onDrag(dragDelta);
            } else if (curTouch.positionType == PositionType.Absolute) {
                // Send the absolute position
                ((OnDragListener) curTouch.listener).onDrag(rawTouchPoint);
            }

            return true;
        }

        return false;
    }
    //</editor-fold>

    //<editor-fold desc="Types">
    public static class Event {
        /** Click only dispatches on up events. Drag dispatches on middle and up events. */
        public static enum Type {
            Click, Drag;
        }

        public Rect bounds;

        /** NA when a click event */
        public PositionType positionType;

        public Type type;
        public Listener listener;
        /**
         * Disabled events are skipped on down and ignored while active. If disabled mid-gesture,
         * an event stays in activeEvents until the next down.
         */
        public boolean enabled;

        Event(Rect bounds, Type type, PositionType positionType, Listener listener) {
            this.bounds = bounds;
            this.type = type;
            this.positionType = positionType;
            this.listener = listener;
            this.enabled = true;
        }

        public Event(Rect bounds, Type type, Listener listener) {
            this(bounds, type, PositionType.NA, listener);
        }
    }

    public static enum PositionType {
        /** Return the position of the event point relative to the view */
        Relative,
        /** Return the delta between the last event point */
        Difference,
        /** Return the raw position of the event point */
        Absolute,
        /** Not Applicable. */
        NA;
    }

    public static interface Listener {
        // Tag interface
    }

    public static interface OnClickListener extends Listener {
        public void onClick();
    }

    public static interface OnDragListener extends Listener {
        public void onDrag(Point point);
    }
    //</editor-fold>
}
