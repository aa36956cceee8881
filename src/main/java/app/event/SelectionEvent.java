/*
 * Event whose Integer payload is assigned directly in the constructor.
 */
package app.event;

public class SelectionEvent extends BaseEvent<Integer> {
  public SelectionEvent(Integer data) {
    this.data = data;
  }
}
