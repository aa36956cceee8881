/*
 * Receives a view along with its left, top, right and bottom coordinates.
 */
package app.gesture;

import android.view.View;

public interface ViewUpdater<T extends View> {

    public void update(T view, int left, int top, int right, int bottom);
}
