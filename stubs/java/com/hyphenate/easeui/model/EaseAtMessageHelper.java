// Stand-in for EaseUI's @-mention helper: a conversation has an @me message when one of its unread
// received messages holds "@" and the logged-in user's chat id.
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class EaseAtMessageHelper {

    private static final EaseAtMessageHelper INSTANCE = new EaseAtMessageHelper();

    private EaseAtMessageHelper() {
    }

    public static EaseAtMessageHelper get() {
        return INSTANCE;
    }

    public boolean hasAtMeMsg(String conversationId) {
        String me = EMClient.getInstance().getCurrentUser();
        EMConversation conversation = EMClient.getInstance().chatManager().getAllConversations().get(conversationId);
        if (null == me || null == conversation) {
            return false;
        }
        // All messages are marked read at once, so the unread ones are the newest received ones.
        int unread = conversation.getUnreadMsgCount();
        List<EMMessage> messages = conversation.getAllMessages();
        for (int i = messages.size() - 1; i >= 0 && unread > 0; i--) {
            EMMessage message = messages.get(i);
            if (EMMessage.Direct.RECEIVE == message.direct()) {
                unread--;
                if (null != message.getText() && message.getText().contains("@" + me)) {
                    return true;
                }
            }
        }
        return false;
    }
}
