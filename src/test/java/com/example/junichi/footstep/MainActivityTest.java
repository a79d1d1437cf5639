/*
 * Robolectric tests of MainActivity's walking screen with native graphics: one step a second, the
 * title as the step count, the total saved on pause, steps credited for the seconds away on
 * resume, and the "Mama has tweeted" notification with its unread count. The shared preferences
 * and notification manager here are the application-wide ones the activity uses, so a case seeds
 * TOTAL_STEP_COUNT or TIME_SAVED before start() or resume() and reads the results back from them.
 * Wait.until pumps the main looper while the real-time step timer runs.
 */
package com.example.junichi.footstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // The unread count is static and would otherwise carry over from one case to the next.
        TweetActivity.setmUnreadTweetMsgNum(0);
    }

    @After
    public void tearDown() {
        // Relies on every case calling start(); where a case starts twice, this tears down the
        // second activity.
        controller.pause().stop().destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void awayFor(long millis) {
        // Backdates the saved time by millis, as if the screen had been left that long ago; on
        // resume each whole second counts as one step.
        pref.edit().putLong("TIME_SAVED", System.currentTimeMillis() - millis).commit();
    }

    private static String title(MainActivity activity) {
        return activity.getTitle().toString();
    }

    /**
     * Translation plus half the view's size gives the foot's centre in the field's coordinates.
     */
    private static int[] centre(ImageView foot) {
        return new int[] {(int) foot.getTranslationX() + foot.getWidth() / 2,
                (int) foot.getTranslationY() + foot.getHeight() / 2};
    }

    @Test
    public void walksOneStepASecondFromTheCentreRightFootThenLeft() {
        MainActivity activity = start();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The content view's first child is the layout root, whose first child is the field
        // holding the two feet.
        FrameLayout field = (FrameLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ImageView right = (ImageView) field.getChildAt(0);
        ImageView left = (ImageView) field.getChildAt(1);
        // Read before the first tick: nothing walked yet, so the right foot is still hidden.
        assertEquals("0 steps", title(activity));
        assertEquals(View.INVISIBLE, right.getVisibility());

        Wait.until(() -> title(activity).equals("1 step"));
        long firstStep = System.currentTimeMillis();
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.INVISIBLE, left.getVisibility());
        double rad = Math.toRadians(right.getRotation());
        int[] r = centre(right);
        // The first foot's centre lies 20 pixels from the field's centre along the rotation angle:
        // at rotation 0, at (w/2 + 20, h/2).
        assertEquals(field.getWidth() / 2 + Math.cos(rad) * 20, r[0], 1.5);
        assertEquals(field.getHeight() / 2 + Math.sin(rad) * 20, r[1], 1.5);

        Wait.until(() -> title(activity).equals("2 steps"));
        // 900 rather than 1000 leaves 100 ms of slack in the check of the one-second beat.
        assertTrue(System.currentTimeMillis() - firstStep >= 900);
        assertEquals(View.VISIBLE, left.getVisibility());
        int[] l = centre(left);
        // The left foot is 60 pixels ahead along (sin, -cos) and 20 to the other side: at rotation
        // 0 its centre is (w/2 - 20, h/2 - 60), 40 left of and 60 above the right foot.
        assertEquals(field.getWidth() / 2 + Math.sin(rad) * 60 - Math.cos(rad) * 20, l[0], 2.5);
        assertEquals(field.getHeight() / 2 - Math.cos(rad) * 60 - Math.sin(rad) * 20, l[1], 2.5);

        Bitmap rightFoot = ((BitmapDrawable) right.getDrawable()).getBitmap();
        Bitmap leftFoot = ((BitmapDrawable) left.getDrawable()).getBitmap();
        // Foot bitmaps are transparent in the corner and opaque at (8, 16), where the two feet
        // have different colours.
        assertEquals(0, Color.alpha(rightFoot.getPixel(0, 0)));
        assertEquals(0, Color.alpha(leftFoot.getPixel(0, 0)));
        int rightColour = rightFoot.getPixel(8, 16);
        assertEquals(255, Color.alpha(rightColour));
        assertNotEquals(rightColour, leftFoot.getPixel(8, 16));
    }

    @Test
    public void titleCountsTheTotalAndTheSecondsAway() {
        MainActivity activity = start();
        Wait.until(() -> title(activity).equals("1 step"));
        controller.pause();
        // Pausing saves the total as a string, here "1".
        assertEquals("1", pref.getString("TOTAL_STEP_COUNT", null));

        awayFor(11000);
        controller.resume();
        // 11 seconds away add 11 steps to the saved 1, giving 12.
        assertEquals("12 steps", title(activity));
    }

    @Test
    public void messageReachedIsNotifiedWithTheUnreadCount() {
        // From a total of 2 the first step reaches 3, where a message waits, so one notification
        // with "1 message" follows.
        pref.edit().putString("TOTAL_STEP_COUNT", "2").commit();
        MainActivity activity = start();
        Wait.until(() -> notifications.size() == 1);
        assertEquals("3 steps", title(activity));
        Notification notification = notifications.getNotification(0);
        assertEquals("Mama has tweeted", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 message", notification.extras.getString(Notification.EXTRA_TEXT));

        // the message at 10 passes while away
        controller.pause();
        awayFor(7000);
        // 7 seconds away take 3 to 10, past the message at 10; the notification with id 0 is
        // updated to "2 messages", not posted again.
        controller.resume();
        assertEquals("10 steps", title(activity));
        assertEquals("2 messages",
                notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, TweetActivity.getmUnreadTweetMsgNum());
    }

    @Test
    public void creditsOnlyWholeSecondsAwayAndNoneWithoutASavedTime() {
        pref.edit().putString("TOTAL_STEP_COUNT", "100").commit();
        // Read right after setup, before the first tick: with no TIME_SAVED stored, nothing is
        // credited on top of 100.
        assertEquals("100 steps", title(start()));
        controller.pause().stop().destroy();

        awayFor(2500);
        // 2500 ms credit 2 steps, the half second is dropped: 100 + 2 = 102.
        assertEquals("102 steps", title(start()));
    }
}
