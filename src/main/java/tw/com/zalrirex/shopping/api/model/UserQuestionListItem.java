/*
 * Holds a question's content and time, its reply and reply time, and a flag defaulting to false.
 */
package tw.com.zalrirex.shopping.api.model;

public class UserQuestionListItem {
    public int id;
    public String content;
    public String createTime;
    public String replyContent;
    public String replyTime;
    // 是否是客服
    public boolean isServiceCustom = false;

    public UserQuestionListItem() {}
}
