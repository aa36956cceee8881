/*
 * Event whose Integer payload is given to its only constructor.
 */
package app.event;

public class TabEvent extends BaseEvent<Integer> {
  public TabEvent(Integer data) {
    super(data);
  }
}
