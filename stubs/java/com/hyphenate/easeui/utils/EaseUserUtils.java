// Stand-in for EaseUI's user utilities: a chat user's nick and avatar come from the customer
// service users the app keeps (UserDao.findByChatId); an unknown user shows its chat id and the
// default icon.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.third.image.ImageLoaderManager;
import org.garrorio.app.model.userdata.UserDao;

public class EaseUserUtils {

    public static void setUserAvatar(Context context, String username, ImageView imageView) {
        UserInfo user = UserDao.findByChatId(username);
        imageView.setImageResource(R.drawable.default_icon);
        if (null != user && !TextUtils.isEmpty(user.getPhotoUrl())) {
            ImageLoaderManager.getInstance().displayImage(user.getPhotoUrl(), imageView, null);
        }
    }

    public static void setUserNick(String username, TextView textView) {
        UserInfo user = UserDao.findByChatId(username);
        textView.setText(null != user && !TextUtils.isEmpty(user.getUserName()) ? user.getUserName() : username);
    }
}
