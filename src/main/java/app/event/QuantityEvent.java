/*
 * Event whose payload is an Integer quantity given at construction.
 */
package app.event;

public class QuantityEvent extends BaseEvent<Integer> {
  public QuantityEvent(Integer data) {
    super(data);
  }
}
