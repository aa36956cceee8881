/*
 * Plain holder for a key, a phone number and a password, with no logic.
 */
package tw.com.zalrirex.shopping.api.model;

public class VerifyDto {
    public String key;
    // 電話號碼
    public String phone;
    public String password;
}
