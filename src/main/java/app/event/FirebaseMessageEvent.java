/*
 * Event carrying an androidx Pair of a FirebaseMessage and a String as its payload.
 */
package app.event;

import tw.com.zalrirex.shopping.im.FirebaseMessage;
import androidx.core.util.Pair;

public class FirebaseMessageEvent extends BaseEvent<Pair<FirebaseMessage, String>> {
  public FirebaseMessageEvent(Pair<FirebaseMessage, String> data) {
    super(data);
  }
}
