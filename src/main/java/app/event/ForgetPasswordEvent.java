/*
 * Event carrying a ForgetPasswordDto with a code string and a LoginVerifyTypeEnum verify type, or,
 * from the other constructor, just an enabled flag.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.ForgetPasswordDto;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class ForgetPasswordEvent extends BaseEvent<ForgetPasswordDto> {

  public LoginVerifyTypeEnum verifyType;

  public String code;

  public boolean enabled;

  /**
   * Sets only enabled; data, code and verifyType stay null.
   */
  public ForgetPasswordEvent(boolean enabled) {
    this.enabled = enabled;
  }

  public ForgetPasswordEvent(ForgetPasswordDto data, String code, LoginVerifyTypeEnum verifyType) {
    super(data);
    this.verifyType = verifyType;
    this.code = code;
  }

}
