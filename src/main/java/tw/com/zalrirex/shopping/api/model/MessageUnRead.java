/*
 * Unread and record flags, a phone, a prompt, and integer-keyed types kept in insertion order.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.LinkedHashMap;

public class MessageUnRead {
    public boolean hasUnread;
    public boolean hasRecord;
    public String phone;
    public String prompt;
    public LinkedHashMap<Integer, String> types = new LinkedHashMap<>();
}
