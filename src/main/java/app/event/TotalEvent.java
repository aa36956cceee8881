/*
 * Event whose payload is an int total, boxed to Integer.
 */
package app.event;

public class TotalEvent extends BaseEvent<Integer> {
  public TotalEvent(int total) {
    super(total);
  }
}
