/*
 * Event pairing an int payload, boxed to Integer, with a code string.
 */
package app.event;

public class CodeEvent extends BaseEvent<Integer> {

  public String code;

  public CodeEvent(int data, String code) {
    super(data);
    this.code = code;
  }

}
