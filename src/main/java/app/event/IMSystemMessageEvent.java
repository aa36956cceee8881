/*
 * Event carrying an IMSystemMessage together with a code string and a Date, all set by its one
 * constructor.
 */
package app.event;

import java.util.Date;

import tw.com.zalrirex.shopping.api.model.IMSystemMessage;

public class IMSystemMessageEvent extends BaseEvent<IMSystemMessage> {
  public String code;
  public Date date;

  public IMSystemMessageEvent(IMSystemMessage data, String code, Date date) {
    super(data);
    this.code = code;
    this.date = date;
  }
}
