// Stand-in for the Hyphenate chat SDK's message: a text message of one conversation, with its time,
// direction and boolean attributes (such as is_voice_call). No message is sent here, so none fails.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL
    }

    final String conversationId;
    final EMConversation.EMConversationType chatType;
    private final Direct direct;
    private final String text;
    private final long msgTime;
    private final Map<String, Boolean> attributes = new HashMap<>();

    public EMMessage(String conversationId, EMConversation.EMConversationType chatType, Direct direct, String text, long msgTime) {
        this.conversationId = conversationId;
        this.chatType = chatType;
        this.direct = direct;
        this.text = text;
        this.msgTime = msgTime;
    }

    public synchronized void setAttribute(String name, boolean value) {
        attributes.put(name, value);
    }

    public synchronized boolean getBooleanAttribute(String name, boolean defaultValue) {
        Boolean value = attributes.get(name);
        return null == value ? defaultValue : value;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return Status.SUCCESS;
    }

    public String getText() {
        return text;
    }
}
