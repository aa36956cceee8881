/*
 * Pairs a phone number with a password.
 */
package tw.com.zalrirex.shopping.api.model;

public class ChangePhoneModel {
    /**
     * 電話
     */
    public String phone;
    /**
     * 密碼
     */
    public String password;
}
