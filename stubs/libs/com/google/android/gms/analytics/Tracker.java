// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which is not served here:
// only the members the app calls. Hits are written to the log instead of being sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";

    private double sampleRate = 100;
    private String screenName;

    Tracker() {
    }

    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        Log.d(TAG, "hit " + hit);
    }
}
