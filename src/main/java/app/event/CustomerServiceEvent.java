/*
 * Event carrying a MemberCustomerServiceInfoItem payload, set through its single constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.MemberCustomerServiceInfoItem;

public class CustomerServiceEvent extends BaseEvent<MemberCustomerServiceInfoItem> {

  public CustomerServiceEvent(MemberCustomerServiceInfoItem data) {
    super(data);
  }

}
