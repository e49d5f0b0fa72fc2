// Stand-in for Tencent IM SDK: a group to create.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    String groupType;
    String groupName;

    public void setGroupType(String groupType) { this.groupType = groupType; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
}
