/*
 * Adds an account, a password and a LoginType to the fields inherited from LoginInfoDto.
 */
package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.LoginType;

public class LoginModel extends LoginInfoDto {

    /**
     * 帳號
     */
    public String account;
    /**
     * 密碼
     */
    public String password;
    /**
     * 登入類別
     */
    public LoginType type;
}
