/*
 * Robolectric tests of the way from a message to the screens that show it. One case follows the
 * notification's content intent into TweetHistoryActivity and on to TweetActivity, checking that
 * the unread count is cleared, the text fades in and a touch closes the screen; the other opens
 * the history from MainActivity's menu and checks that only reached messages are listed. Each case
 * stores TOTAL_STEP_COUNT before MainActivity starts, and each started activity is taken from a
 * shadow's queue of started intents and built by hand.
 */
package com.example.junichi.footstep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class TweetScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // The unread count is static and would otherwise carry over between cases.
        TweetActivity.setmUnreadTweetMsgNum(0);
    }

    @After
    public void tearDown() {
        // Relies on every case having called startAt.
        main.pause().stop().destroy();
    }

    private MainActivity startAt(String total) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("TOTAL_STEP_COUNT", total).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    @Test
    public void notificationOpensTheHistoryAndFadesInItsMessage() throws Exception {
        // From 2 the first step reaches the message at 3 and posts the notification.
        startAt("2");
        Wait.until(() -> notifications.size() == 1);
        // Firing the PendingIntent starts the history screen; its intent is then read from the
        // application's shadow.
        notifications.getNotification(0).contentIntent.send();

        Intent history = shadowOf(app).getNextStartedActivity();
        assertEquals(TweetHistoryActivity.class.getName(), history.getComponent().getClassName());
        TweetHistoryActivity historyActivity =
                Robolectric.buildActivity(TweetHistoryActivity.class, history).setup().get();
        // The notification's intent carries TWEET_MESSAGE, so the history screen's onCreate has
        // already started TweetActivity.
        Intent tweet = shadowOf(historyActivity).getNextStartedActivity();
        assertEquals(TweetActivity.class.getName(), tweet.getComponent().getClassName());

        ActivityController<TweetActivity> controller =
                Robolectric.buildActivity(TweetActivity.class, tweet).setup();
        TweetActivity tweetActivity = controller.get();
        // Showing TweetActivity clears the unread count to 0.
        assertEquals(0, TweetActivity.getmUnreadTweetMsgNum());
        TextView text = tweetActivity.findViewById(R.id.textViewTweet);
        assertEquals("Off you go! Mind your step.", text.getText().toString());
        // Right after setup the text is still mostly transparent; the fade reaches full opacity
        // while Wait.until pumps the main looper.
        assertTrue(text.getAlpha() < 0.5f);
        Wait.until(() -> text.getAlpha() == 1.0f);

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to finish the activity.
        tweetActivity.dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(tweetActivity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void menuOpensTheHistoryOfTheMessagesReachedOnly() {
        MainActivity activity = startAt("10");
        shadowOf(activity).clickMenuItem(R.id.action_screen_tweet);

        Intent history = shadowOf(activity).getNextStartedActivity();
        TweetHistoryActivity historyActivity =
                Robolectric.buildActivity(TweetHistoryActivity.class, history).setup().get();
        ListView list = (ListView) historyActivity.findViewById(R.id.listViewTweetHistory);
        // With a total of 10 both the message at 3 and the one at exactly 10 are listed, since
        // reaching a step counts.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("10 steps: Ten steps already. Well done!", list.getAdapter().getItem(1));
        // The menu's intent carries no TWEET_MESSAGE, so the history starts nothing on top.
        assertNull(shadowOf(historyActivity).getNextStartedActivity());
    }
}
