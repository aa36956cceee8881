/*
 * Receives a view's size and position, plus position and x ratio during animation and at its end.
 */
package app.cart.callback;

public interface ViewStateListener {
    void onSizeChanged(int width, int height);

    void onPositionChanged(int left, int top);

    void onAnimate(int left, int top, float xRatio, boolean changed);

    void onFinish(int left, int top, float xRatio, boolean changed);
}
