/*
 * Holds customer service name, phone, prompt, address, userOrderSn and a list of hot FAQ
 * templates.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class MemberCustomerServiceInfoItem {
    public String name;
    public String phone;
    public String prompt;
    public String userOrderSn;
    public String address;
    public ArrayList<CSQATemplateItem> hotFAQ;
}
