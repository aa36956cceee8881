package state;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.ChatMessage;

/**
 * The chat messages kept on the device, stored as JSON under PRF_V1_MESSAGE
 * (AppUtils.getMessageCache, saveMessages, clearMessages).
 */
public class MessageStore {
    public ArrayList<ChatMessage> messages = new ArrayList<>();
}
