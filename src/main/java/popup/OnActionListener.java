package popup;

import android.view.View;

/**
 * Told when a {@link TimeUtil} target leaves its resting state (onNegative: a pinch began) and when
 * it is back at rest (onPositive: the pinch ended and the view was restored).
 */
public interface OnActionListener {
    void onPositive(View targetView);

    void onNegative(View targetView);
}
