/*
 * Event carrying a LeaveQAMessageDto payload passed to its single constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.LeaveQAMessageDto;

public class LeaveQAMessageEvent extends BaseEvent<LeaveQAMessageDto> {

  public LeaveQAMessageEvent(LeaveQAMessageDto data) {
    super(data);
  }

}
