// Stand-in for Tencent IM SDK: a user's profile.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
}
