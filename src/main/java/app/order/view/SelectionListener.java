/*
 * Callback that receives the index of a selected item.
 */
package app.order.view;

public interface SelectionListener {
    void onSelected(int index);
}
