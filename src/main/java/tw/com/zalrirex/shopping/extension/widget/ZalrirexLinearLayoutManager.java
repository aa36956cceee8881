/*
 * Subclasses LinearLayoutManager and changes none of its behaviour; both constructors pass
 * straight to the superclass.
 */
package tw.com.zalrirex.shopping.extension.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The app's vertical list layout manager.
 */
public class ZalrirexLinearLayoutManager extends LinearLayoutManager {
    public ZalrirexLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Orientation is VERTICAL or HORIZONTAL, and reverseLayout lays the items out from the end.
     */
    public ZalrirexLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
