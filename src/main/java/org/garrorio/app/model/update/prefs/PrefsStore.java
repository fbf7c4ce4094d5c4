/*
 * Keeps string values in the private SharedPreferences file "personal" behind one lazily created
 * instance. getInstance creates it on first use, so AppUtils.getContext() must already return a
 * context then. getString gives null for a missing key, and putString saves with apply.
 */
package org.garrorio.app.model.update.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.garrorio.app.model.common.AppUtils;

/**
 * 个人信息存储管理类
 */
public class PrefsStore {
    private static PrefsStore instance;
    private SharedPreferences prefs;
    private PrefsStore(){
        prefs = AppUtils.getContext().getSharedPreferences("personal", Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(){
        if(instance == null){
            // The lock and the second null check make two threads that arrive together create just
            // one instance.
            synchronized (PrefsStore.class){
                if(instance == null){
                    instance = new PrefsStore();
                }
            }
        }
        return instance;
    }

    public String getString(String key){
        // Passing null as the default makes a missing key come back as null.
        return prefs.getString(key, null);
    }

    public void putString(String key,String value){
        // apply changes the in-memory values at once and writes to disk in the background, without
        // waiting.
        prefs.edit().putString(key,value).apply();
    }
}
