// Stand-in for Tencent IM SDK: a group member.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo {
    private final String mUserID;

    V2TIMGroupMemberFullInfo(String userID) { mUserID = userID; }

    public String getUserID() { return mUserID; }

    /** Group nicknames are never set here, so it is always empty. */
    public String getNameCard() { return ""; }
}
