/*
 * Plain data holder for one order. It gathers consignee, store, payment, receipt and carrier
 * fields plus the product list, and uses the PaymentType, ReceiptType and CarrierType enums for
 * those choices.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.enum_package.CarrierType;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.enum_package.ReceiptType;

public class CreateOrder {
    public int device = 3;
    public boolean isLINEPay = false;
    public String consigneeName;
    public String consigneePhone;
    public String consigneeCity;
    public String consigneeAddress;
    public String storeAddress;
    public String storeId;
    public String storeName;
    public String adBenefitKey;
    public PaymentType orderType;
    public String creditCardNumber;
    public String creditCardSecurityCode;
    public String creditCardValidDate;
    public ReceiptType receiptType;
    public String donateUnit;
    public CarrierType carrierType;
    public String companyTaxId;
    public String carrierNumber;
    /**
     * products and rid start as empty lists, so callers can add to them without a null check.
     */
    public ArrayList<ShoppingProduct> products = new ArrayList<>();
    public boolean returnConfirm = false;
    public ArrayList<Integer> rid = new ArrayList<>();
}
