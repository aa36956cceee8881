/*
 * Event carrying a MemberOrders payload; the no-argument constructor leaves data null.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.MemberOrders;

public class OrdersEvent extends BaseEvent<MemberOrders> {

  public OrdersEvent() {
    super();
  }

  public OrdersEvent(MemberOrders data, boolean silent) {
    super(data);
  }

}
