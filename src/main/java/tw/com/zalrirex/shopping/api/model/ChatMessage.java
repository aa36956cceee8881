/*
 * Models one chat entry, with its content, type, sender, status, time and attached product or
 * order info; equality rests only on identifierKey. Two messages with the same key are equal even
 * if every other field differs, so sets and maps treat them as one entry.
 */
package tw.com.zalrirex.shopping.api.model;

import android.text.TextUtils;

import java.util.Objects;

import tw.com.zalrirex.shopping.enum_package.ChatItemType;
import tw.com.zalrirex.shopping.enum_package.ContentType;
import tw.com.zalrirex.shopping.enum_package.ResultStatus;

/**
 * 聊天訊息統一物件使用
 */
public class ChatMessage {
    /**
     * 訊息識別碼
     */
    public String identifierKey = "";
    /**
     * 訊息內容
     */
    public String message = "";
    /**
     * 訊息型態
     */
    public ContentType elemType = ContentType.TEXT;
    /**
     * 是否自己傳送的
     */
    public boolean isSelf = false;
    /**
     * 訊息發送者
     */
    public String sendUser = "";
    /**
     * 此訊息型態
     */
    public ChatItemType messageTypeEnum = ChatItemType.TIME;
    /**
     * 此訊息傳送狀態
     */
    public ResultStatus messageStatusEnum = ResultStatus.DEFAULT;
    /**
     * 訊息創建時間
     */
    public String createTime = "";

    public String serviceName="";

    public String assistantServiceText="";

    public boolean isAnswered=false;

    public OnlineServiceProductInfo productInfo=new OnlineServiceProductInfo();

    public OnlineServiceOrderInfo orderInfo=new OnlineServiceOrderInfo();

    public String question="";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatMessage that = (ChatMessage) o;
        // Objects.equals treats two null keys as equal, and two empty keys are equal as strings.
        return Objects.equals(identifierKey, that.identifierKey);
    }

    @Override
    public int hashCode() {
        // With a null or empty key the identity hash is used instead of the string hash.
        return !TextUtils.isEmpty(identifierKey) ? identifierKey.hashCode() : super.hashCode();
    }
}
