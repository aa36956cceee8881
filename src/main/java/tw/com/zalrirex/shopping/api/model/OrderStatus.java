package tw.com.zalrirex.shopping.api.model;

/** 訂單狀態 */
public class OrderStatus {
    /** 圖片 */
    public String image = "";
    /** 標題 */
    public String title = "";
    /** 內文 */
    public String content = "";
    /** 置換 */
    public String replaceContent = "";
    /** 狀態 */
    public int status;
}
