/*
 * Holds an order's header, consignee, invoice and payment details, its lines and a set of
 * permission flags, and derives display decisions and a discount from them. The helper methods
 * combine flags on each call rather than storing results, so a changed flag shows up on the next
 * call.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.enum_package.PaymentType;

public class UserOrderItem {
    public int id;
    public String sn;
    public String token;
    public PaymentType type;
    public OrderStatus orderStatus;
    public String orderTimeDisplay;
    public int productQty;
    public String consigneeName;
    public String consigneePhone;
    public String consigneeAddr;
    public String consigneeStoreAddr;
    public String consigneeStoreName;
    public String serviceNumber;
    public String receiptType;
    public String receiptContent;
    public String paymentDisplay;
    public String freeReturnDate;
    // 剩餘取消與退貨時間
    public int remainingTime = 0;
    public int status;
    public boolean isWinningInvoice;
    public boolean hasDownloadable() {return canDownloadInvoice || canDownloadDiscount;}
    public boolean canDownloadDiscount = false;
    public boolean canDownloadInvoice = false;
    public boolean canShowMsg = false;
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
    public boolean isWinningInvoiceShown() { return canShowInv && isWinningInvoice;}
    /**
     * True only when canReturnTracking, canShowInv, isWinningInvoice and canTracking are all true.
     */
    public boolean canTrackReturn() { return canReturnTracking && isWinningInvoiceShown() && canTracking;}
    public boolean canShowMessage() { return canShowMsg && !canRebuy;}
    /**
     * Needs a rating flag and a return-side flag: canComment true with canReturn false still
     * passes if canReturnTracking is true, but it fails whenever canComment and completeComment
     * are both false.
     */
    public boolean canRateOrReturn() { return (canComment || completeComment) && (canReturn || canReturnTracking || isWinningInvoiceShown());}
    public boolean isEnabled;

    public String delivery;
    public String deliveryIcon;
    public int totalAmount;
    public int deduction;
    public int getDiscount() {
        return getOriginalTotal() - originalSubTotal;
    }
    public int originalSubTotal;
    public int shippingFee;

    public ArrayList<UserOrderDetailItem> details = new ArrayList<>();
    public int getOriginalTotal() {
        int total = 0;
        for (int i = 0; i < details.size(); i++) {
            total += details.get(i).originalPrice * details.get(i).quantity;
        }
        return total;
    }

    public UserOrderItem() {}

}
