// Stand-in for Google Play services analytics, which no registry here serves: it makes trackers
// that log what they are sent and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        // Returns a new object on each call, unlike Play services, which keeps one shared
        // instance.
        return new GoogleAnalytics();
    }

    /**
     * @param configResId tracker settings (an XML resource); the stand-in reads none
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
