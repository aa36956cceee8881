/*
 * Event carrying a MemberBankAccounts payload, set in its only constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;

public class BankAccountsEvent extends BaseEvent<MemberBankAccounts> {

  public BankAccountsEvent(MemberBankAccounts data) {
    this.data = data;
  }
}
