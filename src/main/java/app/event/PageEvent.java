/*
 * Event whose Integer payload is a page number given at construction.
 */
package app.event;

public class PageEvent extends BaseEvent<Integer> {
  public PageEvent(Integer page) {
    super(page);
  }
}
