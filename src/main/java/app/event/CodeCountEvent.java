/*
 * Event carrying an int count as payload, paired with a code string.
 */
package app.event;

public class CodeCountEvent extends BaseEvent<Integer> {

  public String code;

  public CodeCountEvent(int count, String code) {
    super(count);
    this.code = code;
  }

}
