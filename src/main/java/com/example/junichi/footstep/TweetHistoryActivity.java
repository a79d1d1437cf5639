/*
 * Reads the full message list and the step total from the starting intent, keeps the messages
 * whose step number the total has reached, and lists each as a plural step label followed by its
 * text. When the intent also carries TWEET_MESSAGE, it starts TweetActivity on top at once with
 * that text, so the message opens over its history.
 */
package com.example.junichi.footstep;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the messages reached so far. Opened from a notification, it also shows that
 * notification's message in TweetActivity.
 */
public class TweetHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tweet_history);

        Intent intent = getIntent();
        // Without a MESSAGE_LIST extra this list is null and the loop below throws a
        // NullPointerException, so every caller must pass it.
        @SuppressWarnings("unchecked")
        ArrayList<TweetMessage> tweetMessages
                = (ArrayList<TweetMessage>) intent.getSerializableExtra("MESSAGE_LIST");
        // Without STEP_NUM the total is 0, and only messages at step 0 or below are listed.
        int stepNum = intent.getIntExtra("STEP_NUM", 0);

        // messages whose step number the total has reached
        ArrayList<String> history = new ArrayList<String>();
        for (TweetMessage msg : tweetMessages) {
            // A message at exactly the total counts as reached: with STEP_NUM 10, the message at
            // 10 passes this test.
            if (msg.getStepNo() <= stepNum) {
                // The plural form is chosen by the step number, which is also formatted in, giving
                // for example "10 steps: " before the text; the rows keep the order of the message
                // list.
                history.add(getResources().getQuantityString(R.plurals.numberOfSteps,
                        msg.getStepNo(), msg.getStepNo()) + ": " + msg.getMessage());
            }
        }
        ListView listView = (ListView) findViewById(R.id.listViewTweetHistory);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, history));

        // Only the notification passes a message to show.
        String tweetMessage = intent.getStringExtra("TWEET_MESSAGE");
        if (tweetMessage != null) {
            Intent tweetIntent = new Intent(this, TweetActivity.class);
            tweetIntent.putExtra("TWEET_MESSAGE", tweetMessage);
            startActivity(tweetIntent);
        }
    }
}
