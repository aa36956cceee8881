/*
 * ViewPager with no added behaviour, built only with layout attributes, as when inflated from XML.
 */
package tw.com.zalrirex.shopping.extension.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class StyleImageViewPager extends ViewPager {
    public StyleImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }
}
