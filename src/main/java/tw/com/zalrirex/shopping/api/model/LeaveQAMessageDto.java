/*
 * Carries one question-and-answer pair together with its position and conversation id.
 */
package tw.com.zalrirex.shopping.api.model;

public class LeaveQAMessageDto {

    public LeaveQAMessageDto(){}

    public int position = 0;
    public int conversationId = 0;
    public String question = "";
    public String answer = "";


}
