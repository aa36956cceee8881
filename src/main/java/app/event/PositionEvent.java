/*
 * Event whose payload is an int position, boxed to Integer.
 */
package app.event;

public class PositionEvent extends BaseEvent<Integer> {

  public PositionEvent(int data) {
    super(data);
  }

}
