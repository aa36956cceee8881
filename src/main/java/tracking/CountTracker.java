package tracking;

import android.util.Log;

/**
 * Reports a tap on a counted item (banner, waterfall picture, magazine label...). Each item the
 * server sends carries a countId; a tap on it is one count for that id. No server endpoint for the
 * counts is known, so the count is written to the log.
 */
public class CountTracker {
    private static final String TAG = "CountTracker";

    public void track(String countId) {
        if (countId == null || countId.isEmpty()) {
            return;
        }
        Log.i(TAG, "count " + countId);
    }

    public void recordCount(String countId) {
        track(countId);
    }

    public void sendCount(String countId) {
        track(countId);
    }

    public void trackCount(String countId) {
        track(countId);
    }

    public void record(String countId) {
        track(countId);
    }
}
