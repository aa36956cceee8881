/*
 * Event pairing a String payload with a checked flag, both set at construction.
 */
package app.event;

public class ToggleTextEvent extends BaseEvent<String> {

  public boolean checked;

  public ToggleTextEvent(String data, boolean checked) {
    super(data);
    this.checked = checked;
  }
}
