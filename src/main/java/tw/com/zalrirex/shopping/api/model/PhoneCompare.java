package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.PaymentType;

/** 檢查手機號碼是否有註冊過 */
public class PhoneCompare {
    /** 會員編號 */
    public int id;
    /** 註冊型態 */
    public PaymentType payTypeEnum;
    /** 手機號碼 */
    public String phoneNumber;
}
