/*
 * Event carrying a String subtitle payload given to the constructor.
 */
package app.event;

public class SubtitleEvent extends BaseEvent<String> {
  public SubtitleEvent(String data) {
    super(data);
  }
}
