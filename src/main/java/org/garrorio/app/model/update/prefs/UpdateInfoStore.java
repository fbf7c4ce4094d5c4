/*
 * Saves and restores an UpdateInfo's ad link and ad wait through PrefsStore, storing the wait as
 * text. Loading always builds a new UpdateInfo.
 */
package org.garrorio.app.model.update.prefs;

import org.garrorio.app.bean.UpdateInfo;

public class UpdateInfoStore {

    public static UpdateInfo loadUpdateInfo(){
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.setAdLink(PrefsStore.getInstance().getString("ad_link"));
        // A missing ad_wait becomes "0" and parses to 0, a stored "5" gives 5, and text that is
        // not a number makes parseInt throw NumberFormatException.
        updateInfo.setAdWait(Integer.parseInt((PrefsStore.getInstance().getString("ad_wait") == null)? "0":PrefsStore.getInstance().getString("ad_wait")));
        return updateInfo;
    }

    public static void saveUpdateInfo(UpdateInfo updateInfo){
        PrefsStore.getInstance().putString("ad_link",updateInfo.getAdLink());
        // The wait is stored as its text form, which loadUpdateInfo parses back.
        PrefsStore.getInstance().putString("ad_wait",String.valueOf(updateInfo.getAdWait()));
    }
}
