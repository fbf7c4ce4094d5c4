/*
 * Reads and writes the signed-in user and customer-service contacts through DbOperator, and login
 * preferences through PrefsStore. user_login is handled as holding one user: saveLogin clears it
 * and the stored cookie before inserting, and getCurrentUser returns the first row. Contacts are
 * saved with replace, so the unique chatId keeps one row per contact.
 */
package org.garrorio.app.model.userdata;

import android.content.ContentValues;

import java.util.List;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.database.DbOperator;
import org.garrorio.app.model.update.prefs.PrefsStore;

public class UserDao
{

    /**
     * 通过chatId查询客服用户
     */
    public static UserInfo findByChatId(String chatId)
    {
        String sql = "chatId = ?";
        String[] selectionArgs = new String[]{
                chatId
        };
        List<?> list = DbOperator.query("user_service", null, sql, selectionArgs, null, null, null);
        // Null when the query failed or when no contact has that chatId.
        return (list != null && list.size() > 0) ? (UserInfo) list.get(0) : null;
    }
    
    /**
     * 清空在线用户表及cookie
     */
    public static void logout()
    {
        /** 清空cookie */
        PrefsStore.getInstance().putString("cookie",null);
        /** 好友列表有效期 */
        PrefsStore.getInstance().putString("friendtime",null);
        DbOperator.clearTable("user_login");
    }

    /**
     * 修改信息
     */
    public static void updateUser(UserInfo user)
    {
        // Rows are matched by userId, and every other column is overwritten, nulls included; with
        // no match nothing changes.
        String sql = "userId = ?";
        String[] selectionArgs = new String[]
        { user.getUserId() };

        ContentValues value = new ContentValues();
        value.put("userName", user.getUserName());
        value.put("realName", user.getRealName());
        value.put("userSex", user.getUserSex());
        value.put("userPhone", user.getUserPhone());
        value.put("userEmail", user.getUserEmail());
        value.put("userBirthday", user.getUserBirthday());
        value.put("userLevel", user.getUserLevel());
        value.put("photoUrl", user.getPhotoUrl());
        value.put("leftMoney", user.getLeftMoney());
        value.put("inviteCode", user.getInviteCode());
        value.put("chatId", user.getChatId());
        value.put("chatPassword", user.getChatPassword());
        value.put("deviceToken", user.getDeviceToken());
        DbOperator.update("user_login", value, sql, selectionArgs);

    }

    /**
     * 保存登录信息
     */
    public static void saveLogin(UserInfo user, String cookie)
    {
        // logout must run first because it clears the cookie and the table; run afterwards, it
        // would erase the new cookie.
        logout();
        PrefsStore.getInstance().putString("cookie", cookie);
        DbOperator.insert("user_login", user);
    }

    /**
     * 获取当前用户
     */
    public static UserInfo getCurrentUser()
    {
        // No ordering is given, so with several rows SQLite decides which comes first.
        List<?> list = DbOperator.query("user_login", null, null, null, null, null, null);
        return (list != null && list.size() > 0) ? (UserInfo) list.get(0) : null;
    }
    
    /**
     * 保存客服
     */
    public static void saveService(UserInfo user)
    {
        DbOperator.replace("user_service", user);
    }
    
}
