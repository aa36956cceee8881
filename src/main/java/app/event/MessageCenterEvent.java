/*
 * Event carrying a list of MessageCenterIndexItemDto entries with a LoadState mode and a code, all
 * three set by its single constructor; silent stays false.
 */
package app.event;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.MessageCenterIndexItemDto;
import tw.com.zalrirex.shopping.enum_package.LoadState;

public class MessageCenterEvent extends BaseEvent<ArrayList<MessageCenterIndexItemDto>> {

  public LoadState mode;

  public String code;

  public MessageCenterEvent(ArrayList<MessageCenterIndexItemDto> data,
                            LoadState mode, String code) {
    super(data);
    this.mode = mode;
    this.code = code;
  }

}
