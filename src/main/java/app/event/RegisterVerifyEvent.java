/*
 * Event carrying a Register payload with a code and a LoginVerifyTypeEnum verify type; the silent
 * constructor leaves all three null.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class RegisterVerifyEvent extends BaseEvent<Register> {

  public LoginVerifyTypeEnum verifyType;

  public String code;

  public RegisterVerifyEvent(Register data, String code, LoginVerifyTypeEnum verifyType) {
    super(data);
    this.verifyType = verifyType;
    this.code = code;
  }

  public RegisterVerifyEvent(boolean silent) {
    super(silent);
  }

}
