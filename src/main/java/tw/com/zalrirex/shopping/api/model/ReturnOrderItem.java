/*
 * One return record with its status, money totals, deadline, count and edit permission, plus
 * tracking pairs, returned items, type icons and step icons; each list starts empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class ReturnOrderItem {
    public String token;
    public int id;
    public String returnNo;
    public String status;
    public String statusIconUrl;
    public String statusTip;
    public int subTotal; // 退貨金額
    public int returnShippingFee;
    public int totalPrice;
    public int difference; // 差異金額
    public boolean success; // 退貨成功啦
    public String successTip;
    public String returnTip;
    public int returnDeadline;//退貨期限
    public int totalCount; //退貨數量
    public String returnDisplayTitle; // 退貨商品顯示問題
    public boolean canEdit; // "true可以編輯退貨"
    /**
     * This is a boxed Integer, so unlike the int fields it can be null when no return type is set.
     */
    public Integer returnType; // 退貨類型
    public String returnTypeDisplay;
    public ArrayList<KeyValuePair> tracking = new ArrayList<>();
    public ArrayList<ReturnOrderDetailItem> details = new ArrayList<>();
    public ArrayList<String> returnTypeIcons = new ArrayList<>();
    public ArrayList<KeyValuePair> returnStepIcons = new ArrayList<>();
    public boolean goVirtualAccount = false;
}
