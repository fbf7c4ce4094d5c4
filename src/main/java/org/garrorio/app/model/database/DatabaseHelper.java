/*
 * Opens the personal.db SQLite file and, when the file is new, creates two tables. user_login
 * holds the signed-in user's full profile, and user_service holds customer-service contacts, whose
 * chatId column is unique. The schema version is the app's version code, so each install with a
 * higher code calls onUpgrade.
 */
package org.garrorio.app.model.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.garrorio.app.model.util.AppInfoUtil;

public class DatabaseHelper extends SQLiteOpenHelper
{

    /** 构建sql语句 */
    private StringBuffer sqlBuilder;

    public DatabaseHelper(Context context)
    {
        // SQLiteOpenHelper needs a version of at least 1. By default, a code lower than the stored
        // version makes opening fail with a downgrade error.
        super(context, "personal.db", null, AppInfoUtil.getVersionCode(context));
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {

        /** 用户登录信息数据表 **/
        sqlBuilder = new StringBuffer();
        sqlBuilder.append("create table if not exists ");
        sqlBuilder.append("user_login");
        sqlBuilder.append(" (");
        sqlBuilder.append("_id integer primary key autoincrement, ");
        // Column names must match the keys used in DbOperator and UserDao.updateUser.
        sqlBuilder.append("userId").append(" varchar(50) null, ");
        sqlBuilder.append("userName").append(" varchar(50) null, ");
        sqlBuilder.append("realName").append(" varchar(50) null, ");
        // SQLite ignores the (50) sizes; integer, real and varchar only set column affinity.
        sqlBuilder.append("userSex").append(" integer(50) null, ");
        sqlBuilder.append("userPhone").append(" varchar(50) null, ");
        sqlBuilder.append("userEmail").append(" varchar(50) null, ");
        sqlBuilder.append("userBirthday").append(" varchar(50) null, ");
        sqlBuilder.append("userLevel").append(" varchar(50) null, ");
        sqlBuilder.append("photoUrl").append(" varchar(50) null, ");
        sqlBuilder.append("leftMoney").append(" real(50) null, ");
        sqlBuilder.append("inviteCode").append(" varchar(50) null, ");
        sqlBuilder.append("chatId").append(" varchar(50) null, ");
        sqlBuilder.append("chatPassword").append(" varchar(50) null, ");
        sqlBuilder.append("deviceToken").append(" varchar(50) null");
        sqlBuilder.append(")");
        db.execSQL(sqlBuilder.toString());
        
        /** 客服信息数据表 **/
        sqlBuilder = new StringBuffer();
        sqlBuilder.append("create table if not exists ");
        sqlBuilder.append("user_service");
        sqlBuilder.append(" (");
        sqlBuilder.append("_id integer primary key autoincrement, ");
        sqlBuilder.append("userName").append(" varchar(50) null, ");
        sqlBuilder.append("photoUrl").append(" varchar(50) null, ");
        // Inserting a row whose chatId already exists deletes the old row and keeps the new one.
        sqlBuilder.append("chatId").append(" varchar(50) null unique on conflict replace");
        sqlBuilder.append(")");
        db.execSQL(sqlBuilder.toString());

    }

    /**
     * Empty, so version increases change nothing, and tables added in onCreate never reach
     * existing databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

}
