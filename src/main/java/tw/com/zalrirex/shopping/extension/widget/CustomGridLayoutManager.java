/*
 * A layout manager whose vertical scrolling can be switched off at runtime: setScrollEnabled
 * stores a flag, and canScrollVertically combines that flag with the parent's own answer.
 */
package tw.com.zalrirex.shopping.extension.widget;

import android.content.Context;

public class CustomGridLayoutManager extends ZalrirexLinearLayoutManager {
    private boolean scrollEnabled = true;

    public CustomGridLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    // scrolling is only allowed while enabled
    @Override
    public boolean canScrollVertically() {
        return this.scrollEnabled && super.canScrollVertically();
    }
}
