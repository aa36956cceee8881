/*
 * String-payload event whose constructor sets nothing, so data starts null.
 */
package app.event;

public class KeywordEvent extends BaseEvent<String> {
  public KeywordEvent() {
  }
}
