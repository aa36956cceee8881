/*
 * Event whose payload is a Boolean flag given to the constructor.
 */
package app.event;

public class FlagEvent extends BaseEvent<Boolean> {
  public FlagEvent(Boolean data) {
    super(data);
  }
}
