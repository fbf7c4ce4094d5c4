// Stand-in for the Hyphenate chat SDK's client: one in-memory chat and group store, no chat server.
// The chat account is the logged-in shop user's (UserInfo's easemob_id).
package com.hyphenate.chat;

import android.text.TextUtils;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.userdata.UserDao;

public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /**
     * The chat id of the shop user now logged in, or null when nobody is logged in or the user has
     * no chat id.
     */
    public String getCurrentUser() {
        UserInfo user = UserDao.getCurrentUser();
        return null == user || TextUtils.isEmpty(user.getChatId()) ? null : user.getChatId();
    }
}
