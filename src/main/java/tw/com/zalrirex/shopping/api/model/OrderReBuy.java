package tw.com.zalrirex.shopping.api.model;

/**
 * Plain holder for success and confirmation flags plus a message, with no behaviour.
 */
public class OrderReBuy {
    public boolean needConfirm;
    public boolean success;
    public String message;
}
