/*
 * Pairs the old and new password strings.
 */
package tw.com.zalrirex.shopping.api.model;

public class ChangePassword {
    public String oldPwd;
    public String newPwd;
}
