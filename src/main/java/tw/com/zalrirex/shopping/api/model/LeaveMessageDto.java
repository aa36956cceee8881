/*
 * Carries one left chat message: its position, conversation id, message type code and body text.
 */
package tw.com.zalrirex.shopping.api.model;

public class LeaveMessageDto
{
    public LeaveMessageDto(){}
    public int position = 0;
    public int conversationId = 0;

    /**
     * 聊天訊息類型 (訪客給客服:1；客服給訪客:2)
     */
    public int msgType = 0;
    public String msgBody = "";

}
