package app.util2;

import android.app.Activity;

import sdk.ActivityTracker;
import sdk.AnalyticsInitializer;

public class SdkProvider {
    static private ActivityTracker sdk;

    /**
     * Initializes analytics only when it is not yet initialized, but creates a new tracker on
     * every call and replaces the stored one.
     */
    static public ActivityTracker getSdk(Activity activity) {
        if(!AnalyticsInitializer.isInitialized())
            AnalyticsInitializer.initialize(activity);
        sdk = ActivityTracker.Factory.create();

        return sdk;
    }

}
