/*
 * Event whose payload is a Boolean passed to its one constructor.
 */
package app.event;

public class BooleanEvent extends BaseEvent<Boolean> {
  public BooleanEvent(Boolean data) {
    super(data);
  }
}
