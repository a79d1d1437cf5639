// Stand-in for Google Play services analytics: logs each hit it is sent and sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(Tracker.class.getSimpleName(), params.get(HitBuilders.HIT_TYPE) + ": " + mScreenName);
    }
}
