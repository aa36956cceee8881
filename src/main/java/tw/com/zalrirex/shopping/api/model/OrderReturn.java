/*
 * Holds a return order's data (addresses, limits, a reminder and option lists) and offers lookups
 * over the reason options. options maps integer keys to display text, and descriptionReasonType
 * lists integer keys. containsReasonTypeForOption joins the two by turning a display text into its
 * key and checking that list.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.enum_package.ReturnType;

public class OrderReturn {
    public String orderNo;
    public int returnOrderId;
    public boolean hasReceipt;
    public ReturnType returnType;
    public String receiptCity;
    public String receiptCountry;
    public String receiptAddress;
    public String receiptPostalCode;
    public String returnCity;
    public String returnCountry;
    public String returnAddress;
    public String returnPostalCode;
    public String returnMessage;
    public String returnPhone;
    public String returnName;

    public double maxWeight;
    public double maxCUFT;

    public String tipUrl;
    public String tipText;

    public ReturnOrderApplyRemindModel remind;
    public ArrayList<GenericKeyValuePair<Integer, String>> options = new ArrayList<>();
    public ArrayList<Integer> descriptionReasonType = new ArrayList<>();
    public ArrayList<CreateReturnOrderDetailViewModel> details = new ArrayList<>();

    ///////////////////////////////////////////////////////////////////////////
    // public method
    ///////////////////////////////////////////////////////////////////////////
    public ArrayList<String> getOptionValues() {
        ArrayList<String> values = new ArrayList<>();
        if (this.options != null) {
            for (int i = 0; i < this.options.size(); i++) {
                values.add(this.options.get(i).value);
            }
        }
        return values;
    }

    /**
     * Returns the key of the first option whose text equals value, or -1 when none matches or
     * options is null. Each option's value must be non-null, because equals is called on it.
     */
    public Integer getOptionKey(String value) {
        if (this.options != null) {
            for (int i = 0; i < this.options.size(); i++) {
                if (this.options.get(i).value.equals(value)) {
                    return this.options.get(i).key;
                }
            }
        }
        return -1;
    }

    public boolean containsReasonType(int type) {
        if (this.descriptionReasonType != null) {
            for (int i = 0; i < this.descriptionReasonType.size(); i++) {
                if (this.descriptionReasonType.get(i).intValue() == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsReasonTypeForOption(String option) {
        if (this.descriptionReasonType != null) {
            for (int i = 0; i < this.descriptionReasonType.size(); i++) {
                // getOptionKey runs on each pass. With options [(3, text A)] and
                // descriptionReasonType [3], text A gives key 3 and true, while an unknown text
                // gives -1 and is true only if -1 is in the list.
                if (this.descriptionReasonType.get(i).intValue() == getOptionKey(option).intValue()) {
                    return true;
                }
            }
        }
        return false;
    }
}
