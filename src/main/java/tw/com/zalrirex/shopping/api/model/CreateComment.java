/*
 * Plain data holder that pairs an sn value with some content text.
 */
package tw.com.zalrirex.shopping.api.model;

public class CreateComment {
    public String sn;
    public String content;
}
