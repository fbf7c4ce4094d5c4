/*
 * Runs each SQLite operation through a new DatabaseHelper on the application context and closes
 * both the database and the helper afterwards. Every public method is static synchronized, so
 * calls are serialized on the class within one process. parseCursor and toContentValues map rows
 * to and from UserInfo, and they handle only user_login and user_service. Exceptions from the SQL
 * call are printed and swallowed: reads return null on failure, and writes give no result.
 */
package org.garrorio.app.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.common.AppUtils;

/**
 * 数据库操作统一管理类
 * 
 */
public class DbOperator
{
    
    /** 解析数据类型 */
    private static List<Object> parseCursor(String tableName, Cursor cursor)
    {
        // For a table name other than the two known ones the cursor is not read and the list stays
        // empty.
        List<Object> list = new ArrayList<Object>();
        if ("user_login".equals(tableName))
        {
            // moveToNext starts before the first row, so each row is visited once. Every column
            // read here must be in the cursor: a missing one gives index -1, the getter throws,
            // and query then returns null.
            while (cursor.moveToNext())
            {
                UserInfo user = new UserInfo();
                
                user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                user.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
                user.setUserSex(cursor.getInt(cursor.getColumnIndex("userSex")));
                user.setUserPhone(cursor.getString(cursor.getColumnIndex("userPhone")));
                user.setUserEmail(cursor.getString(cursor.getColumnIndex("userEmail")));
                user.setUserBirthday(cursor.getString(cursor.getColumnIndex("userBirthday")));
                user.setUserLevel(cursor.getString(cursor.getColumnIndex("userLevel")));
                user.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoUrl")));
                user.setLeftMoney(cursor.getFloat(cursor.getColumnIndex("leftMoney")));
                user.setInviteCode(cursor.getString(cursor.getColumnIndex("inviteCode")));
                user.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
                user.setChatPassword(cursor.getString(cursor.getColumnIndex("chatPassword")));
                user.setDeviceToken(cursor.getString(cursor.getColumnIndex("deviceToken")));

                list.add(user);
            }
        }
        else if ("user_service".equals(tableName))
        {
            while (cursor.moveToNext())
            {
                // Only these three columns are stored for contacts, so other UserInfo fields keep
                // their defaults.
                UserInfo user = new UserInfo();
                
                user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                user.setPhotoUrl(cursor.getString(cursor.getColumnIndex("photoUrl")));
                user.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
                
                list.add(user);
            }
        }
        return list;
    }

    /** 数据表查询[同步] */
    public synchronized static List<?> query(String tableName, String[] columns,
            String selection, String[] selectionArgs, String groupBy, String orderBy,
            String limit)
    {
        DatabaseHelper helper = new DatabaseHelper(AppUtils.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Stays null if the query or the parsing throws, while an empty list means no rows
        // matched; callers check both.
        List<?> result = null;
        try
        {
            // The having clause is always null here.
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, groupBy, null,
                    orderBy, limit);
            result = parseCursor(tableName, cursor);
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached after a caught failure too. An exception from getWritableDatabase itself is not
        // caught and leaves the method.
        db.close();
        helper.close();
        return result;
    }

    /** 执行SQL语句[同步] */
    public synchronized static void execSql(String sql)
    {
        DatabaseHelper helper = new DatabaseHelper(AppUtils.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
            db.execSQL(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();
        helper.close();
    }

    /** 数据表更新[同步] */
    public synchronized static void update(String tableName, ContentValues values, String selection,
            String[] selectionArgs)
    {
        DatabaseHelper helper = new DatabaseHelper(AppUtils.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        try
        {
            // A null selection updates every row; the count of changed rows is discarded.
            db.update(tableName, values, selection, selectionArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();
        helper.close();
    }

    /** 插入数据表[同步] */
    public synchronized static void insert(String tableName, Object data)
    {
        DatabaseHelper helper = new DatabaseHelper(AppUtils.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Conversion happens outside the try, so data that is not a UserInfo for a known table
        // throws out of insert.
        ContentValues values = toContentValues(tableName, data);
        try
        {
            // insert reports errors by returning -1 instead of throwing, and that result is
            // ignored.
            db.insert(tableName, null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();
        helper.close();
    }

    /** 清空数据表 */
    public synchronized static void clearTable(String tableName)
    {
        DatabaseHelper helper = new DatabaseHelper(AppUtils.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        // sqlite_sequence is SQLite's table of autoincrement counters; the third statement sets
        // this table's counter to zero.
        String sql = "delete from '" + tableName + "';";
        sql += "select * from sqlite_sequence;";
        sql += "update sqlite_sequence set seq=0 where name = '" + tableName + "';";
        try
        {
            db.execSQL(sql);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();
        helper.close();
    }

    /** 替换数据表[同步] */
    public synchronized static void replace(String tableName, Object data)
    {
        DatabaseHelper helper = new DatabaseHelper(AppUtils.getContext());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = toContentValues(tableName, data);
        try
        {
            // replace first deletes any row that conflicts on a unique column. In user_service
            // that column is chatId, while user_login has no unique column among these values, so
            // there it simply inserts.
            db.replace(tableName, null, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        db.close();
        helper.close();
    }

    /** 将对象数据转化成ContentValues */
    private static ContentValues toContentValues(String tableName, Object data)
    {
        ContentValues values = new ContentValues();
        if ("user_login".equals(tableName))
        {
            UserInfo user = (UserInfo) data;
            values.put("userId", user.getUserId());
            values.put("userName", user.getUserName());
            values.put("realName", user.getRealName());
            // userSex goes in as an int and leftMoney as a float, matching the getInt and getFloat
            // reads in parseCursor.
            values.put("userSex", user.getUserSex());
            values.put("userPhone", user.getUserPhone());
            values.put("userEmail", user.getUserEmail());
            values.put("userBirthday", user.getUserBirthday());
            values.put("userLevel", user.getUserLevel());
            values.put("photoUrl", user.getPhotoUrl());
            values.put("leftMoney", user.getLeftMoney());
            values.put("inviteCode", user.getInviteCode());
            values.put("chatId", user.getChatId());
            values.put("chatPassword", user.getChatPassword());
            values.put("deviceToken", user.getDeviceToken());
        }
        else if ("user_service".equals(tableName))
        {
            UserInfo user = (UserInfo) data;
            values.put("userName", user.getUserName());
            values.put("photoUrl", user.getPhotoUrl());
            values.put("chatId", user.getChatId());
        }
        return values;
    }

}
