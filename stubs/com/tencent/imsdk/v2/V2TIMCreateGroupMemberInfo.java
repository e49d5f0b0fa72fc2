// Stand-in for Tencent IM SDK: a member to put in a new group.
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    String userID;

    public void setUserID(String userID) { this.userID = userID; }
}
