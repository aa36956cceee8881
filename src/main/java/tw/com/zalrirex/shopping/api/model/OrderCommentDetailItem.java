package tw.com.zalrirex.shopping.api.model;

/**
 * Plain holder for one product comment within an order, with a completion flag.
 */
public class OrderCommentDetailItem {
    public String sn;
    public String info;
    public String content;
    public boolean isCompleted;
    public String name;
    public String image;
}
