package com.dalviza.melribex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalviza.melribex.host.DeviceHost;
import com.dalviza.melribex.server.MelribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (README: "Start the app"), not a test of the suite: Robolectric starts the app
 * as Android would, from the manifest (the Application, then the activity of the MAIN/LAUNCHER
 * intent, then each activity that one starts in turn), prints the visible screen and writes a PNG
 * of it to target/screen.png. The device is the one the tests run on (host/DeviceHost); the app's
 * server is its stand-in (stubs/server), started here on this machine, which the platform base URL
 * points at as the settings' environment picker would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTheApp {

    @Test
    public void start() throws Exception {
        DeviceHost.setUp();
        MelribexServer server = MelribexServer.start();
        System.out.println("Server: " + server.baseUrl());
        TestBackend.pointAppAt(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(app, launchers.get(0).activityInfo.name);
        Activity activity = null;
        for (int hops = 0; intent != null && hops < 10; hops++) {
            System.out.println("Activity: " + intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            ShadowLooper.idleMainLooper();
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                System.out.println("Started outside the app: " + intent);
                intent = null;
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawn by Robolectric's hardware renderer, as on a device: the software path turns a
        // TextureView (the landing video) into a transparent hole.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        ShadowLooper.idleMainLooper();
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            System.out.println("  [field] " + field.getText() + (field.getHint() == null ? "" : " (hint: " + field.getHint() + ")"));
        } else if (view instanceof Button || view instanceof CompoundButton) {
            System.out.println("  [button] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ImageButton || (view.isClickable() && view.getContentDescription() != null)) {
            System.out.println("  [button] " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
