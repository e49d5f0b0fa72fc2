// Stand-in for Tencent IM SDK: one page of group members (here always the whole group).
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupMemberInfoResult {
    private final List<V2TIMGroupMemberFullInfo> mMembers;

    V2TIMGroupMemberInfoResult(List<V2TIMGroupMemberFullInfo> members) { mMembers = members; }

    public List<V2TIMGroupMemberFullInfo> getMemberInfoList() { return mMembers; }
}
