/*
 * String-payload event whose constructor sets nothing, leaving data null.
 */
package app.event;

public class NoticeEvent extends BaseEvent<String> {
  public NoticeEvent() {
  }
}
