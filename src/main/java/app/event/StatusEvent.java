/*
 * Event whose payload is a Boolean status given at construction.
 */
package app.event;

public class StatusEvent extends BaseEvent<Boolean> {

  public StatusEvent(Boolean data) {
    super(data);
  }

}
