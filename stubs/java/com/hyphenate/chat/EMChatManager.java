// Stand-in for the Hyphenate chat SDK's chat manager: conversations and their messages kept in
// memory, listeners told of received messages. saveMessage is where a chat server would deliver.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    /**
     * The conversations shown; callers lock the map itself while they iterate it.
     */
    private final Map<String, EMConversation> conversations = Collections.synchronizedMap(new HashMap<String, EMConversation>());

    /**
     * Conversations deleted with their messages kept: the next message brings one back with them.
     */
    private final Map<String, EMConversation> keptConversations = new HashMap<>();

    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /**
     * The received messages not yet read, over all conversations shown.
     */
    public int getUnreadMessageCount() {
        int count = 0;
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    public void deleteConversation(String conversationId, boolean deleteMessages) {
        synchronized (conversations) {
            EMConversation conversation = conversations.remove(conversationId);
            if (deleteMessages) {
                keptConversations.remove(conversationId);
            } else if (null != conversation) {
                keptConversations.put(conversationId, conversation);
            }
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Keeps a message in its conversation (made on its first message) and tells the listeners when
     * it was received.
     */
    public void saveMessage(EMMessage message) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(message.conversationId);
            if (null == conversation) {
                conversation = keptConversations.remove(message.conversationId);
                if (null == conversation) {
                    conversation = new EMConversation(message.conversationId, message.chatType);
                }
                conversations.put(message.conversationId, conversation);
            }
            conversation.addMessage(message);
        }
        if (EMMessage.Direct.RECEIVE == message.direct()) {
            for (EMMessageListener listener : listeners) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }
}
