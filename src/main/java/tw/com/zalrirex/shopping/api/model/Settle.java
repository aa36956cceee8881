/*
 * One settlement record with status, description, date, bank details and amount. Status defaults
 * to SettleStatus.已申請, and every string starts empty.
 */
package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.SettleStatus;

public class Settle {
    public SettleStatus status = SettleStatus.已申請;       // 狀態
    public String statusDesc = "";  // 狀態說明
    public String date = "";        // 申請日期
    public String name = "";        // 姓名
    public String bankCode = "";    // 分行代碼
    public String bankName = "";    // 總行名稱
    public String accountNo = "";   // 帳號
    public String amount = "";      // 金額
}
