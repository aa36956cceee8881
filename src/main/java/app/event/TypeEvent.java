/*
 * Event whose Integer payload is given to its single constructor.
 */
package app.event;

public class TypeEvent extends BaseEvent<Integer> {

  public TypeEvent(Integer data) {
    super(data);
  }

}
