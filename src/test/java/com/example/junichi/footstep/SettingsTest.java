/*
 * Robolectric tests of the settings reached from MainActivity's menu: the reset dialog and the
 * vibration and sound switches. Every case starts MainActivity at a total of 2 and waits for the
 * first step's notification, then opens FootStepPreferenceActivity from the intent the menu
 * started, clicks preferences by key, and returns by destroying the settings and resuming
 * MainActivity, which then acts on the reset flag and uses the switches for its next notification.
 */
package com.example.junichi.footstep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        TweetActivity.setmUnreadTweetMsgNum(0);
        // The reset flag is static, so a confirmation left by another case must not reset this
        // one.
        InitDialogPreference.InitDialogResult = -1;
        // the message at 3 is notified on the first step
        pref.edit().putString("TOTAL_STEP_COUNT", "2").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // From 2 the first step reaches 3, so each case begins with the one message notified and
        // an unread count of 1.
        Wait.until(() -> notifications.size() == 1);
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    private ActivityController<FootStepPreferenceActivity> openSettings() {
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // MainActivity is paused as it would be when the settings cover it; the settings activity
        // is built from the very intent the menu item started.
        main.pause();
        return Robolectric.buildActivity(FootStepPreferenceActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
    }

    /**
     * Finds the list row whose adapter item is this preference object itself and clicks it as a
     * user would, which flips a switch or opens the reset dialog; a key with no row clicks
     * nothing.
     */
    private static void click(ActivityController<FootStepPreferenceActivity> settings, String key) {
        Preference preference = settings.get().findPreference(key);
        ListView list = settings.get().getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
            }
        }
    }

    private static void answerResetDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs what the button click posted to the main looper before the outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back(ActivityController<FootStepPreferenceActivity> settings) {
        // Destroying the settings and resuming MainActivity is how a return from the settings is
        // simulated; the reset and switch values take effect in that resume.
        settings.pause().stop().destroy();
        main.resume();
    }

    @Test
    public void resetConfirmedCountsFromZeroAndCancelledKeepsTheCount() {
        ActivityController<FootStepPreferenceActivity> settings = openSettings();
        click(settings, "reset");
        answerResetDialog(DialogInterface.BUTTON_NEGATIVE);
        back(settings);
        assertEquals("3 steps", main.get().getTitle().toString());
        // A cancelled reset keeps both the 3 steps and the one unread message.
        assertEquals(1, TweetActivity.getmUnreadTweetMsgNum());

        settings = openSettings();
        click(settings, "reset");
        answerResetDialog(DialogInterface.BUTTON_POSITIVE);
        back(settings);
        // A confirmed reset zeroes the count and the unread number, removes the notification and
        // sets the flag back to -1.
        assertEquals("0 steps", main.get().getTitle().toString());
        assertEquals(0, TweetActivity.getmUnreadTweetMsgNum());
        assertEquals(0, notifications.size());
        assertEquals(-1, InitDialogPreference.InitDialogResult);
    }

    @Test
    public void switchesAddVibrationAndSoundToTheNextNotification() {
        int both = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
        // The first notification, posted before any switch was touched, has neither vibration nor
        // sound.
        assertEquals(0, notifications.getNotification(0).defaults & both);

        ActivityController<FootStepPreferenceActivity> settings = openSettings();
        click(settings, "vibration");
        click(settings, "notify_sound");
        // the message at 10 passes while in the settings
        pref.edit().putLong("TIME_SAVED", System.currentTimeMillis() - 7000).commit();
        back(settings);
        assertEquals("2 messages",
                notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(both, notifications.getNotification(0).defaults & both);
    }
}
