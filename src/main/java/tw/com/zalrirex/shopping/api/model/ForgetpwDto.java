/*
 * Holds an account and a verifyNameKey that starts as an empty string rather than null.
 */
package tw.com.zalrirex.shopping.api.model;

public class ForgetpwDto {
    public String account;
    public String verifyNameKey = "";
}
