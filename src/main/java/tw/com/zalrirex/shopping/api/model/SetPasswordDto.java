/*
 * Carries a new password together with the key and phone it applies to.
 */
package tw.com.zalrirex.shopping.api.model;

public class SetPasswordDto {
    public String password;
    public String key;
    public String phone;
}
