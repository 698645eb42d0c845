package com.dalviza.melribex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.annimon.stream.Optional;
import com.dalviza.melribex.R;

/**
 * Static helpers that start an activity only when its intent resolves, then apply a transition on
 * whatever Activity sits behind the context.
 */
public class Activities {

    /** Returns whether the containing {@link Activity} exists and is in the destroyed state */
    public static boolean isActivityDestroyed(@Nullable Context context) {
        return findActivity(context).map(Activity::isDestroyed).orElse(false);
    }

    /**
     * Finds the Activity instance hidden behind any context wrappers.
     */
    public static Optional<Activity> findActivity(@Nullable Context context) {
        // Unwraps ContextWrapper layers until an Activity appears. A null context or a non-wrapper
        // context returns at once with no activity.
        while (!Activity.class.isInstance(context)) {
            if (ContextWrapper.class.isInstance(context)) {
                context = ContextWrapper.class.cast(context).getBaseContext();
            } else {
                return Optional.empty();
            }
        }

        return Optional.of(Activity.class.cast(context));
    }

    private static void applyTransition(@Nullable final Context context, @AnimRes int in, @AnimRes int out) {
        // If an exit of 0 is paired with a slide-in, the matching slide-out is chosen so both
        // screens move the same way, e.g. in from right gives out to left. Every other pair passes
        // through unchanged.
        if (in == R.anim.fg_slide_in_from_right && out == 0) {
            out = R.anim.fg_slide_out_to_left;
        } else if (in == R.anim.fg_slide_in_from_left && out == 0) {
            out = R.anim.fg_slide_out_to_right;
        }
        // The lambda can only capture effectively final locals, and in and out may be reassigned
        // above.
        final int _in = in;
        final int _out = out;
        findActivity(context).ifPresent(activity -> activity.overridePendingTransition(_in, _out));
    }

    private static boolean canResolveIntent(Context context, Intent activityIntent) {
        // A null context counts as unresolvable, so callers get false instead of an exception.
        return context != null && activityIntent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean startActivity(@NonNull Context context, Intent activityIntent) {
        return startActivityWithTransition(context, activityIntent, 0, 0);
    }

    /** Starts target activity with enterTransition animation and exitTransition animation if the activity intent can be resolved.
     * Using a R.anim.fg_slide_in_from_* with an exitTransition of 0 will set the exitTransition to the matching fg_slide_out_to_*
     *
     * @param context current Activity context
     * @param activityIntent target Intent
     * @param enterTransition enterTransition animation
     * @param exitTransition exitTransition animation
     * @return true if the activity intent was resolvable and false if not
     */
    public static boolean startActivityWithTransition(@NonNull Context context, Intent activityIntent,
                                                      @AnimRes int enterTransition, @AnimRes int exitTransition) {
        final boolean canStartActivity = canResolveIntent(context, activityIntent);

        if (canStartActivity) {
            // Outside an activity (the application, a service) the screen needs a task of its own.
            if (!findActivity(context).isPresent()) {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(activityIntent);
            // overridePendingTransition only takes effect right after the start call, so this
            // order must stay.
            applyTransition(context, enterTransition, exitTransition);
        }

        return canStartActivity;
    }

    public static boolean startActivityForResult(@NonNull Activity activity, Intent activityIntent, int requestCode) {
        return startActivityForResultWithTransition(activity, activityIntent, requestCode, 0);
    }

    /** Starts target activity for a result with transition animation if the activity intent can be resolved.
     *
     * @param activity current Activity
     * @param activityIntent target Intent
     * @param requestCode for onActivityResult.
     * @param inResource enter transition animation
     * @return true if the activity intent was resolvable and false if not
     */
    public static boolean startActivityForResultWithTransition(@NonNull Activity activity, Intent activityIntent, int requestCode, @AnimRes int inResource) {
        final boolean canStartActivity = canResolveIntent(activity, activityIntent);

        if (canStartActivity) {
            activity.startActivityForResult(activityIntent, requestCode);
            applyTransition(activity, inResource, 0);
        }

        return canStartActivity;
    }

    public static boolean startFragmentActivity(@NonNull Fragment fragment, Intent activityIntent) {
        final boolean canStartActivity = canResolveIntent(fragment.getContext(), activityIntent);

        // Call the activity if the device is able to resolve the call.
        if (canStartActivity) {
            fragment.startActivity(activityIntent);

            if (fragment.getActivity() != null) {
                // A pair of 0, 0 turns off the transition animation for fragment launches.
                applyTransition(fragment.getActivity(), 0, 0);
            }
        }

        return canStartActivity;
    }

    /**
     * Can be used to start an activity from a fragment for a result
     *
     * @param fragment source fragment
     * @param intent to launch
     * @return activity can be resolved
     */
    public static boolean startFragmentActivityForResult(@NonNull Fragment fragment, Intent intent) {
        final boolean canStartActivity = canResolveIntent(fragment.getContext(), intent);

        // Call the activity if the device is able to resolve the call.
        if (canStartActivity) {
            // Always uses request code 14534, the same code ProfilePhotoActivity.start uses. The
            // receiving onActivityResult must check for this value.
            fragment.startActivityForResult(intent, 14534);

            if (fragment.getActivity() != null) {
                applyTransition(fragment.getActivity(), 0, 0);
            }
        }

        return canStartActivity;
    }
}
