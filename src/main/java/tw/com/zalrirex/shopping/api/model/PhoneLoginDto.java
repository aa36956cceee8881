/*
 * Adds a verification code and a key to LoginInfoDto, with type preset to LoginType.Phone.
 */
package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.LoginType;

public class PhoneLoginDto extends LoginInfoDto {
    public String verificationCode;
    public String key;
    public LoginType type = LoginType.Phone;
}
