/*
 * Event carrying a Boolean confirm answer, assigned directly to data.
 */
package app.event;

public class ConfirmEvent extends BaseEvent<Boolean> {

  public ConfirmEvent(boolean confirm) {
    this.data = confirm;
  }

}
