/*
 * Event carrying a String payload handed to its only constructor.
 */
package app.event;

public class ErrorEvent extends BaseEvent<String> {
  public ErrorEvent(String data) {
    super(data);
  }
}
