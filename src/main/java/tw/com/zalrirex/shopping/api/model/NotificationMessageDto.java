/*
 * Plain holder for one received notification: its text, the linked order, product or URL, the push
 * type, a read flag and the receiving time. All fields are public, and the class has no logic.
 */
package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.PushType;

public class NotificationMessageDto {
    public int id;
    /** 通知文字內容 */
    public String content;
    /** 訂單編號 */
    public String orderNo;
    /** 商品編號 */
    public String productSn;
    /** 網址 */
    public String url;
    /** 推播類型 */
    public PushType pushType;
    /** 是否已讀 */
    public boolean isRead;
    /** 接收時間 */
    public String receivingTime;
    public String title;
}
