/*
 * Shows one tweet message, passed in the launching intent's "TWEET_MESSAGE" extra, fading its text
 * from transparent to opaque, and closes on the first touch. A daemon timer posts to the
 * main-thread handler every 100 ms; each tick raises the text alpha by 0.02 until it reaches 1,
 * then cancels the timer. Opening this screen also resets the static unread-message counter to
 * zero.
 */
package com.example.junichi.footstep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Timer;
import java.util.TimerTask;

public class TweetActivity extends Activity {

    private Timer mTimer = null;
    private Handler mHandler = new Handler();
    private final int INTERVAL_PERIOD = 100; // MSec
    /**
     * Static, so the count is shared across instances and outlives this activity; MainActivity
     * raises it per notification and clears it on reset.
     */
    private static int mUnreadTweetMsgNum = 0;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(TweetActivity.class.getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // show a message in fading-in style.
        mTimer = new Timer(true);
        // With zero delay the first tick still runs on the main thread only after onCreate
        // returns, so the view set by setContentView below exists when findViewById runs.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView txtView = (TextView) findViewById(R.id.textViewTweet);
                        float prevAlpha = txtView.getAlpha();
                        if (prevAlpha < 1.0f) {
                            // From 0 the fade takes about 50 ticks, roughly 5 seconds; float
                            // rounding may leave alpha just under or over 1, which the else branch
                            // clamps.
                            float newAlpha = (float) (prevAlpha + 0.02);
                            txtView.setAlpha(newAlpha);
                        } else {
                            txtView.setAlpha(1.0f);
                            mTimer.cancel();
                        }
                    }
                });
            }
        }, 0, INTERVAL_PERIOD);

        // Get a tweet message from the previous activity
        setContentView(R.layout.tweet);

        TextView txtView = (TextView) findViewById(R.id.textViewTweet);

        // start fully transparent
        txtView.setAlpha(0.0f);

        Intent intent = getIntent();
        String tweetMessage = intent.getStringExtra("TWEET_MESSAGE");

        txtView.setText(tweetMessage);
        setmUnreadTweetMsgNum(0);

    } // onCreate()

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the initial press closes the screen; later events of the same gesture are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fade if the screen closes before it finishes; cancelling an already cancelled
        // Timer does nothing.
        mTimer.cancel();
    }

    public static int getmUnreadTweetMsgNum() {
        return mUnreadTweetMsgNum;
    }

    public static void setmUnreadTweetMsgNum(int num) {
        mUnreadTweetMsgNum = num;
    }

}
