// Stand-in for the Hyphenate demo's chat screen: shows the conversation it was opened for (extras
// userId = conversation id, chatType 2 group / 1 single) as text, newest last, and marks it read.
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Builds its views in code, then on resume registers a listener with the chat manager and redraws
 * the whole conversation, refreshing on the UI thread each time messages arrive; the listener is
 * removed on pause. Unlike the demo's real chat screen, which offers an input bar, this one has no
 * way to send a message: it only lists what is already there.
 */
public class ChatActivity extends Activity {

    // *********************
    // Data
    // *********************
    private String conversationId;
    private EMMessageListener messageListener;
    private int padding;

    // *********************
    // Views
    // *********************
    private LinearLayout messageLayout;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationId = getIntent().getStringExtra("userId");
        padding = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleText = new TextView(this);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(padding, padding, padding, padding);
        if (2 == getIntent().getIntExtra("chatType", 1)) {
            EMGroup group = EMClient.getInstance().groupManager().getGroup(conversationId);
            titleText.setText(null == group || TextUtils.isEmpty(group.getGroupName()) ? conversationId : group.getGroupName());
        } else {
            EaseUserUtils.setUserNick(conversationId, titleText);
        }
        rootLayout.addView(titleText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        scrollView = new ScrollView(this);
        messageLayout = new LinearLayout(this);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setPadding(padding, 0, padding, padding);
        scrollView.addView(messageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(rootLayout);

        messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessages();
                    }
                });
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        showMessages();
    }

    @Override
    protected void onPause() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        super.onPause();
    }

    /**
     * Shows every message of the conversation, the own ones on the right, and marks them read.
     */
    private void showMessages() {
        messageLayout.removeAllViews();
        EMConversation conversation = EMClient.getInstance().chatManager().getAllConversations().get(conversationId);
        if (null == conversation || 0 == conversation.getAllMsgCount()) {
            TextView emptyText = new TextView(this);
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setText("暂无消息");
            messageLayout.addView(emptyText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return;
        }
        conversation.markAllMessagesAsRead();
        for (EMMessage message : conversation.getAllMessages()) {
            TextView messageText = new TextView(this);
            messageText.setGravity(EMMessage.Direct.SEND == message.direct() ? Gravity.END : Gravity.START);
            messageText.setPadding(0, padding / 2, 0, 0);
            messageText.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())) + "\n"
                    + EaseCommonUtils.getMessageDigest(message, this));
            messageLayout.addView(messageText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
