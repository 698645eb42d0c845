package com.dalviza.melribex;

import java.util.Map;

/**
 * Runs a task posted to BaseActivity.handler only if it is still due: the activity records each
 * pending task in delayedTasks with the time it is due, and clearing that map (or recording the
 * task again with a later time) cancels this run. A finishing activity runs nothing.
 */
public final class DelayedRunnable implements Runnable {

    private final BaseActivity activity;
    private final Runnable runnable;

    public DelayedRunnable(BaseActivity activity, Runnable runnable) {
        this.activity = activity;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        // A few milliseconds of slack, as the handler's clock and the wall clock tick apart.
        final long now = System.currentTimeMillis() + 10L;
        for (Map.Entry<Integer, Long> task : activity.delayedTasks.entrySet()) {
            if (task.getValue() <= now && activity.delayedTasks.remove(task.getKey(), task.getValue())) {
                runnable.run();
                return;
            }
        }
    }
}
