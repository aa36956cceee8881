package popup;

import android.view.View;

/**
 * Told when the target of a {@link TimeUtil} is tapped without zooming.
 */
public interface OnCancelListener {
    void onCancel(View targetView);
}
