/*
 * Event carrying a String message payload given to the constructor.
 */
package app.event;

public class MessageEvent extends BaseEvent<String> {
  public MessageEvent(String data) {
    super(data);
  }
}
