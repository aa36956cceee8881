/*
 * Reads the install referrer broadcast and stores its pid or aid value in preferences. It then
 * hands the same intent on to the Google Analytics campaign receiver.
 */
package tw.com.zalrirex.shopping.google;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import app.util2.Preferences;

public class CampaignReceiver extends BroadcastReceiver {

    /**
     * Splits a query string on '&' and each pair at its first '=', URL-decoding both sides and
     * lowercasing the key; "utm_source=x&PID=a%20b" gives {utm_source=x, pid=a b}, and a repeated
     * key keeps its last value.
     */
    private static Map<String, String> parseReferrer(String referrer) throws UnsupportedEncodingException {
        Map<String, String> queryPairs = new LinkedHashMap<String, String>();
        String[] pairs = referrer.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            queryPairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8").toLowerCase(), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        }
        return queryPairs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            try {
                // Any parse error, such as a pair with no '=' making substring throw, is swallowed
                // below and leaves the stored pid unchanged.
                Map<String, String> parsedReferrer = parseReferrer(referrer);
                // pid wins over aid when both are present.
                if (parsedReferrer.containsKey("pid")) {
                    Preferences.setPid(parsedReferrer.get("pid"));
                } else if (parsedReferrer.containsKey("aid")) {
                    Preferences.setPid(parsedReferrer.get("aid"));
                }
            } catch (Throwable ignored) {
            }
        }
        // Reached whether or not parsing succeeded, so the campaign receiver gets every broadcast.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
