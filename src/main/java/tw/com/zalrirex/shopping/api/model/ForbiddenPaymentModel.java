/*
 * Plain data holder for a pair of title and content text.
 */
package tw.com.zalrirex.shopping.api.model;

public class ForbiddenPaymentModel {

    public String title;
    public String content;
}
