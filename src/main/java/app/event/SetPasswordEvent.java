/*
 * Event carrying a SetPasswordDto payload with a LoginVerifyTypeEnum verify type, both set by its
 * single constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.SetPasswordDto;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class SetPasswordEvent extends BaseEvent<SetPasswordDto> {

  public LoginVerifyTypeEnum verifyType;

  public SetPasswordEvent(SetPasswordDto data, LoginVerifyTypeEnum verifyType) {
    super(data);
    this.verifyType = verifyType;
  }

}
