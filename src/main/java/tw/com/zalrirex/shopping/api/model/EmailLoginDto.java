/*
 * LoginInfoDto subtype preset to LoginType.Email that adds account and password fields.
 */
package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.LoginType;

public class EmailLoginDto extends LoginInfoDto {
    public LoginType type = LoginType.Email;
    public String account;
    public String password;
}
