// Stand-in for Tencent IM SDK: groups kept in memory, created with the logged-in user as owner.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups live only in this object's memory, unlike the IM server, which keeps them across
 * sessions. IDs count up from 1. The owner comes first in each member set, and duplicate user IDs
 * collapse into one entry.
 */
public class V2TIMGroupManager {
    private final Map<String, Set<String>> mGroups = new HashMap<>();
    private int mNextId = 1;

    public void createGroup(V2TIMGroupInfo info, List<V2TIMCreateGroupMemberInfo> members, V2TIMValueCallback<String> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        String owner = im.getLoginUser();
        if (owner == null) {
            im.post(() -> callback.onError(6014, "not logged in"));
            return;
        }
        Set<String> ids = new LinkedHashSet<>();
        ids.add(owner);
        if (members != null) for (V2TIMCreateGroupMemberInfo m : members) ids.add(m.userID);
        String groupId;
        synchronized (mGroups) {
            groupId = "@TGS#" + (info.groupType == null ? "Work" : info.groupType) + (mNextId++);
            mGroups.put(groupId, ids);
        }
        im.post(() -> callback.onSuccess(groupId));
    }

    /** filter and nextSeq are ignored: every member comes in one page. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq, V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        Set<String> ids;
        synchronized (mGroups) {
            ids = groupID == null ? null : mGroups.get(groupID);
        }
        if (ids == null) {
            im.post(() -> callback.onError(10010, "group " + groupID + " does not exist"));
            return;
        }
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        for (String id : ids) list.add(new V2TIMGroupMemberFullInfo(id));
        im.post(() -> callback.onSuccess(new V2TIMGroupMemberInfoResult(list)));
    }
}
