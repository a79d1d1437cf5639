package com.example.junichi.footstep;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity generally operating. And an instance of FootStep class displays footstep images.
 * FootStep class maintains its STEP count (initialized every renewal). MainActivity, by contrast,
 * counts up call-back steps from FootStep and logs it into preferences, also manages date-stamping
 * via preferences.
 *
 * Notifies tweets and starts an activity for the TweetHistory list.
 */
public class MainActivity
        extends AppCompatActivity
        implements MovedListenerInterface  {
    /**
     * One step per second; readPreferences credits time spent away at the same rate.
     */
    private final int INTERVAL_PERIOD = 1000; // MSec footstep update frequency
    private final String LOG_TAG = MainActivity.class.getSimpleName();
    private FootStep mFootStep;     // table of field the footstep goes
    private LinearLayout mLinearLayoutOutSide;  // outer layout holding the field
    private FrameLayout mFrameLayoutField;      // board itself a footstep goes
    private Timer mTimer = null;
    /**
     * Steps in the current foreground cycle as reported by FootStep; the shown total is
     * mPreStepNum + mStepNum.
     */
    private int mStepNum;
    private Handler mHandler = new Handler();
    private Tracker mTracker;

    // for history display
    private XmlMessage tweetMsgs;
    private TweetMessage nextTweetMsg;
    /**
     * Total at the start of this cycle, including steps credited for time spent away.
     */
    private int mPreStepNum;

    /** DEBUG view */
    private EditText mEditTextDebug = null;
    private Resources Res;
    //////////////////////////////////////////////////////////////////
    /** Overriding Lifecycle Callback Functions */

    /**
     * Initializes views and a field view. Field and footstep further initializes at the Activitiy class.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(MainActivity.class.getSimpleName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setScreenOrientation();

        // Field, where a footstep goes, I create here from scratch to describe mTimer freely in Activity class
        mFrameLayoutField = new FrameLayout(this);
        mFrameLayoutField.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lpField = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lpField.weight = 0.1f;
        mFrameLayoutField.setLayoutParams(lpField);

        // XML file loading
        tweetMsgs = new XmlMessage(this);
        tweetMsgs.readMessages();
        tweetMsgs.LogMessages();

        // an entity will be called back when field changes
        mFootStep = new FootStep(this, mFrameLayoutField);
        // Set before any timer starts, because every step calls the listener.
        mFootStep.setListener(this);


        // LinearLayout for a parent of the table
        mLinearLayoutOutSide = new LinearLayout(this);
        mLinearLayoutOutSide.addView(mFrameLayoutField);
        mLinearLayoutOutSide.setOrientation(LinearLayout.VERTICAL);

        Res = getResources();

        setContentView(mLinearLayoutOutSide);

        // Daemon timer thread. Each step is posted to mHandler, which was created on the main
        // thread, so views are only touched there. The first step comes after one second.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFootStep.moveForwardOne();
                    }
                });
            }
        }, 1000, INTERVAL_PERIOD);
    } // onCreate()


    /**
     * action tasks.
     * 1. save the step count
     */
    @Override
    protected void onPause() {
        super.onPause();

        // mStepNum value is a total up from a boot
        savePreferences();
    } // onPause


    /**
     * action tasks.
     * 1. restart a timer.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onResume always follows onCreate, so this cancels the timer started there and replaces
        // it; only one timer drives the steps.
        mTimer.cancel();
        mTimer = null;
        // Per-cycle counts restart at zero; the running total lives in mPreStepNum.
        mStepNum = 0;
        mFootStep.setmStepNum(0);

        // result of the initialization dialog
        if (InitDialogPreference.InitDialogResult == 1) {
            // Reset chosen in the settings dialog: count from zero, clear the unread count and
            // notification id 0, then set the result back to -1 so the reset happens once.
            mPreStepNum = 0;
            nextTweetMsg = tweetMsgs.getNextMsg(1);
            NotificationManagerCompat nManager
                    = NotificationManagerCompat.from(getApplicationContext());
            nManager.cancel(0);
            TweetActivity.setmUnreadTweetMsgNum(0);
            InitDialogPreference.InitDialogResult = -1;
        } else {
            // WON'T restart to count up from the beginning
            int savedStepNum = readPreferences();
            // Messages are searched from the last saved total. Every message up to the total
            // including background seconds is then notified. E.g. saved 100 and away 30 s gives
            // mPreStepNum 130, so messages at 110 and 125 fire now. A step number of -1 ends the
            // loop.
            nextTweetMsg = tweetMsgs.getNextMsg(savedStepNum + 1);
            // catch-up messages reached while in the background
            while (nextTweetMsg.getStepNo() <= mPreStepNum  &&  nextTweetMsg.getStepNo() != -1) {
                notifyTweetIntent(nextTweetMsg.getStepNo());
                nextTweetMsg = tweetMsgs.getNextMsg(nextTweetMsg.getStepNo() + 1);
            }

        }
        setStepNumTitle(mStepNum);

        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFootStep.moveForwardOne();
                    }
                });
            }
        }, 1000, INTERVAL_PERIOD);

    } // onResume()


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }



    //////////////////////////////////////////////////////////////////
    /** Customized functions */


    /**
     * Saves the total step count and the saved time, using apply().
     */
    private void savePreferences() {
        // Get a specific "app preferences" file
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // TOTAL_STEP_COUNT is a decimal string, and readPreferences parses it with
        // Integer.parseInt, so both sides must keep that type.
        SharedPreferences.Editor editor = pref.edit();

        // TOTAL_STEP_COUNT has absolute total count,
        //  so all I have to do is just add currently counted value.
        editor.putString("TOTAL_STEP_COUNT", String.valueOf(mPreStepNum + mStepNum));

        // Epoch milliseconds; readPreferences turns the gap into whole seconds.
        Date date = Calendar.getInstance().getTime();
        editor.putLong("TIME_SAVED", date.getTime()); // millisecond format
        editor.apply(); // apply() does not block the UI thread

        // for DEBUG: In order to check 'millisecond' is correct
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Log.d(LOG_TAG, "savePreferences:" + sdf.format(date));
    } // savePreferences()


    /**
     * pre-preferences
     * @return int total footstep count has end up the last cycle.
     */
    private int readPreferences() {
        // Get saved preferences
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // prev step val + elapsed time steps
        int savedStepNum = Integer.parseInt(pref.getString("TOTAL_STEP_COUNT", "0"));

        // saved current time
        Date nowTime   = Calendar.getInstance().getTime();
        long nowMilSec = nowTime.getTime();
        // With no saved time the gap is zero, so a first run credits no background steps.
        long preMilSec = pref.getLong("TIME_SAVED", nowMilSec); // default is now
        Date   preTime = new Date(preMilSec);

        // one step per elapsed second
        int backGroundStepNum = (int) ((nowMilSec - preMilSec) / 1000L);
        // Integer division drops partial seconds: a 2999 ms gap adds 2 steps. The return value
        // excludes these background steps, while mPreStepNum includes them.
        mPreStepNum = savedStepNum + backGroundStepNum;


        // for DEBUG: In order to check 'millisecond' was stored correctly
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Log.d(LOG_TAG, "readPreferences nowTime:" + sdf.format(nowTime));
        Log.d(LOG_TAG, "readPreferences preTime:" + sdf.format(preTime));
        Log.d(LOG_TAG, "readPreferences backGroundStepNum:" + String.valueOf(backGroundStepNum));
        ////////////////////////

        return savedStepNum;
    } // readPreferences()


    /**
     * Locks the screen orientation to the current rotation.
     */
    private void setScreenOrientation() {
        // SCREEN_ROTATION is a value that indicates how much the screen has rotated.
        int SCREEN_ROTATION = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay()
                .getRotation();

        // Fixes the requested orientation to the current rotation so turning the device does not
        // change the field.
        switch (SCREEN_ROTATION) {
            case Surface.ROTATION_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                break;
        } // switch-case
    } // setScreenOrientation()


    @Override
    public void onMoved(int stepNum) {
        mStepNum = stepNum;
        // notify when the total step count matches the next message
        if (nextTweetMsg.getStepNo() == mPreStepNum + stepNum) {
            notifyTweetIntent(mPreStepNum + stepNum);
            // Searching from the following step keeps the same message from matching again.
            nextTweetMsg = tweetMsgs.getNextMsg(mPreStepNum + stepNum + 1);
            savePreferences();
        }
        setStepNumTitle(stepNum);
    } // onMoved()


    private void setStepNumTitle(int stepNum) {
        // Both the plural form and the number use the overall total.
        setTitle(Res.getQuantityString(R.plurals.numberOfSteps, mPreStepNum + stepNum, mPreStepNum + stepNum));
    } // setStepNumTitle()


    private void notifyTweetIntent(int stepNum) {
        Intent intent = new Intent(getApplicationContext(), TweetHistoryActivity.class);
        intent.putExtra("MESSAGE_LIST", tweetMsgs.getTweetMessages());
        // STEP_NUM is the current total, not the stepNum argument; the two differ during catch-up
        // in onResume.
        intent.putExtra("STEP_NUM", mPreStepNum + mStepNum);
        // The text comes from nextTweetMsg, so callers must notify before advancing nextTweetMsg.
        intent.putExtra("TWEET_MESSAGE", nextTweetMsg.getMessage());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the step number as request code gives each message its own PendingIntent;
        // FLAG_CANCEL_CURRENT replaces an older one with the same code.
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), stepNum, intent,PendingIntent.FLAG_CANCEL_CURRENT);

        // TweetActivity clears this count when it opens.
        int countMsg = TweetActivity.getmUnreadTweetMsgNum(); // number of unread messages
        TweetActivity.setmUnreadTweetMsgNum(countMsg + 1);
        String strCountMsg = Res.getQuantityString(R.plurals.numberOfMessages, countMsg + 1, countMsg + 1);
        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.notification_foot_blue)
                .setTicker(getString(R.string.mama_has_tweeted))
                .setContentTitle(getString(R.string.mama_has_tweeted))
                .setContentText(strCountMsg)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Both preference switches default to off.
        if (pref.getBoolean("vibration", false)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (pref.getBoolean("notify_sound", false)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        // Id 0 is also the notification cancelled in onResume on reset.
        NotificationManagerCompat nManager
                = NotificationManagerCompat.from(getApplicationContext());
        // same ID each time, so the notification is replaced
        nManager.notify(0, notification);
    } // notifyTweetIntent()


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /* MENU BUTTON */

    /**
     * Inflate the menu; this adds items to the action bar if it is present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    } // onCreateOptionsMenu()


    /**
     * Handle action bar item clicks here. The action bar will
     * automatically handle clicks on the Home/Up button, so long
     * as you specify a parent activity in AndroidManifest.xml.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, FootStepPreferenceActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_screen_tweet) {
            // Opens the history without a TWEET_MESSAGE extra, unlike the notification.
            Intent intent = new Intent(getApplicationContext(), TweetHistoryActivity.class);
            intent.putExtra("MESSAGE_LIST", tweetMsgs.getTweetMessages());
            intent.putExtra("STEP_NUM", mPreStepNum + mStepNum);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    } /// onOptionsItemSelected()

}
