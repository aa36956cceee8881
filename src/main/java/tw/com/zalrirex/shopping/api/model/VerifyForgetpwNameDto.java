/*
 * Plain holder for a name, a phone and a key; the key starts non-null.
 */
package tw.com.zalrirex.shopping.api.model;

public class VerifyForgetpwNameDto {
    public String name;
    public String phone;
    public String verifyNameKey = "";
}
