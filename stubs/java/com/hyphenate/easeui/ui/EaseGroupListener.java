// Stand-in for EaseUI's group change listener, registered with EMGroupManager.
package com.hyphenate.easeui.ui;

public interface EaseGroupListener {

    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);
}
