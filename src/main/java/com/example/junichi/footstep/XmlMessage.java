/*
 * Loads groups of strings from Android resources into TweetMessage objects and finds the first
 * message whose step number is at or past a given position. readMessages must run before
 * getNextMsg or LogMessages can find anything, and calling it again appends duplicates.
 * getTweetMessages returns the shared list itself.
 */
package com.example.junichi.footstep;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;

import java.util.ArrayList;

public class XmlMessage {
    private ArrayList<TweetMessage> tweetMessages = new ArrayList<TweetMessage>();
    private Context mContext;

    public XmlMessage(final Context context) {
        mContext = context;
    }

    public void readMessages() {
        TypedArray typedArray = mContext.getResources().obtainTypedArray(
                R.array.array_messages);
        int length = typedArray.length();

        for (int i = 0; i < length; i++) {
            int resourceId = typedArray.getResourceId(i, 0);

            // Each entry of array_messages refers to another string array, which becomes one
            // TweetMessage.
            String[] msgArray = mContext.getResources().getStringArray(
                    resourceId);
            tweetMessages.add(new TweetMessage(msgArray));
        }
        typedArray.recycle();
    }

    public void LogMessages() {
        for (int i = 0; i < tweetMessages.size(); i++) {
            TweetMessage msg = tweetMessages.get(i);
            Log.d(XmlMessage.class.getSimpleName(), "Step No:" + msg.getStepNo() + " Person Type:" + msg.getPersonType() + " Msg:" + msg.getMessage());
        }
    }

    public TweetMessage getNextMsg(int currentPosition) {
        // This message is returned when nothing matches, e.g. position 50 with steps 10 and 30.
        TweetMessage tmp_msg = new TweetMessage();

        for (int i = 0; i < tweetMessages.size(); i++) {
            // The first match in list order wins: with steps 10, 30, 20 and position 15 the result
            // is step 30, so results follow the order of the resource entries.
            if (currentPosition <= tweetMessages.get(i).getStepNo()) {
                tmp_msg = tweetMessages.get(i);
                break;
            }
        }

        return tmp_msg;
    }

    public ArrayList<TweetMessage> getTweetMessages() {
        return tweetMessages;
    }
}
