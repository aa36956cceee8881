/*
 * Clickable text span that, when tapped, opens its stored URL through a new LinkOpener using the
 * context given at construction.
 */
package app.navigation;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

public class UrlClickSpan extends ClickableSpan {
    private Context context;
    private String url;

    public UrlClickSpan(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        new LinkOpener().open(context, url);
    }
}
