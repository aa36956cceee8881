/*
 * Event carrying a Register payload with a phone number, a code and a LoginVerifyTypeEnum verify
 * type; the silent constructor leaves all four null and sets only silent.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;

public class RegisterEvent extends BaseEvent<Register> {

    public String phone;

    public String code;

    public LoginVerifyTypeEnum verifyType;

    public RegisterEvent(Register data, String phone, String code, LoginVerifyTypeEnum verifyType) {
        super(data);
        this.phone = phone;
        this.code = code;
        this.verifyType = verifyType;
    }

    public RegisterEvent(boolean silent) {
        super(silent);
    }
}
