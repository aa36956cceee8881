/*
 * Shows a full-screen web view that loads the page given in the "NoticeUrl" intent extra.
 */
package tw.com.zalrirex.shopping.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexWebView;

public class SystemMaintenanceActivity extends Activity {

    private ZalrirexWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_maintenance);

        String webLink = getIntent().getStringExtra("NoticeUrl");
        webView = findViewById(R.id.system_maintenance_web_view);

        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // With a missing or empty extra, nothing is loaded.
        if (webLink != null && !webLink.isEmpty()) {
            webView.handleUrl(webLink);
        }
    }
}
