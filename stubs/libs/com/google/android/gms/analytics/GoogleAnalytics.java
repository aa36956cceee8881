// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which is not served here:
// only the members the app calls. Hits are written to the log instead of being sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * configResId names the tracker's XML settings; the stand-in does not read them.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
