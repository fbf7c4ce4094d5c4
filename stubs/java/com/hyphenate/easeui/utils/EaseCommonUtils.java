// Stand-in for EaseUI's common utilities: a message's digest is its text (every message here is a
// text message).
package com.hyphenate.easeui.utils;

import android.content.Context;

import com.hyphenate.chat.EMMessage;

public class EaseCommonUtils {

    public static String getMessageDigest(EMMessage message, Context context) {
        return null == message.getText() ? "" : message.getText();
    }
}
