package tw.com.zalrirex.shopping.api.model;

/**
 * Feedback request body; os defaults to 1 unless set.
 */
public class FeedbackItem {
    public String content; //回饋內容
    public int type; //回饋種類
    public String appVersion; //App版本
    public String device; //手機型號
    public String osVersion; //裝置作業系統版本
    public int memberId; //回饋使用者ID
    public int os = 1;
    public String phone; //回饋者的聯繫電話或任何其他額外資訊
}
