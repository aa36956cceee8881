/*
 * Event carrying a StoreConsigneeItem payload, set by its single constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;

public class StoreConsigneeEvent extends BaseEvent<StoreConsigneeItem> {

  public StoreConsigneeEvent(StoreConsigneeItem data) {
    super(data);
  }

}
