/*
 * Lazily builds one shared Google Analytics tracker from the ga_setting XML and caches it in a
 * static field, so every getTracker call returns the same instance.
 */
package analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import tw.com.zalrirex.shopping.R;

public class AnalyticsTrackerHolder {

    private static Tracker tracker;

    public synchronized static Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = createTracker(context);
            // Only the cached tracker gets the 50 percent sample rate; a tracker from
            // createTracker keeps the XML settings.
            tracker.setSampleRate(50);
        }
        return tracker;
    }

    /**
     * Each call builds a new tracker that is not cached; use getTracker to share the one instance.
     */
    public synchronized static Tracker createTracker(Context context) {
        return GoogleAnalytics.getInstance(context).newTracker(R.xml.ga_setting);
    }
}
