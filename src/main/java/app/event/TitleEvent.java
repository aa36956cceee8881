/*
 * Event carrying a String title payload passed to the constructor.
 */
package app.event;

public class TitleEvent extends BaseEvent<String> {

  public TitleEvent(String data) {
    super(data);
  }

}
