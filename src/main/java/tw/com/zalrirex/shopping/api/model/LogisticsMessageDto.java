/*
 * Holds one logistics message for display: order and product identifiers, texts and image, a
 * button with its link and action type, push type, unread count, receiving time and a list of
 * detail rows.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.enum_package.PushType;
import tw.com.zalrirex.shopping.enum_package.SearchFilter;
import tw.com.zalrirex.shopping.enum_package.ActionType;

public class LogisticsMessageDto {
    public int id = 0;
    public SearchFilter type;
    public String orderNo = "";
    public String title = "";
    public String productImage = "";
    public String productSn = "";
    public String content = "";
    public String url = "";
    public String btnText = "";
    public String btnLinkUrl = "";
    public ActionType btnLinkType;
    public PushType pushType;
    public int unread = 0;
    public boolean productStatus = true;// 預設上架
    public String receivingTime ="";
    /**
     * Starts empty rather than null, so callers can loop over the detail rows without a null
     * check.
     */
    public ArrayList<LogisticsDetailDto> details = new ArrayList<>();

    public boolean isOpenDetail=false;          //是否顯示詳細物流欄位
}
