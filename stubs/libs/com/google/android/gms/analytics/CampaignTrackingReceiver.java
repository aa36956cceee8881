// Stand-in for Google Analytics v4 (com.google.android.gms.analytics), which is not served here:
// only the members the app calls. The install referrer is written to the log instead of being
// sent as a campaign hit.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    private static final String TAG = "GoogleAnalytics";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i(TAG, "campaign referrer: " + referrer);
    }
}
