/*
 * Event carrying a ResetPasswordVerify payload paired with a VerifySmsCodeDto, both set by its one
 * constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.ResetPasswordVerify;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;

public class ResetPasswordEvent extends BaseEvent<ResetPasswordVerify> {

  public VerifySmsCodeDto smsCode;

  public ResetPasswordEvent(ResetPasswordVerify data, VerifySmsCodeDto smsCode) {
    super(data);
    this.smsCode = smsCode;
  }

}
