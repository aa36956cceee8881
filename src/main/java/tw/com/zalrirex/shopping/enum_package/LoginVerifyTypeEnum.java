package tw.com.zalrirex.shopping.enum_package;

/**
 * Why a phone is being verified: to log in, to register, to reset a forgotten password or to
 * change the bound phone.
 */
public enum LoginVerifyTypeEnum {
    登入,
    註冊,
    忘記密碼,
    變更綁定
}
