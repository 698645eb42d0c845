package com.dalviza.melribex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Following the app from screen to screen as a user sees it, for the tests of every area. */
public final class Screens {

    private Screens() {
    }

    /** A screen of the app's to start others from. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the screen the given one asked to start, after checking which screen it is. */
    public static <T extends Activity> T started(Activity from, Class<T> screen) {
        final Intent next = startedIntent(from, screen);
        final T activity = Robolectric.buildActivity(screen, next).setup().get();
        settle();
        return activity;
    }

    public static Intent startedIntent(Activity from, Class<? extends Activity> screen) {
        final Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screens started since the last call, oldest first (Robolectric hands out the latest first). */
    public static List<Intent> startedScreens() {
        ShadowLooper.idleMainLooper();
        final Application app = RuntimeEnvironment.getApplication();
        final List<Intent> started = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            started.add(0, intent);
        }
        return started;
    }

    /** The short class names of the screens the intents start. */
    public static List<String> names(List<Intent> intents) {
        final List<String> names = new ArrayList<>();
        for (Intent intent : intents) {
            names.add(intent.getComponent() == null ? intent.toString() : intent.getComponent().getShortClassName());
        }
        return names;
    }

    /** Lets due work and short timers (debounces, sampling, animations) run, as a second passes on a device. */
    public static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Runs the main looper as time passes while work runs on other threads, until done (at most 10 s). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Measures and lays the view out on a 1080x1920 screen, so a list binds its rows. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The laid-out row at an adapter position. */
    public static View row(RecyclerView list, int position) {
        settle();
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            settle();
        }
        final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** A query parameter of a recorded request. */
    public static String query(RecordedRequest request, String name) {
        return HttpUrl.parse("http://localhost" + request.getPath()).queryParameter(name);
    }

    /** Clicks the item of the open bottom sheet whose label is the given text. */
    public static void chooseMenuItem(String label) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        View item = find(sheet.getWindow().getDecorView(), label);
        assertNotNull("no menu item " + label, item);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text view under view showing exactly this label, or null. */
    public static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Confirms the open alert dialog. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
