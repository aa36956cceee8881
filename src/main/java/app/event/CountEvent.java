/*
 * Event whose payload is an Integer count, passed to the constructor.
 */
package app.event;

public class CountEvent extends BaseEvent<Integer> {

  public CountEvent(Integer data) {
    super(data);
  }

}
