// Stand-in for the Hyphenate chat SDK's group: its id, name and description.
package com.hyphenate.chat;

public class EMGroup {

    final String groupId;
    private final String groupName;
    private final String description;

    public EMGroup(String groupId, String groupName, String description) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.description = description;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDescription() {
        return description;
    }
}
