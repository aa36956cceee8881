package activity;

import android.content.Context;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;

/**
 * Tappable area for a promotion (activity) in a header. It has no content of its own: the owner
 * sizes it and sets its click listener.
 */
public class ActivityButtonView extends RelativeLayout {

    public ActivityButtonView(Context context) {
        super(context);
        setClickable(true);
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }
}
