/*
 * Event carrying one ConsigneeItem as its payload, passed to the constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.ConsigneeItem;

public class ConsigneeEvent extends BaseEvent<ConsigneeItem> {

  public ConsigneeEvent(ConsigneeItem data) {
    super(data);
  }

}
