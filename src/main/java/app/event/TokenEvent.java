package app.event;

/**
 * Only the string is stored; the flag is read but not kept.
 */
public class TokenEvent extends BaseEvent<String> {
  public TokenEvent(String data, Boolean fcm) {
    super(data);
    // unboxes the flag, so a null flag throws
    fcm.booleanValue();
  }
}
