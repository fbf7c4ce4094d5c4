// Stand-in for the Hyphenate chat SDK's group manager: groups kept in memory by id. saveGroup is
// where a chat server would deliver a group.
package com.hyphenate.chat;

import com.hyphenate.easeui.ui.EaseGroupListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EMGroupManager {

    private final Map<String, EMGroup> groups = new ConcurrentHashMap<>();

    EMGroupManager() {
    }

    /**
     * Groups change here only through saveGroup, which removes no member and destroys no group, so
     * a listener has nothing to be told.
     */
    public void addGroupChangeListener(EaseGroupListener listener) {
    }

    public void removeGroupChangeListener(EaseGroupListener listener) {
    }

    public EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public void saveGroup(EMGroup group) {
        groups.put(group.groupId, group);
    }
}
