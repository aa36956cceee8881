/*
 * Plain holder for a single verification flag, which is false until set.
 */
package tw.com.zalrirex.shopping.api.model;

public class IsVerifyDto {

    public boolean isVerify;

    public IsVerifyDto() {
    }
}
