/*
 * Event pairing a String payload with an int count, both set at construction.
 */
package app.event;

public class IndexTextEvent extends BaseEvent<String> {

  public int count;

  public IndexTextEvent(String data, int count) {
    super(data);
    this.count = count;
  }

}
