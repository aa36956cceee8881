/*
 * Extends MemberBankAccounts with a list of account change records and a hasRecord flag.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class OnlineAccount extends MemberBankAccounts {
    public ArrayList<OnlineAccountItem> details = new ArrayList<>();

    public boolean hasRecord;
}
