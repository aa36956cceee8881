/*
 * Event carrying an int count with enabled and expanded flags; the constructor overwrites both
 * field defaults.
 */
package app.event;

public class ToggleCountEvent extends BaseEvent<Integer> {

  public boolean enabled = true;

  public boolean expanded = false;

  public ToggleCountEvent(int count, boolean enabled, boolean expanded) {
    super(count);
    this.enabled = enabled;
    this.expanded = expanded;
  }

}
