/*
 * Event carrying a Register payload with a code, a LoginVerifyTypeEnum verify type and a resend
 * flag; the silent constructor sets none of them.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class RegisterResendEvent extends BaseEvent<Register> {

  public String code;

  public LoginVerifyTypeEnum verifyType;

  /**
   * Defaults to false, which the silent constructor keeps.
   */
  public boolean resend = false;

  public RegisterResendEvent(Register data, String code, LoginVerifyTypeEnum verifyType,
      boolean resend) {
    super(data);
    this.code = code;
    this.verifyType = verifyType;
    this.resend = resend;
  }

  public RegisterResendEvent(boolean silent) {
    super(silent);
  }

}
