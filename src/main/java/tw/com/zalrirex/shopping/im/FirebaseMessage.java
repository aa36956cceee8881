/*
 * A chat message record written to and read from the Firebase Realtime Database, holding a type
 * code, text, description, order number and sender. The constructor fills the customer id and
 * order number from the logged-in model when one exists. Readers use isSelf and timestamp().
 */
package tw.com.zalrirex.shopping.im;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;

import java.util.regex.Pattern;

@IgnoreExtraProperties
public class FirebaseMessage {
    static final @Exclude int TYPE_CUSTOM = 1;
    static final @Exclude int TYPE_TEXT = 2;
    static final @Exclude int TYPE_IMAGE = 3;
    static final @Exclude int TYPE_LEAVE_TO_ONLINE = 4;

    /**
     * Matches senders such as "m_abc_42": "m_", any text, "_", then only digits.
     */
    private static final Pattern USER_ID_REGEXP = Pattern.compile("m_.*_[0-9]*");

    public int type;
    public int cId = 0;
    public String message = "";
    public String desc = "";
    public String orderNo = "";
    public String isRealCS = "";

    public String sender = ImHelper.getSessionId();
    /**
     * Saved as the server timestamp placeholder, which the database replaces with epoch
     * milliseconds on write.
     */
    public Object timestamp = ServerValue.TIMESTAMP;
    public boolean putMessage = true;

    // needed by firebase
    public FirebaseMessage() {}

    public FirebaseMessage(int type, String message) {
        this.type = type;
        this.message = message;
        if(ImHelper.getLoginModel() != null) {
            this.cId = ImHelper.getLoginModel().id;
            this.orderNo = ImHelper.getLoginModel().currentOrderNo;
        }
    }

    boolean isSelf() {
        return USER_ID_REGEXP.matcher(sender).matches();
    }

    /**
     * Meant for objects read back from the database, where timestamp holds a number rather than
     * the placeholder.
     */
    long timestamp() {
        return (long) timestamp;
    }
}
