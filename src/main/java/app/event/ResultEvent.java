/*
 * Event whose payload is a Boolean result given to the constructor.
 */
package app.event;

public class ResultEvent extends BaseEvent<Boolean> {

  public ResultEvent(Boolean data) {
    super(data);
  }

}
