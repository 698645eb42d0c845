package com.dalviza.melribex.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A one-line message bar shown at the bottom of the screen that holds its anchor view, like a
 * Snackbar. Bars are queued by {@link Manager}: one shows at a time, for its duration
 * (Snackbar.LENGTH_SHORT, LENGTH_LONG or a number of milliseconds).
 */
public final class PromptBar {

    private final ViewGroup parent;
    private final TextView view;
    public int duration;

    /** How the manager shows and dismisses this bar. */
    public final Manager.Callback managerCallback = new Manager.Callback() {
        @Override
        public void show() {
            showView();
        }

        @Override
        public void dismiss(int event) {
            hideView();
        }
    };

    private PromptBar(final ViewGroup parent) {
        this.parent = parent;
        this.view = new TextView(parent.getContext());
        final int padding = (int) (14 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(Color.rgb(0x33, 0x33, 0x33));
        view.setTextColor(Color.WHITE);
        view.setMaxLines(2);
        // While attached, the view keeps this bar and its manager callback reachable.
        view.setTag(this);
    }

    /**
     * A bar with the given text, shown in the nearest CoordinatorLayout or content frame that
     * holds the anchor. Nothing shows until the manager is given the bar.
     */
    public static PromptBar make(final View anchor, final CharSequence text, final int duration) {
        final ViewGroup parent = findSuitableParent(anchor);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view.");
        }
        final PromptBar bar = new PromptBar(parent);
        bar.view.setText(text);
        bar.duration = duration;
        return bar;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            final ViewParent p = view.getParent();
            view = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    private void showView() {
        if (view.getParent() == null) {
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            if (parent instanceof CoordinatorLayout) {
                final CoordinatorLayout.LayoutParams clp = new CoordinatorLayout.LayoutParams(lp.width, lp.height);
                clp.gravity = Gravity.BOTTOM;
                parent.addView(view, clp);
            } else {
                parent.addView(view, lp);
            }
        }
        Manager.getInstance().onShown(managerCallback);
    }

    private void hideView() {
        final ViewParent p = view.getParent();
        if (p instanceof ViewGroup) {
            ((ViewGroup) p).removeView(view);
        }
        Manager.getInstance().onDismissed(managerCallback);
    }

    /**
     * Queues the bars: the current one shows until its timeout or until it is cancelled, then the
     * next one shows. All fields are read and written under {@link #lock}.
     */
    public static final class Manager {
        static final int MSG_TIMEOUT = 0;
        private static final int SHORT_DURATION_MS = 1500;
        private static final int LONG_DURATION_MS = 2750;

        private static Manager instance;

        public final Object lock = new Object();
        public final Handler handler;
        public Record currentRecord;
        public Record nextRecord;

        public static synchronized Manager getInstance() {
            if (instance == null) {
                instance = new Manager();
            }
            return instance;
        }

        private Manager() {
            handler = new Handler(Looper.getMainLooper(), message -> {
                if (message.what == MSG_TIMEOUT) {
                    handleTimeout((Record) message.obj);
                    return true;
                }
                return false;
            });
        }

        public interface Callback {
            void show();

            void dismiss(int event);
        }

        public static final class Record {
            private final WeakReference<Callback> callback;
            public int duration;

            public Record(final int duration, final Callback callback) {
                this.callback = new WeakReference<>(callback);
                this.duration = duration;
            }

            boolean holds(final Callback callback) {
                return callback != null && this.callback.get() == callback;
            }
        }

        public boolean isCurrent(final Callback callback) {
            return currentRecord != null && currentRecord.holds(callback);
        }

        public boolean isNext(final Callback callback) {
            return nextRecord != null && nextRecord.holds(callback);
        }

        /**
         * Shows the queued record, which becomes the current one. Call with the lock held.
         */
        public void showNextRecord() {
            if (nextRecord != null) {
                currentRecord = nextRecord;
                nextRecord = null;
                final Callback callback = currentRecord.callback.get();
                if (callback != null) {
                    callback.show();
                } else {
                    currentRecord = null;
                }
            }
        }

        /**
         * Dismisses the record's bar; false if the bar is gone already. Call with the lock held.
         */
        public boolean cancelRecord(final Record record, final int event) {
            final Callback callback = record.callback.get();
            if (callback != null) {
                handler.removeCallbacksAndMessages(record);
                callback.dismiss(event);
                return true;
            }
            return false;
        }

        /**
         * Starts the timer that dismisses the record's bar. Call with the lock held.
         */
        public void scheduleTimeout(final Record record) {
            if (record.duration == Snackbar.LENGTH_INDEFINITE) {
                return;
            }
            int durationMs = LONG_DURATION_MS;
            if (record.duration > 0) {
                durationMs = record.duration;
            } else if (record.duration == Snackbar.LENGTH_SHORT) {
                durationMs = SHORT_DURATION_MS;
            }
            handler.removeCallbacksAndMessages(record);
            handler.sendMessageDelayed(Message.obtain(handler, MSG_TIMEOUT, record), durationMs);
        }

        void onShown(final Callback callback) {
            synchronized (lock) {
                if (isCurrent(callback)) {
                    scheduleTimeout(currentRecord);
                }
            }
        }

        void onDismissed(final Callback callback) {
            synchronized (lock) {
                if (isCurrent(callback)) {
                    currentRecord = null;
                    if (nextRecord != null) {
                        showNextRecord();
                    }
                }
            }
        }

        private void handleTimeout(final Record record) {
            synchronized (lock) {
                if (currentRecord == record || nextRecord == record) {
                    cancelRecord(record, Snackbar.Callback.DISMISS_EVENT_TIMEOUT);
                }
            }
        }
    }
}
