/*
 * Runs the app to be watched rather than checked: main puts the run length in a system property
 * and runs walk as a JUnit case, so Robolectric supplies the Android environment. walk starts
 * whatever activity the manifest's launcher intent names, then pumps the main looper every 20 ms
 * until the time is up, printing each new title and notification, and finally draws the whole
 * window into a PNG.
 */
package com.example.junichi.footstep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.FileOutputStream;

/**
 * The start, not a test: runs the app in Robolectric. MainActivity, found through the manifest's
 * launcher intent, walks for the seconds given (10 by default); the title is printed after each
 * step, and each notification posted; the window is saved to target/footstep.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String PNG = "target/footstep.png";

    public static void main(String[] args) {
        // A system property is how the seconds reach walk, since JUnitCore creates the class
        // itself; a non-numeric argument makes parseInt in walk fail, and that shows as a failure.
        System.setProperty("footstep.seconds", args.length > 0 ? args[0] : "10");
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            // Each failure's trace is printed, and the exit code is 0 only when walk passed.
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void walk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent's component; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = controller.get();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        String title = activity.getTitle().toString();
        System.out.println(title);
        Notification shown = null;
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("footstep.seconds"));
        while (System.currentTimeMillis() < end) {
            // The step timer posts to the main looper, which runs only when idled here, so it is
            // pumped every 20 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            if (!activity.getTitle().toString().equals(title)) {
                title = activity.getTitle().toString();
                System.out.println(title);
            }
            // Looks up the notification posted with id 0; comparing by identity prints it once
            // each time a different object is posted under that id.
            Notification notification = notifications.getNotification(0);
            if (notification != null && notification != shown) {
                shown = notification;
                System.out.println("notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
            }
        }

        View window = activity.getWindow().getDecorView();
        // The decor view must already be laid out: createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream(PNG)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved to " + PNG);
        controller.pause().stop().destroy();
    }
}
