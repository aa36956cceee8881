/*
 * Holds a whole cart as received: totals, balance, payment availability flags, logistics options,
 * an invoice model, a bulletin and the list of ShoppingCartListDetailItem lines. The getters
 * derive figures from the details, counting only lines whose selected flag is set, while
 * totalCount, subTotal and totalPrice are stored values. The balance getters split totalPrice
 * between the balance and the remainder. Parcel writing and reading follow one fixed order, with
 * nested lists and objects delegated to their own CREATOR or parcel code.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ShoppingCartListItem implements Parcelable {
    public int addPriceBuyThreshold;
    public ArrayList<LogisticsInfo> logisticsInfo = new ArrayList<>();
    public int totalCount;
    public int subTotal;
    public int totalPrice;
    public Bulletin bulletin;
    public ArrayList<ShoppingCartListDetailItem> details = new ArrayList<>();
    public int shippingFeeCalculation;
    public int difference;
    public int balance;
    public ReceiptModel invoiceInfo;
    public boolean canUseSeven;
    public boolean canUseCVS;
    public boolean canUseCOD;
    public boolean canUseCredit;
    public boolean canUseLINEPay;
    public boolean canUseFamily = false;
    public String forbiddenPaymentContent;

    public boolean hasNoForbiddenPaymentContent() {
        // Both null and the empty string count as having no content.
        return forbiddenPaymentContent == null || forbiddenPaymentContent.equals("");
    }

    /**
     * Adds cuft once per unit, which equals cuft times count; a selected line with cuft 0.5 and
     * count 3 adds 1.5, and a count of zero or less adds nothing.
     */
    public double getTotalCuft() {
        double total = 0;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).selected)
                for (int j = 0; j < details.get(i).count; j++) {
                    total += details.get(i).cuft;
                }
        }
        return total;
    }

    public int getUsableBalance() {
        // The smaller of balance and totalPrice: balance 300 with totalPrice 1000 gives 300,
        // balance 1500 gives 1000.
        return balance >= totalPrice ? totalPrice : balance;
    }

    public int getShortfall() {
        // Complements getUsableBalance so the two always sum to totalPrice: balance 300 against
        // totalPrice 1000 gives 700.
        return balance >= totalPrice ? 0 : totalPrice - balance;
    }

    public int getDiscountAmount() {
        // Original total of selected lines minus the stored subTotal: originPrice 500 with count 2
        // against subTotal 850 gives 150; nothing clamps the result, so it is negative when
        // subTotal is larger.
        return getOriginalTotal() - subTotal;
    }

    public int getOriginalTotal() {
        int total = 0;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).selected)
                total += details.get(i).originPrice * details.get(i).count;
        }
        return total;
    }

    /**
     * Sums units, not lines: two selected lines with counts 2 and 3 give 5.
     */
    public int getSelectedCount() {
        int total = 0;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).selected)
                total += details.get(i).count;
        }
        return total;
    }

    /**
     * Same per-unit summing as getTotalCuft, applied to weight.
     */
    public double getTotalWeight() {
        double total = 0;
        for (int i = 0; i < details.size(); i++) {
            if (details.get(i).selected)
                for (int j = 0; j < details.get(i).count; j++) {
                    total += details.get(i).weight;
                }
        }
        return total;
    }

    public ShoppingCartListItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.addPriceBuyThreshold);
        dest.writeTypedList(this.logisticsInfo);
        dest.writeInt(this.totalCount);
        dest.writeInt(this.subTotal);
        dest.writeInt(this.totalPrice);
        dest.writeTypedList(this.details);
        dest.writeInt(this.shippingFeeCalculation);
        dest.writeInt(this.difference);
        dest.writeInt(this.balance);
        dest.writeParcelable(this.invoiceInfo, flags);
        dest.writeByte(this.canUseSeven ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canUseCVS ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canUseCOD ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canUseCredit ? (byte) 1 : (byte) 0);
        // bulletin is written here, after the payment flags, rather than at its declaration
        // position; the Parcel constructor reads it at the same point, and both sides must keep
        // matching.
        dest.writeParcelable(this.bulletin, flags);
        dest.writeByte(this.canUseLINEPay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canUseFamily ? (byte) 1 : (byte) 0);
        dest.writeString(this.forbiddenPaymentContent);
    }

    /**
     * Rebuilds the lists through the element CREATORs; if a null list was written,
     * createTypedArrayList returns null and replaces the empty default.
     */
    protected ShoppingCartListItem(Parcel in) {
        this.addPriceBuyThreshold = in.readInt();
        this.logisticsInfo = in.createTypedArrayList(LogisticsInfo.CREATOR);
        this.totalCount = in.readInt();
        this.subTotal = in.readInt();
        this.totalPrice = in.readInt();
        this.details = in.createTypedArrayList(ShoppingCartListDetailItem.CREATOR);
        this.shippingFeeCalculation = in.readInt();
        this.difference = in.readInt();
        this.balance = in.readInt();
        this.invoiceInfo = in.readParcelable(ReceiptModel.class.getClassLoader());
        this.canUseSeven = in.readByte() != 0;
        this.canUseCVS = in.readByte() != 0;
        this.canUseCOD = in.readByte() != 0;
        this.canUseCredit = in.readByte() != 0;
        this.bulletin = in.readParcelable(Bulletin.class.getClassLoader());
        this.canUseLINEPay = in.readByte() != 0;
        this.canUseFamily = in.readByte() != 0;
        this.forbiddenPaymentContent = in.readString();
    }

    public static final Parcelable.Creator<ShoppingCartListItem> CREATOR = new Parcelable.Creator<ShoppingCartListItem>() {
        @Override
        public ShoppingCartListItem createFromParcel(Parcel source) {
            return new ShoppingCartListItem(source);
        }

        @Override
        public ShoppingCartListItem[] newArray(int size) {
            return new ShoppingCartListItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
