/*
 * Two lists of UserQuestionListItem, questions and notices, both starting empty.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class Message {
    public ArrayList<UserQuestionListItem> questions = new ArrayList<>();
    public ArrayList<UserQuestionListItem> notices = new ArrayList<>();
}
