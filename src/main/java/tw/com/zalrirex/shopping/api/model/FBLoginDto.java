/*
 * LoginInfoDto subtype preset to LoginType.FaceBook that carries account, name, email and token
 * fields.
 */
package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.LoginType;

public class FBLoginDto extends LoginInfoDto {
    public LoginType type = LoginType.FaceBook;
    public String account;
    public String name;
    public String email;
    public String token;
}
