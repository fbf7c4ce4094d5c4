// Stand-in for the Hyphenate demo's DemoHelper: with no chat server, init only readies the
// in-memory chat, and the chat user is logged in while the logged-in shop user has a chat id.
package com.hyphenate.chatuidemo;

import android.content.Context;

import com.hyphenate.chat.EMClient;

public class DemoHelper {

    private static final DemoHelper INSTANCE = new DemoHelper();

    private boolean initialized;

    private DemoHelper() {
    }

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        initialized = true;
    }

    public boolean isLoggedIn() {
        return initialized && null != EMClient.getInstance().getCurrentUser();
    }
}
