/*
 * Shows a web page whose title and URL come from the intent model's textC and textD. Both the
 * toolbar back button and the device back key go through goBack, which walks the web view history
 * and closes the activity once it reaches the first entry. A long press on an image can save it
 * after the storage permission is granted.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.extension.view.ZalrirexWebView;

public class WebViewActivity extends BaseActivity {

    private ZalrirexWebView webView;

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(backClickListener);
        backImage.setOnClickListener(backClickListener);

        // The title is shown only when textC is non-empty; otherwise the title text is left as it
        // was.
        if (intentModel != null) {
            if (intentModel.textC != null && intentModel.textC.length() > 0) {
                titleText.setText(intentModel.textC);
                titleText.setVisibility(View.VISIBLE);
            }
        }

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        webView = findViewById(R.id.zalrirex_web_view);
        // The title view is handed to the web view.
        webView.setTitleBar(titleText);
        webView.enableLongClickSave();

        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        if (intentModel != null) {
            if (intentModel.textD != null && !intentModel.textD.isEmpty()) {
                webView.loadUrlAllowingHost(intentModel.textD, intentModel.flagL);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed here, so it never reaches the default activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 略過網址含 "#" 的紀錄往回一頁，已無上一頁時關閉畫面
    private void goBack() {

        // Walks back from the current entry, counting one step per entry checked, and stops at the
        // first checked entry whose URL has no "#". For example, with history A, B, C#y and C#y
        // current: index 2 gives count -1 and C#y has "#"; index 1 gives count -2 and B has none,
        // so the loop breaks and goBackOrForward(-2) lands on A.
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        int index = backForwardList.getCurrentIndex();

        int count = 0;
        while (index >= 0) {

            // Reaching index 0 finishes the activity instead of navigating, including when the
            // current entry is already the first one.
            if (index == 0) {
                ZalrirexApplication.finishActivity(context);
                return;
            }

            count -= 1;

            WebHistoryItem item = backForwardList.getItemAtIndex(index);

            if (!item.getUrl().contains("#")) {
                break;
            }

            index--;
        }

        // Moves only when the web view confirms the step count is reachable.
        if (webView.canGoBackOrForward(count)) {
            webView.goBackOrForward(count);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled, and the image is saved only when the web view reports
        // that the save permission is now held.
        if (requestCode == 0 && webView != null && webView.hasSavePermission()) {
            webView.saveHitImage();
        }
    }
}
