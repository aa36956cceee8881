/*
 * Holds the summary of one order: identifiers, status, total, product image links and flags for
 * the actions available on it.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.enum_package.PaymentType;

public class UserOrderListItem {
    public int id;
    public String sn;
    public String token;
    /**
     * Has no initializer, so it stays null unless set, whereas productImages starts as an empty
     * list on each new instance.
     */
    public ArrayList<Integer> filterStatus;
    public PaymentType type;
    public String statusDisplay;
    public int productQty;
    public boolean isWinningInvoice;
    public boolean showRefundTracking;
    public int remainingTime = 0;
    public int status;
    public ArrayList<String> productImages = new ArrayList<>();
    public boolean canDownloadDiscount = false;
    public boolean canDownloadInvoice = false;
    public boolean canReturn;
    public boolean canReturnTracking;
    public boolean canRebuy;
    public boolean canCancel;
    public boolean canDelete;
    public boolean canComment;
    public boolean completeComment;
    public boolean canOnlineIM;
    public boolean canShowInv;
    public boolean hasApplyInv;
    public boolean canApplyInv;
    public boolean canTracking;
    public int totalAmount;
    public UserOrderListItem() {}
}
